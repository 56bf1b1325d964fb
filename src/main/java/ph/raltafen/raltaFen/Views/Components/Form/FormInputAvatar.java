/*
 * Avatar picker field: the value is a photo location string shown in an Avatar view. Tapping the
 * picture opens it in a lightbox, and the upload button offers take photo, pick from library, or
 * remove. Take and pick both start FormCameraActivity and are told apart by the request code in
 * the bundle, while remove clears the value in place. getValue converts local content or file URLs
 * into a file path and returns anything else unchanged.
 */
package ph.raltafen.raltaFen.Views.Components.Form;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;

import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormCameraActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;

public class FormInputAvatar extends FormInput<String, Avatar> implements View.OnClickListener {
    protected MaterialButton btnUpload;

    protected User user;

    public FormInputAvatar(Context context) {
        super(context);
    }

    public FormInputAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.form_item_avatar, this, true);
    }

    @Override
    public void initialize() {
        super.initialize();

        btnUpload = findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(this);
        inputValue.setOnClickListener(v -> {
            // Passes the raw stored value, not the converted path that getValue() would return.
            UIManager.lightboxImage(getContext(), value);
        });
    }

    @Override
    public void setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);
        // The placeholder attribute becomes the initials drawn when no photo is set.
        inputValue.setInitials(placeholder);
    }

    @Override
    public String getValue() {
        String avatar = super.getValue();

        return avatar == null ? "" : URLUtil.isContentUrl(avatar) || URLUtil.isFileUrl(avatar) ?
                Utilities.getFilePathFromContentUri(Uri.parse(avatar), getContext().getContentResolver()) : avatar;
    }

    @Override
    public void setValue(String avatar) {
        super.setValue(avatar);
        inputValue.setPhoto(avatar);
    }

    public void setUser(User user) {
        this.user = user;
        inputValue.setUser(user);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The upload button sits outside inputValue, so the base setEnabled does not reach it.
        btnUpload.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        changePhoto();
    }

    protected void changePhoto() {
        // The remove option is offered only when a photo is set: a null or empty value yields two
        // choices and any other value three, so index 2 can be picked only when removal is on
        // offer.
        String[] photoOptions = value == null || value.isEmpty() ?
                new String[] {
                        getString(R.string.TITLE_TAKE_PHOTO),
                        getString(R.string.TITLE_PHOTO_LIBRARY)
                } : new String[] {
                getString(R.string.TITLE_TAKE_PHOTO),
                getString(R.string.TITLE_PHOTO_LIBRARY),
                getString(R.string.TITLE_REMOVE_PHOTO)
        };

        UIManager.showBottomSheetDialog(photoOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    HashMap<String, Serializable> bundles = new HashMap<>();
                    bundles.put(getString(R.string.KEY_KEY), key);
                    // Camera request: code 1 in the bundle, plus a front flag set to 1.
                    bundles.put("front", 1);
                    bundles.put(getString(R.string.KEY_REQUEST_CODE), 1);
                    NavigationManager.pushActivity(FormCameraActivity.class, bundles, 1092);
                } else if (which == 1) {
                    HashMap<String, Serializable> bundles = new HashMap<>();
                    bundles.put(getString(R.string.KEY_KEY), key);
                    // Library request: same activity and the same result code 1092, told apart
                    // from the camera only by KEY_REQUEST_CODE 2.
                    bundles.put(getString(R.string.KEY_REQUEST_CODE), 2);
                    NavigationManager.pushActivity(FormCameraActivity.class, bundles, 1092);
                } else if (which == 2) {
                    // Clears the value and the Avatar photo directly, without starting an
                    // activity.
                    setValue(null);
                }
            }
        });
    }
}
