/*
 * Photo form field. An Avatar displays the stored photo string or initials, and tapping the avatar
 * opens it in a lightbox. The upload button, shown only while the field is enabled, opens a bottom
 * sheet with take photo and photo library, plus remove when a photo exists. The camera and library
 * choices launch FormCameraActivity with this field's key. Remove clears the value and reports
 * null to the change listener.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormCameraActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;

public class FormFieldAvatar extends FormField<String, Avatar> implements View.OnClickListener {

    protected MaterialButton btnUpload;
    protected String initials;

    public FormFieldAvatar(Context context) {
        super(context);
    }

    public FormFieldAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormFieldAvatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initializeArgs() {
        // The button is looked up here because initializeArgs runs inside the base initialize,
        // after inflation, and setPlaceholder below already uses it.
        btnUpload = findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(this);

        args = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldAvatar, 0, 0);
        setLabel(args.getString(2));
        setDescription(args.getString(0));
        setPlaceholder(args.getString(3));
        setDisabledPlaceholder(args.getString(1));
        // The lambda reads value when tapped, so the lightbox shows the current photo. This
        // listener does not depend on the enabled state.
        vValue.setOnClickListener(view -> UIManager.lightboxImage(getContext(), value));
    }


    @Override
    public int getLayoutId() {
        return R.layout.form_input_avatar_layout;
    }

    @Override
    public void setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);
        // The placeholder becomes the upload button's label rather than a hint.
        btnUpload.setText(placeholder);
        setEnabled(this.isEnabled());
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        vValue.setPhoto(value);
        setEnabled(this.isEnabled());
    }

    public void setInitials(String initials) {
        this.initials = initials;
        vValue.setInitials(initials);
        vValue.setPhoto(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // When disabled, the button is hidden with GONE as well as disabled, which removes the
        // only way to change the photo.
        btnUpload.setVisibility(enabled ? View.VISIBLE : View.GONE);
        btnUpload.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        setError(null);
        // Remove is offered only when a non-empty photo is stored, so index 2 can be chosen only
        // in that case.
        String[] options = (value != null && !value.isEmpty())
                ? new String[]{getContext().getString(R.string.TITLE_TAKE_PHOTO),
                getContext().getString(R.string.TITLE_PHOTO_LIBRARY),
                getContext().getString(R.string.TITLE_REMOVE_PHOTO)}
                : new String[]{getContext().getString(R.string.TITLE_TAKE_PHOTO),
                getContext().getString(R.string.TITLE_PHOTO_LIBRARY)};

        UIManager.showBottomSheetDialog(
                options
                , (dialogInterface, i) -> {

                    HashMap<String, Serializable> params = new HashMap<>();
                    // Request code 1 opens the camera, 2 the photo library
                    if (i == 0) {
                        params.put(getContext().getString(R.string.KEY_KEY), key);
                        params.put("front", 1);
                        params.put(getContext().getString(R.string.KEY_REQUEST_CODE), 1);
                        // Both launches pass 1092 as the request code, and the KEY_REQUEST_CODE
                        // extra (1 or 2) tells camera and library apart.
                        NavigationManager.pushActivity(FormCameraActivity.class, params, 1092);
                    } else
                        if (i == 1) {
                        params.put(getContext().getString(R.string.KEY_KEY), key);
                        params.put(getContext().getString(R.string.KEY_REQUEST_CODE), 2);
                        NavigationManager.pushActivity(FormCameraActivity.class, params, 1092);
                    } else
                        if (i == 2) {
                            // Clears both the stored value and the avatar photo, then reports null
                            // under this field's key if a listener is set.
                            setValue(null);
                        if (listener != null)
                            listener.onValueChange(getKey(), null);
                    }
                });

    }
}
