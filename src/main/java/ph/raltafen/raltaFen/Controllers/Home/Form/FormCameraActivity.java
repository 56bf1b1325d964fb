/*
 * Runs as an intermediate screen that either takes a photo with the camera or lets the user pick
 * an image document, then pops itself back to the caller with the image's URI. initialize reads
 * the extras and picks the path by request code. Each path asks for permissions first and then
 * launches a system activity under its own code: 1090 for the camera and 1091 for the picker.
 * onActivityResult routes those codes to handlers that finish through _onReceive, and any non-OK
 * result or unknown code pops with RESULT_CANCELED. The camera path shares photoFile between
 * launch and result, so the file created before launch is the one read back afterwards.
 */
package ph.raltafen.raltaFen.Controllers.Home.Form;

import android.Manifest;
import android.app.Activity;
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
import java.util.Arrays;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.GenericFileProvider;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class FormCameraActivity extends BasePageActivity {

    /**
     * Selects the path in initialize: 1 opens the camera, 2 opens the picker, and any other value
     * launches nothing.
     */
    protected int requestCode;
    /**
     * Echoed back unchanged under KEY_KEY so the caller can match the result to its request.
     */
    protected String key;
    /**
     * Created just before the camera is launched and read again when its result arrives; it is
     * reset to null once that result is handled.
     */
    File photoFile = null;
    /**
     * MIME types offered by the picker; initialize replaces this with the library_code extra when
     * that extra is present.
     */
    String[] mimetypes = {"image/*"};
    /**
     * A value of 1 adds front-lens hints to the capture intent; any other value leaves the lens
     * choice to the camera app.
     */
    protected int front = 0;

    @Override
    public void initialize(){
        super.initialize();
        Bundle extras = getIntent().getExtras();
        key = extras.getString(getString(R.string.KEY_KEY));
        requestCode = extras.getInt(getString(R.string.KEY_REQUEST_CODE));
        front = extras.getInt("front", 0);

        mimetypes = extras.getStringArray("library_code");
        if (mimetypes == null) {
            mimetypes = new String[]{"image/*"};
        }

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
     * Needs both camera and storage permissions. When they are granted it creates the output file
     * and starts the camera writing into it; otherwise it pops with RESULT_CANCELED.
     */
    private void _takePhoto(){
        List<String> permissions = Arrays.asList(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PermissionManager.checkAndRequestPermissions(
            this,
            permissions,
            (final String permission, final boolean perm) -> {
            if (perm) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                Log.e("FormCameraActivity", front + "");
                photoFile = null;
                try {
                    photoFile = Utilities.createImageFile();
                } catch (IOException e) {
                    Log.e("FormCameraActivity", "" + e.getMessage());
                    e.printStackTrace();
                }
                // The camera is launched only when a file exists, because EXTRA_OUTPUT tells it
                // where to write the full-size picture and the result handler reads that same
                // file.
                if (photoFile != null) {
                    // The URI comes from the app's file provider under the given authority, so the
                    // camera app receives a content URI it can write to rather than a raw file
                    // path.
                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                            GenericFileProvider.getUriForFile(this,
                                    "ph.raltafen.raltaFen.file_provider", photoFile));

                    // The capture intent has no standard front-camera flag, so these three extras
                    // are only hints that each camera app may read or ignore.
                    if (front == 1) {
                        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
                    }

                    startActivityForResult(intent, 1090);
                }
            }else{
                NavigationManager.popActivity(RESULT_CANCELED, new Intent());
            }
        });
    }

    /**
     * Opens the system document picker for a single local image. setType gives the base filter and
     * EXTRA_MIME_TYPES narrows it; for example, {"image/png"} shows only PNGs.
     */
    private void _photoLibrary(){
        PermissionManager.checkAndRequestPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                (final String permission, final boolean perm) -> {
            if (perm) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                // The persistable grant flag lets _onReceivePhotoLibrary keep read access to the
                // chosen URI beyond this activity's lifetime.
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                startActivityForResult(intent, 1091);
            }else{
                NavigationManager.popActivity(RESULT_CANCELED, new Intent());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is checked first, so anything but RESULT_OK, including a user cancel,
        // pops with RESULT_CANCELED without looking at the request code.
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
     * Ignores data, because with EXTRA_OUTPUT the picture lands in photoFile. It decodes that
     * file, passes it to Utilities.saveBitmap with the provider authority, and returns the file's
     * URI.
     */
    private void _onReceiveTakePhoto(final Intent data){
        PermissionManager.checkAndRequestPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            (final String permission, final boolean perm) -> {
                if (perm) {
                    try {
                        // The inner handlers cover I/O failures from decoding or saving, and the
                        // outer one catches any other exception, so each failure ends in
                        // RESULT_CANCELED.
                        try {
                            Uri uri = Uri.fromFile(photoFile);
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                            Utilities.saveBitmap(this, photoFile, bitmap, "ph.raltafen.raltaFen.file_provider");
                            _onReceive(uri, bitmap);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                        } catch (IOException e) {
                            e.printStackTrace();
                            NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                        }

                    }catch (Exception e){
                        Log.e(Constants.TAG, "" + e.getMessage());
                        NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                    }

                    // Cleared after both success and failure, so each capture starts from a
                    // freshly created file.
                    photoFile = null;
                } else {
                    NavigationManager.popActivity(RESULT_CANCELED, new Intent());
                }
            }
        );
    }

    /**
     * Decodes the chosen image first, so an unreadable URI fails here and pops with
     * RESULT_CANCELED before any permission is persisted.
     */
    private void _onReceivePhotoLibrary(final Intent data){
        Uri photoUri = data.getData();
        try {
            Bitmap photoBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);

            // Only the read bit of the returned grant is kept; for example, flags carrying both
            // read and write grants yield just FLAG_GRANT_READ_URI_PERMISSION.
            int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
            getContentResolver().takePersistableUriPermission(photoUri, takeFlags);
            _onReceive(photoUri, photoBitmap);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(Constants.TAG, "" + e.getMessage());
            NavigationManager.popActivity(RESULT_CANCELED, new Intent());
        }
    }

    /**
     * Returns only the key and the URI as a string; the bitmap is not put into the result intent.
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
    public int getLayoutID() {
        return 0;
    }
}
