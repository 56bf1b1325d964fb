/*
 * Collects a signature for a user registration, either drawn on a signature pad or picked as a PNG
 * photo through the camera/library activity, then uploads it. Drawing a signature discards any
 * chosen photo, and choosing a photo first clears the pad, so normally only one source is set.
 * render() redraws the preview and invalidates the options menu, so the Submit item is enabled
 * only when one source is set. Submit routes to submitPhoto or submitSignature. Both feed
 * updateUserRegistration, which posts the file, refreshes the session user and pops the activity
 * with RESULT_OK on success.
 */
package ph.raltafen.raltaFen.Fragments.Home.Dashboard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.pelvalin.core.Services.FileUtils;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormCameraActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class LRCFormFragment extends BasePageFragment {
    protected SignaturePad vSignature;
    protected MaterialButton vClear;
    protected MaterialButton vPhoto;
    protected ImageView vImage;

    // Data
    protected Uri photo;

    @Override
    public void initialize() {
        // Requests an options menu so that onCreateOptionsMenu is called to add the Submit item.
        setHasOptionsMenu(true);

        super.initialize();

        this.vSignature = this.rootView.findViewById(R.id.signature);
        this.vClear     = this.rootView.findViewById(R.id.clear);
        this.vImage     = this.rootView.findViewById(R.id.image);
        this.vPhoto     = this.rootView.findViewById(R.id.photo);

        // Clearing the pad fires the onClear listener below, which re-renders and so disables
        // Submit again when no photo is chosen.
        this.vClear.setOnClickListener(view -> this.vSignature.clear());

        this.vImage.setOnClickListener(view -> {
            // With no photo chosen, tapping the placeholder does nothing.
            if(this.photo != null)
                UIManager.lightboxImage(this.getContext(), this.photo.toString());
        });

        // The pad is cleared before the library opens, so a returned photo never coexists with a
        // drawn signature.
        this.vPhoto.setOnClickListener(view -> {
            // Clear signature pad.
            this.vSignature.clear();
            this.render();

            // Open library.
            this.openLibrary();
        });

        // Any drawing drops the chosen photo so the pad becomes the only source; onClear keeps the
        // photo because the photo button clears the pad itself.
        this.vSignature.setOnSignedListener(new SignaturePad.OnSignedListener() {
            public void onStartSigning() {
                photo = null;
                render();
            }

            public void onSigned() {
                photo = null;
                render();
            }

            public void onClear() {
                render();
            }
        });

    }

    /**
     * Called after every change to the photo or pad, because invalidateOptionsMenu makes
     * onCreateOptionsMenu recompute whether Submit is enabled.
     */
    public void render() {
        // Show the selected photo, or the placeholder when none is selected.
        if(this.photo != null) {
            Utilities.loadImage(this.getContext(), this.vImage, this.photo.toString(), R.drawable.disabled_add_photo, null);
        }
        else {
            this.vImage.setImageResource(R.drawable.disabled_add_photo);
        }

        this.invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 0 is the id matched in onOptionsItemSelected; the item is enabled when a photo
        // is set or the pad holds strokes.
        menu.add(0, 0, 0, "Submit")
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            .setEnabled(this.photo != null || !this.vSignature.isEmpty());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A chosen photo takes precedence; only without one is the drawn signature submitted.
        if (item.getItemId() == 0) {
            if(this.photo != null)
                this.submitPhoto();
            else
                this.submitSignature();
        }

        return super.onOptionsItemSelected(item);
    }

    public void submitPhoto() {
        // Resolve file path of the selected photo.
        String path = FileUtils.getPath(this.photo, this.getContext());

        // Upload file.
        HashMap<String, String> files = new HashMap<>();
        // Both submission paths upload under the same "signature" key, so the server receives one
        // field whichever source was used.
        files.put("signature", path);
        // A non-null result means the post and session refresh both succeeded; on failure
        // updateUserRegistration has already shown the error, so nothing more happens here.
        this.updateUserRegistration(files, (signature, e) -> {
            if(signature != null) {
                UIManager.showSuccess("Thank you for your submission.", dialogInterface -> {
                    // Go back (Pop activity).
                    NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
                });
            }
        });
    }

    public void submitSignature() {
        // Guards against submitting an empty pad, since the Submit item can also be enabled by a
        // photo.
        if(this.vSignature.isEmpty()) {
            UIManager.showError("Your signature is required.");
            return;
        }

        // Build drawing cache of signature.
        this.vSignature.buildDrawingCache();

        // Request permission.
        PermissionManager.requestPermission(
            this.getActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            (permission, granted) -> {
                // If storage permission is denied, the submission stops without a message.
                if (!granted)
                    return;

                // Save image.
                this.saveImage();
            });
    }
    /**
     * Writes the pad's transparent bitmap to the Pictures directory, resolves its file path for
     * the multipart upload, then removes the local file once the upload reports back.
     */
    public void saveImage() {
        try {
            // Save image.
            Uri uri = FileUtils.saveBitmap(this.getContext(), this.vSignature.getTransparentSignatureBitmap(), 1, "LRC_SIGNATURE", Environment.DIRECTORY_PICTURES);
            String path = FileUtils.getPath(uri, this.getContext());

            // Upload file.
            HashMap<String, String> files = new HashMap<>();
            files.put("signature", path);
            this.updateUserRegistration(files, (signature, e) -> {
                try {
                    // Deletion runs before the success check, so the saved image is removed after
                    // either outcome; a failed delete is ignored.
                    new File(uri.getPath()).delete();
                } catch (Exception e1) {

                }


                if(signature != null) {
                    UIManager.showSuccess("Thank you for your submission.", dialogInterface -> {
                        // Go back (Pop activity).
                        NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
                    });
                }
            });
        }
        catch (Exception e) {
            // Only failures while saving or resolving the file land here; upload failures arrive
            // through the callback instead.
            this.onError(e);
        }
    }

    /**
     * Open library page. The library page is used to
     * select a signature photo.
     */
    private void openLibrary() {
        // Configures the library to return the pick under the key "photo" and to accept only
        // image/png.
        HashMap<String, Serializable> arguments = new HashMap<>();
        arguments.put(
            this.getContext().getString(R.string.KEY_KEY),
            "photo"
        );
        arguments.put(
            this.getContext().getString(R.string.KEY_LIBRARY_CODE),
            new String[] {
                "image/png"
            }
        );
        arguments.put(
            this.getContext().getString(R.string.KEY_REQUEST_CODE),
            2
        );

        // Request code 1091 must match the check in onActivityResult, or the returned photo is
        // never stored.
        NavigationManager.pushActivity(
            FormCameraActivity.class,
            arguments,
            1091
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //If we were successful.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 1091) {
                // The picked item's URI arrives as the string extra "value"; cancelled results
                // skip this, so any earlier photo is kept.
                this.photo = Uri.parse(
                    intent.getExtras().getString("value")
                );

                // Render.
                this.render();
            }
        }
    }

    /**
     * Posts the current session user's registration id, the LRC submit action and the given files.
     * On success it refreshes the session user before hiding progress. The callback receives that
     * refresh's result cast to String, or null and the exception when the post fails.
     */
    public void updateUserRegistration(Map<String, String> files, ResultInterface<String> callback) {
        // Get user.
        User user = SessionManager.auth();

        // Get post parameters.
        HashMap<String, Object> post = new HashMap<>();
        post.put("user_registration_id", user.user_registration_id);
        post.put("action", "user-registration-submit-lrc");

        UIManager.showProgress();

        // Post.
        HttpClientApi.postUser(
            post,
            files,
            (result, exception) -> {
                if(exception != null) {
                    UIManager.showError(
                        exception
                    );
                    // A failed post never refreshes the session, and the callback gets null so
                    // callers treat it as failure.
                    callback.onComplete(null, exception);
                }
                else {
                    // Update sessions.
                    SessionManager.updateUser((res, e) -> {
                        if(e != null) {
                            UIManager.showError(
                                e
                            );
                        }
                        else {
                            UIManager.hideProgress();
                        }

                        // The callback runs after the refresh whether or not it failed, passing
                        // its error along.
                        callback.onComplete((String) res, e);
                    });
                }
            }
        );
    }


    @Override
    protected int getLayoutId() {
        return R.layout.lrc_form_fragment;
    }
}
