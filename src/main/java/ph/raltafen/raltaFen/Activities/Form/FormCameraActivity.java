/*
 * Obtains one image, from the camera or from the document picker, and returns its URI string to
 * the caller. initialize reads the result key, a source code (1 for camera, 2 for library), a
 * front-lens flag and the allowed MIME types, then starts the matching flow. Each flow first asks
 * for a storage permission. The camera flow keeps its target file in photoFile, which the result
 * handler reads back, saves again and then clears. Denials, failures and cancels pop with
 * RESULT_CANCELED, and success pops with RESULT_OK carrying the key and URI.
 */
package ph.raltafen.raltaFen.Activities.Form;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvalin.core.Activities.BasePageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.GenericFileProvider;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class FormCameraActivity extends BasePageActivity {
    protected String key;
    protected int requestCode;
    /**
     * Set before the camera is launched and read when its result arrives. It is cleared after each
     * result is handled.
     */
    File photoFile      = null;
    String[] mimetypes = {"image/*"};
    /**
     * 1 asks the camera app for the front lens, and any other value leaves the camera's default.
     */
    protected int front = 0;

    @Override
    public void initialize() {
        super.initialize();

        Bundle bundle = getIntent().getExtras();

        key = bundle.getString(getString(R.string.KEY_KEY));
        requestCode = bundle.getInt(getString(R.string.KEY_REQUEST_CODE));
        front = bundle.getInt("front", 0);
        mimetypes       = bundle.getStringArray("library_code");
        if(mimetypes == null)
            mimetypes = new String[] {"image/*"};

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
    public int getLayoutID() {
        return 0;
    }

    private void _takePhoto() {
        PermissionManager.checkAndRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, (permission, granted) -> {
            if (granted) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Log.e("FormCameraActivity", ""+front);
                photoFile = null;
                try {
                    // If createImageFile throws, photoFile stays null, and the branch below turns
                    // that into a cancelled result.
                    photoFile = Utilities.createImageFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (photoFile != null) {
                    // The file is shared with the camera app as a content URI through the file
                    // provider authority, because a raw file URI cannot be passed to another app
                    // on newer Android versions.
                    Uri photoURI = GenericFileProvider.getUriForFile(this, "ph.raltafen.raltaFen.file_provider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The same front-lens request is sent under three different extra names.
                    if (this.front == 1) {
                        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    }
                    // 1090 ties this launch to the _onReceiveTakePhoto branch in onActivityResult.
                    startActivityForResult(intent, 1090);
                } else {
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                }
            } else {
                NavigationManager.popActivity(RESULT_CANCELED, new Intent());
            }
        });
    }

    private void _photoLibrary() {
        PermissionManager.checkAndRequestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, (permission, granted) -> {
            if(granted) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // Only a single pick is allowed. The MIME array narrows the picker further than
                // the setType filter does.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                // 1091 routes the chosen document to _onReceivePhotoLibrary.
                startActivityForResult(intent, 1091);
            } else {
                NavigationManager.popActivity(RESULT_CANCELED, new Intent());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, such as backing out of the camera or picker, also ends
        // this screen as cancelled.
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

    private void _onReceiveTakePhoto(Intent intent) {
        FormCameraActivity activity = this;

        // The intent argument is not read. The image comes from photoFile, which the camera app
        // wrote through EXTRA_OUTPUT.
        PermissionManager.checkAndRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, (permission, granted) -> {
            if(granted) {
                try {
                    try {
                        Uri imageUri   = Uri.fromFile(this.photoFile);
                        // Loads the full-size picture the camera saved, and saveBitmap writes it
                        // back into the same file before the file URI is returned.
                        Bitmap bitmap  = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        Utilities.saveBitmap(activity, this.photoFile, bitmap, "ph.raltafen.raltaFen.file_provider");
                        _onReceive(imageUri, bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                    } catch (IOException e) {
                        e.printStackTrace();
                        NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                    }
                } catch (Exception e) {
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                    Log.e(Constants.TAG, e.getMessage());
                }
                // photoFile is cleared after both success and failure, so a later result cannot
                // read an old file.
                this.photoFile = null;
            } else {
                NavigationManager.popActivity(RESULT_CANCELED, new Intent());
            }
        });
    }

    private void _onReceivePhotoLibrary(Intent intent) {
        Uri uri = intent.getData();
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            // Keeps only the read-grant bit from the result flags; a result carrying read plus
            // other bits reduces to FLAG_GRANT_READ_URI_PERMISSION. Persisting that grant keeps
            // the URI readable after this screen closes.
            int takeFlags = intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            _onReceive(uri, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            NavigationManager.popActivity(RESULT_CANCELED, new Intent());
            Log.e(Constants.TAG, e.getMessage());
        }
    }

    /**
     * Only the URI string is returned, and the bitmap parameter is not put into the result.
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
