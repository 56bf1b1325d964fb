/*
 * Single-image form field that keeps an image location string as its value and renders it with
 * Glide into an ImageView. The upload button opens a bottom sheet offering camera or library, plus
 * removal once a value exists. Camera and library hand off to FormCameraActivity, while removal
 * sets the value to null and notifies the listener. Every setValue re-applies the enabled state
 * and re-renders, and btnUpload must be bound before any placeholder or enabled call touches it.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormCameraActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;

public class FormFieldFile extends FormField<String, ImageView> implements View.OnClickListener {

    protected MaterialButton btnUpload;
    protected String requireNew;
    protected String[] medias = new String[]{ "image/*" };
    protected int imagePlaceholder;

    public FormFieldFile(Context context) {
        super(context);
    }

    public FormFieldFile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormFieldFile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize() {
        super.initialize();

    }

    @Override
    public void initializeArgs()
    {
        // Bound here, before setPlaceholder below, because setPlaceholder and setEnabled both
        // write to btnUpload.
        btnUpload = findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(this);

        // Attributes come from the FormFieldAvatar styleable; the indices are positions in that
        // array.
        args = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldAvatar, 0, 0);

        setLabel(args.getString(2));
        setDescription(args.getString(0));
        setPlaceholder(args.getString(3));
        setDisabledPlaceholder(args.getString(1));
    }

    public void setImagePlaceholder(int imagePlaceholder) {
        // Stored for later renderValue calls as both the empty-state image and the Glide loading
        // placeholder.
        this.imagePlaceholder = imagePlaceholder;
        vValue.setImageResource(imagePlaceholder);
    }

    @Override
    public void setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);

        btnUpload.setText(placeholder);
        setEnabled(isEnabled());
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        setEnabled(isEnabled());
        renderValue();
    }

    public void setMedias(String[] medias) {
        this.medias = medias;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled field hides the upload button, so the menu cannot be opened from it.
        btnUpload.setVisibility(enabled ? VISIBLE : GONE);
        btnUpload.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        setError(null);

        String[] menus = null;
        // Remove is offered only when there is an image, so the sheet's index 2 exists only in
        // that case.
        if (value == null || value.isEmpty()) {
            menus = new String[] {
                    getContext().getString(R.string.TITLE_TAKE_PHOTO),
                    getContext().getString(R.string.TITLE_PHOTO_LIBRARY)
            };
        } else {
            menus = new String[] {
                    getContext().getString(R.string.TITLE_TAKE_PHOTO),
                    getContext().getString(R.string.TITLE_PHOTO_LIBRARY),
                    getContext().getString(R.string.TITLE_REMOVE_PHOTO)
            };
        }

        UIManager.showBottomSheetDialog(menus, (dialogInterface, which) -> {
            int requestCode = 0;

            HashMap<String,Serializable> intentMap = new HashMap<>();

            setError(null);
            if (which == 0) {
                // Both source choices launch FormCameraActivity with request code 1092 and this
                // field's key; the inner request-code extra is 1 for the take-photo entry and 2
                // for the library entry, which also carries the allowed medias types.
                requestCode = 1092;
                intentMap.put(getContext().getString(R.string.KEY_KEY), getKey());
                intentMap.put(getContext().getString(R.string.KEY_REQUEST_CODE), 1);
                NavigationManager.pushActivity(FormCameraActivity.class, intentMap, requestCode);
            } else if (which == 1) {
                requestCode = 1092;
                intentMap.put(getContext().getString(R.string.KEY_KEY), getKey());
                intentMap.put(getContext().getString(R.string.KEY_LIBRARY_CODE), medias);
                intentMap.put(getContext().getString(R.string.KEY_REQUEST_CODE), 2);
                NavigationManager.pushActivity(FormCameraActivity.class, intentMap, requestCode);
            } else if (which == 2) {
                // Choosing remove clears the image and tells the listener that the key now maps to
                // null.
                setValue(null);

                if (listener != null) {
                    listener.onValueChange(getKey(), null);
                }
            }
        });
    }

    public void renderValue() {
        // An empty string is treated like null: the placeholder image shows and tapping the image
        // does nothing.
        if (value == null || value.isEmpty()) {
            vValue.setOnClickListener(null);
            vValue.setImageResource(imagePlaceholder);
        } else {
            RequestOptions options = new RequestOptions();
            // The placeholder shows while Glide loads.
            options.placeholder(imagePlaceholder);

            Glide.with(getContext()).load(value)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
                            // Returning false from both callbacks lets Glide go on to set the
                            // drawable itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    })
                    .apply(options).into(vValue);
            vValue.setOnClickListener((v) -> {
                // getValue is read at tap time, so the lightbox shows whatever value is current
                // then.
                UIManager.lightboxImage(getContext(), getValue());
            });
        }
    }

    public void setRequireNew(String requireNew) {
        // Only stored and returned here; nothing in this class reads it.
        this.requireNew = requireNew;
    }

    public String getRequireNew() {
        return requireNew;
    }

    @Override
    public int getLayoutId() {
        return R.layout.form_input_file_layout;
    }

}
