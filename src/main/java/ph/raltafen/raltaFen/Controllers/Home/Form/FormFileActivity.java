/*
 * Returns one file chosen by the user to the calling activity, either a camera snapshot or any
 * openable document. initialize reads the key and request code, then starts the camera (1) or the
 * document picker (2) under request codes 1090 and 1091. onActivityResult routes an OK result to
 * the matching handler, and each handler ends in _onReceive, which passes back the key and the
 * file's URI. Cancellation, unknown codes and failures pop with RESULT_CANCELED.
 */
package ph.raltafen.raltaFen.Controllers.Home.Form;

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

    protected int requestCode;
    protected String key;
    protected boolean multiple;

    @Override
    protected void initialize(){
        super.initialize();
        Bundle extras = getIntent().getExtras();
        key = extras.getString(getString(R.string.KEY_KEY));
        multiple = extras.getBoolean(getString(R.string.KEY_MULTIPLE));
        showNotify = false;
        requestCode = extras.getInt(getString(R.string.KEY_REQUEST_CODE));
        switch (requestCode) {
            case 1:
                _takePhoto();
                break;
            case 2:
                _photoLibrary();
                break;
        }
    }

    /**
     * No EXTRA_OUTPUT is given, so the camera returns only a small bitmap in the result's data
     * extra, which _onReceiveTakePhoto then saves to a file.
     */
    private void _takePhoto(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        this.startActivityForResult(intent, 1090);
    }

    /**
     * Asks for storage read access, then opens the document picker for any MIME type.
     * CATEGORY_OPENABLE limits the choices to documents that can be opened as streams.
     */
    private void _photoLibrary(){
        Utilities.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionResultInterface() {
            @Override
            public void onPermissionResult(String permission, boolean perm) {
                if (perm) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    // The persistable flag lets _onReceivePhotoLibrary keep read access to the
                    // returned URI afterwards.
                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, 1091);
                } else {
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Anything but RESULT_OK pops with RESULT_CANCELED regardless of the request code.
        switch(resultCode){
            case Activity.RESULT_OK:
                switch (requestCode){
                    case 1090:
                        _onReceiveTakePhoto(data);
                        break;
                    case 1091:
                        _onReceivePhotoLibrary(data);
                        break;
                    default:
                        NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                        break;
                }
                break;
            default:
                NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                break;
        }
    }

    /**
     * Needs storage write access because the snapshot is written to a new image file before that
     * file's URI is returned.
     */
    private void _onReceiveTakePhoto(final Intent data){
        final Activity activity = this;

        PermissionManager.checkAndRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResultInterface() {
            @Override
            public void onPermissionResult(String permission, boolean perm) {
                if (perm) {
                    try {
                        File photoFile = Utilities.createImageFile();
                        Uri uri = Uri.fromFile(photoFile);
                        // The camera puts its preview bitmap under the data extra when no output
                        // file was given.
                        Bitmap bitmap = (Bitmap)data.getExtras().get("data");
                        Utilities.saveBitmap(activity, photoFile, bitmap, "ph.raltafen.raltaFen.file_provider");
                        _onReceive(uri, bitmap);
                    }catch (Exception e){
                        // Any failure here, including a result with no extras, is logged and ends
                        // in RESULT_CANCELED.
                        Log.e(Constants.TAG, String.valueOf(e.getMessage()));
                        NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                    }
                } else {
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                }
            }
        });
    }

    private void _onReceivePhotoLibrary(final Intent data){
        Uri photoUri = data.getData();
        try {
            // The pick is decoded as a bitmap, so a document that can't be decoded as an image
            // throws and pops with RESULT_CANCELED.
            Bitmap photoBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
            // takePersistableUriPermission exists only from KitKat onward, so older versions skip
            // persisting the grant.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                // Masks the grant flags down to the read bit before persisting them.
                int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(photoUri, takeFlags);
            }
            _onReceive(photoUri, photoBitmap);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(Constants.TAG, String.valueOf(e.getMessage()));
            NavigationManager.popActivity(RESULT_CANCELED, new Intent());
        }
    }

    /**
     * The result carries only the key and the URI string.
     */
    private void _onReceive(Uri uri, Bitmap bitmap){
        Intent intent = new Intent();
        intent.putExtra(getString(R.string.KEY_KEY), key);
        intent.putExtra(getString(R.string.KEY_VALUE), uri.toString());
        NavigationManager.popActivity(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        NavigationManager.popActivity();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
