/*
 * Obtains one image, from the camera or the document picker, and returns its URI string to the
 * caller; it has no layout of its own, as getLayoutID returns 0. initialize reads the caller's
 * key, a mode from KEY_REQUEST_CODE (1 camera, 2 library) and optional MIME types, then starts the
 * matching path behind a storage permission check. The camera path keeps its target in photoFile
 * between _takePhoto and _onReceiveTakePhoto, and the library path reads the URI from the picker's
 * result. Each success ends in _onReceive with RESULT_OK. Denials, cancelled or unknown child
 * results and caught errors pop with RESULT_CANCELED and an empty intent.
 */
package ph.raltafen.raltaFen.Controllers.Form;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.Nullable;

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

    /**
     * Caller's key, echoed back unchanged under KEY_KEY so the caller can match the image to its
     * field.
     */
    protected String key;
    /**
     * Mode chosen by the caller, separate from the 1090 and 1091 codes used for child activities;
     * onActivityResult's parameter of the same name hides this field.
     */
    protected int requestCode;

    /**
     * Target file of the pending capture: _takePhoto sets it, and _onReceiveTakePhoto reads and
     * clears it.
     */
    File photoFile = null;

    String[] mimetypes = new String[]{"image/*"};

    @Override
    public void initialize() {
        super.initialize();

        Bundle params = getIntent().getExtras();
        key = params.getString(getString(R.string.KEY_KEY));
        requestCode = params.getInt(getString(R.string.KEY_REQUEST_CODE));
        // MIME filters come from the "library_code" extra and are used only by the library path,
        // as EXTRA_MIME_TYPES.
        mimetypes = params.getStringArray("library_code");
        if (mimetypes == null) {
            mimetypes = new String[]{"image/*"};
        }

        // 1: take a photo, 2: pick from the photo library
        switch (requestCode) {
            case 1: _takePhoto(); break;
            case 2: _photoLibrary(); break;
        }

    }

    @Override
    public int getLayoutID() {
        return 0;
    }

    private void _takePhoto() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // A denied permission pops with RESULT_CANCELED and no camera is started.
        PermissionManager.checkAndRequestPermission(this, permission, (permissionKey, isGranted) -> {
            if (isGranted) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                photoFile = null;
                try {
                    photoFile = Utilities.createImageFile();

                } catch (IOException ex) {
                    ex.printStackTrace();
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                }

                // If the file could not be created, no camera starts and RESULT_CANCELED is returned.
                if (photoFile != null) {
                    // The authority string must match the app's declared FileProvider.
                    // EXTRA_OUTPUT makes the camera write the full image into photoFile, so the
                    // result intent is not read later.
                    Uri photoURI = GenericFileProvider.getUriForFile(this,
                            "ph.raltafen.raltaFen.file_provider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, 1090);
                }
            } else {
                Intent resultData = new Intent();
                NavigationManager.popActivity(RESULT_CANCELED, resultData);
            }
        });
    }

    private void _photoLibrary( ) {

        String permissionKey = Manifest.permission.READ_EXTERNAL_STORAGE;
        PermissionManager.checkAndRequestPermission(this, permissionKey, (permission, isGranted) -> {
            if (isGranted) {
                // Opens the document picker for a single file. setType gives a broad image filter,
                // and EXTRA_MIME_TYPES narrows it to the caller's list, for example {"image/png",
                // "image/jpeg"}.
                Intent photoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                photoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                // Persistable and read grants let _onReceivePhotoLibrary keep read access to the
                // chosen URI through takePersistableUriPermission.
                photoIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                photoIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoIntent.setType("image/*");
                photoIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                startActivityForResult(photoIntent, 1091);
            } else {
                Intent resultData = new Intent();
                NavigationManager.popActivity(RESULT_CANCELED, resultData);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only 1090 or 1091 with RESULT_OK yields an image; any other request code, or a cancelled
        // camera or picker, pops with RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1090: _onReceiveTakePhoto(data); break;
                case 1091: _onReceivePhotoLibrary(data); break;
                default: {
                    Intent resultData = new Intent();
                    NavigationManager.popActivity(RESULT_CANCELED, resultData);
                    break;
                }
            }
        } else {
            Intent resultData = new Intent();
            NavigationManager.popActivity(RESULT_CANCELED, resultData);
        }

    }

    private void _onReceiveTakePhoto(@Nullable Intent data) {
        // Storage permission is checked again before photoFile is read back, and a denial cancels.
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        PermissionManager.checkAndRequestPermission(this, permission, (permissionKey, isGranted) -> {
            if (isGranted) {
                try {
                    // The camera wrote into photoFile through EXTRA_OUTPUT, so data is not read
                    // and a file URI is returned. If reading or saving throws, the error is
                    // logged and RESULT_CANCELED is returned.
                    Uri photoUri = Uri.fromFile(photoFile);
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                    Utilities.saveBitmap(this, photoFile, bitmap, "ph.raltafen.raltaFen.file_provider");
                    _onReceive(photoUri, bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                } catch (IOException e) {
                    e.printStackTrace();
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                } catch (Exception ex) {
                    Log.e(Constants.TAG, String.valueOf(ex.getMessage()));
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                }

                // photoFile is cleared after the attempt, whether it succeeded or failed, so a
                // later result cannot pick up an old file.
                photoFile = null;
            } else {
                Intent resultData = new Intent();
                NavigationManager.popActivity(RESULT_CANCELED, resultData);
            }
        });
    }

    private void _onReceivePhotoLibrary(@Nullable Intent data) {
        // A RESULT_OK from the picker carries the chosen document's URI in data.
        Uri photoUrl = data.getData();
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUrl);
            // Only the read bit of the returned flags is kept, so read access alone is persisted.
            // takePersistableUriPermission throws SecurityException when the grant is not
            // persistable, and the catch below turns that into RESULT_CANCELED.
            int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
            getContentResolver().takePersistableUriPermission(photoUrl, takeFlags);
            _onReceive(photoUrl, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Constants.TAG, String.valueOf(e.getMessage()));
            NavigationManager.popActivity(RESULT_CANCELED, new Intent());
        }
    }

    /**
     * Only the URI string goes back, under KEY_VALUE together with the caller's key; the bitmap is
     * not sent.
     */
    private void _onReceive(Uri uri, Bitmap bitmap) {
        Intent resultData = new Intent();
        resultData.putExtra(getString(R.string.KEY_KEY), key);
        resultData.putExtra(getString(R.string.KEY_VALUE), uri.toString());

        NavigationManager.popActivity(RESULT_OK, resultData);
    }

    @Override
    public void onBackPressed() {
        // Back pops this activity through NavigationManager instead of the superclass handling.
        NavigationManager.popActivity();
    }

}
