/*
 * Acts as a screen with no visible content of its own that gets one image for a form field and
 * returns its URI. initialize reads the field key and a request code from the intent extras. Code
 * 1 starts the camera under 1090, and code 2 starts a document picker under 1091 after a
 * read-storage check. onActivityResult routes those codes to the camera or library handler. Each
 * handler ends in _onReceive with RESULT_OK, or pops with RESULT_CANCELED when permission,
 * decoding or saving fails.
 */
package ph.raltafen.raltaFen.Controllers.Form;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Models.Interfaces.PermissionResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class FormFileActivity extends BaseActivity {

    /**
     * Form field identifier from the caller. It is copied unchanged into the result under KEY_KEY
     * so the caller can tell which field the image belongs to.
     */
    protected String key;
    protected boolean multiple;
    protected int requestCode;

    @Override
    protected void initialize() {
        super.initialize();

        Bundle bundle = getIntent().getExtras();
        key = bundle.getString(getString(R.string.KEY_KEY));
        multiple = bundle.getBoolean(getString(R.string.KEY_MULTIPLE));
        showNotify = false;
        requestCode = bundle.getInt(getString(R.string.KEY_REQUEST_CODE));

        /** Decide which activity to create */
        switch (requestCode) {
            // Any other code launches no picker, and only a back press then ends this activity.
            case 1:
                _takePhoto();
                break;
            case 2:
                _photoLibrary();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    private void _takePhoto() {
        // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail Bitmap in the
        // result's "data" extra, which _onReceiveTakePhoto reads.
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(i, 1090);
    }

    private void _photoLibrary() {
        // The picker is launched only inside this callback, so a denial pops with RESULT_CANCELED
        // instead of opening the document UI.
        Utilities.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionResultInterface() {
            @Override
            public void onPermissionResult(String key, boolean granted) {
                if (granted) {
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    // ACTION_OPEN_DOCUMENT with the persistable grant lets _onReceivePhotoLibrary
                    // keep read access to the returned URI after this activity finishes.
                    i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Any MIME type can be picked. A non-image makes getBitmap throw, and the
                    // exception is caught, logged and the pick ends with RESULT_CANCELED.
                    i.setType("*/*");
                    i.addCategory(Intent.CATEGORY_OPENABLE);

                    startActivityForResult(i, 1091);
                } else {
                    NavigationManager.popActivity(Activity.RESULT_CANCELED, new Intent());
                }
            }
        });
    }

    private void _onReceiveTakePhoto(final Intent data) {
        final Activity activity = this;
        // Write permission is requested only after the camera returns, since it guards the save
        // step below. A denial pops with RESULT_CANCELED and the photo is dropped.
        PermissionManager.checkAndRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResultInterface() {
            @Override
            public void onPermissionResult(String key, boolean granted) {
                if (granted) {
                    try {
                        File filesDirectory = Utilities.createImageFile();
                        // The URI returned to the caller uses the file scheme for the new file,
                        // not the provider authority passed to saveBitmap.
                        Uri fileUri = Uri.fromFile(filesDirectory);
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");

                        //Save bitmap to external storage
                        Utilities.saveBitmap(activity, filesDirectory, bitmap, "ph.raltafen.raltaFen.file_provider");
                        _onReceive(fileUri, bitmap);
                    } catch (Exception err) {
                        NavigationManager.popActivity(Activity.RESULT_CANCELED, new Intent());
                        Log.e(Constants.TAG, err.getMessage());
                    }
                } else {
                    NavigationManager.popActivity(Activity.RESULT_CANCELED, new Intent());
                }
            }
        });
    }

    private void _onReceivePhotoLibrary(Intent data) {
        Uri imageUri = data.getData();
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Masking keeps only the read-grant bit. For example, if the returned flags carry
                // both read and write grants, only read access is persisted.
                final int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(imageUri, takeFlags);
            }

            _onReceive(imageUri, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            NavigationManager.popActivity(Activity.RESULT_CANCELED, new Intent());
            Log.e(Constants.TAG, e.getMessage());
        }
    }

    /**
     * Shared success exit for both sources: the caller gets the original key and the URI as a
     * string, and the bitmap argument is not put in the result.
     */
    private void _onReceive(Uri uri, Bitmap bitmap) {
        Intent i = new Intent();
        i.putExtra(getString(R.string.KEY_KEY), key);
        i.putExtra(getString(R.string.KEY_VALUE), uri.toString());
        NavigationManager.popActivity(Activity.RESULT_OK, i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            /** Determine which activity to complete and what data to return back */
            switch (requestCode) {
                case 1090:
                    _onReceiveTakePhoto(data);
                    break;
                case 1091:
                    _onReceivePhotoLibrary(data);
                    break;
                // Unknown request codes also pop with RESULT_CANCELED, so the caller still gets an
                // answer.
                default:
                    NavigationManager.popActivity(Activity.RESULT_CANCELED, new Intent());
            }
        } else {
            //User clicks back
            NavigationManager.popActivity(Activity.RESULT_CANCELED, new Intent());
        }
    }

    @Override
    public void onBackPressed() {
        // Back press uses the argument-less popActivity, without the RESULT_CANCELED intent that
        // the other exits build.
        NavigationManager.popActivity();
    }

}
