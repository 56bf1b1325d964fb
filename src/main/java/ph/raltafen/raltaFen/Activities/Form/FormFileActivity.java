/*
 * Takes one camera picture or picks one file and returns its URI string under the caller's key.
 * initialize reads the key, a multiple flag and a source code (1 for camera, 2 for document
 * picker), then starts that flow. onActivityResult routes results by request code 1090 or 1091.
 * Here the photo is the camera's small thumbnail Bitmap from the result extras, written to a newly
 * created file. Denials, failures and cancels pop with RESULT_CANCELED.
 */
package ph.raltafen.raltaFen.Activities.Form;

import android.Manifest;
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
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class FormFileActivity extends BaseActivity {
    protected String key;
    protected boolean multiple;
    protected int requestCode;

    @Override
    protected void initialize() {
        super.initialize();

        Bundle bundle = getIntent().getExtras();

        key = bundle.getString(getString(R.string.KEY_KEY));
        multiple = bundle.getBoolean(getString(R.string.KEY_MULTIPLE));
        this.showNotify = false;

        requestCode = bundle.getInt(getString(R.string.KEY_REQUEST_CODE));
        // Codes other than 1 or 2 start neither flow.
        switch (this.requestCode) {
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
        // No EXTRA_OUTPUT is given, so the camera app returns only a small thumbnail Bitmap in the
        // "data" extra.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, 1090);
    }

    private void _photoLibrary() {
        Utilities.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionResultInterface() {
            @Override
            public void onPermissionResult(String permission, boolean granted) {
                if(granted) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Any MIME type is offered. CATEGORY_OPENABLE limits the picker to documents
                    // that can be opened as a stream.
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // 1091 routes the chosen document to _onReceivePhotoLibrary.
                    startActivityForResult(intent, 1091);
                } else {
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                case 1090:
                    _onReceiveTakePhoto(intent);
                    break;
                case 1091:
                    _onReceivePhotoLibrary(intent);
                    break;
                default:
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
            }
        } else {
            NavigationManager.popActivity(RESULT_CANCELED, new Intent());
        }
    }

    private void _onReceiveTakePhoto(Intent data) {
        FormFileActivity activity = this;
        PermissionManager.checkAndRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResultInterface() {
            @Override
            public void onPermissionResult(String permission, boolean granted) {
                if(granted) {
                    try {
                        // A new image file is made for each shot, and the thumbnail is saved into
                        // it before the file's URI is returned.
                        File imageFile   = Utilities.createImageFile();
                        Uri imageUri  = Uri.fromFile(imageFile);
                        // If the camera result has no extras, the exception from this line falls
                        // into the catch below and the screen ends as cancelled.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");

                        Utilities.saveBitmap(activity, imageFile, bitmap, "ph.raltafen.raltaFen.file_provider");
                        _onReceive(imageUri, bitmap);
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), "" + e.getMessage());
                        NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                    }
                } else {
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                }
            }
        });
    }

    private void _onReceivePhotoLibrary(Intent intent) {
        Uri uri = intent.getData();
        try {
            // A picked file that cannot be decoded as an image throws here and ends with
            // RESULT_CANCELED.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            // takePersistableUriPermission exists only from API 19, so older versions skip
            // persisting the grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Keeps only the read-grant bit from the result flags, so the persisted permission
                // covers reading alone.
                int takeFlags = intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(uri, takeFlags);
            }
            _onReceive(uri, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getSimpleName(), "" + e.getMessage());
            NavigationManager.popActivity(RESULT_CANCELED, new Intent());
        }
    }

    /**
     * Only the URI string goes back to the caller, and the bitmap parameter is not put into the
     * result.
     */
    private void _onReceive(Uri uri, Bitmap bitmap) {
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.KEY_KEY), key);
        intent.putExtra(getString(R.string.KEY_VALUE), uri.toString());

        NavigationManager.popActivity(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // Back uses the no-argument popActivity, not the RESULT_CANCELED form the failure paths
        // use.
        NavigationManager.popActivity();
    }
}
