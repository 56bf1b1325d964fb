/*
 * Multi-image form field holding a list of image location strings, shown in a horizontal
 * RecyclerView through ImageDataAdapter, with a separate placeholder image for the empty state.
 * The upload button opens the same camera, library and remove sheet as the single-image field and
 * launches FormCameraActivity with this field's key. Remove in the sheet drops the whole list,
 * while the adapter's per-item remove deletes one entry. initializeArgs must run before
 * renderValue can show a list, because it creates imageAdapter.
 */
package com.pelvalin.core.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvalin.core.Components.ImageDataAdapter;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormCameraActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;

public class FormFieldFileMultiple extends FormField<List<String>, RecyclerView> implements View.OnClickListener {

    ImageDataAdapter imageAdapter;
    protected MaterialButton btnUpload;
    protected ImageView vPlaceholder;
    protected String[] medias = new String[]{ "image/*" };
    protected int imagePlaceholder;

    public FormFieldFileMultiple(Context context) {
        super(context);
    }

    public FormFieldFileMultiple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormFieldFileMultiple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void initializeArgs()
    {
        // Views are bound before setPlaceholder, which writes to btnUpload, and before any image
        // placeholder is set on vPlaceholder.
        btnUpload = findViewById(R.id.btnUpload);
        vPlaceholder = findViewById(R.id.placeholder);

        btnUpload.setOnClickListener(this);

        args = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldAvatar, 0, 0);

        setLabel(args.getString(2));
        setDescription(args.getString(0));
        setPlaceholder(args.getString(3));
        setDisabledPlaceholder(args.getString(1));

        // Runs last so that the adapter exists before any setValue triggers renderValue.
        initializeGallery();
    }

    private void initializeGallery()
    {
        vValue.setHasFixedSize(true);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        vValue.setLayoutManager(layoutManager);
        vValue.setItemAnimator(new DefaultItemAnimator());

        List<String> items = new ArrayList<>();
        // When a list already exists, the adapter gets that same list object rather than a copy,
        // so changes made to value are seen by the adapter.
        if (value != null) {
            items = value;
        }

        imageAdapter = new ImageDataAdapter(items, true);
        // The adapter reports the position to remove as an Object. The entry is removed from the
        // value list in place, and setValue then re-renders and re-applies the enabled state.
        // Removing the last entry leaves an empty list, which renderValue treats as empty.
        imageAdapter.setRemoveResult((i, t) -> {
            int index = (int) i;
            value.remove(index);
            setValue(value);
        });
        vValue.setAdapter(imageAdapter);

    }

    public void setImagePlaceholder(int imagePlaceholder) {
        this.imagePlaceholder = imagePlaceholder;
        // Only vPlaceholder shows this image; list items come from the adapter.
        vPlaceholder.setImageResource(imagePlaceholder);
    }

    @Override
    public void setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);

        btnUpload.setText(placeholder);
        setEnabled(isEnabled());
    }

    @Override
    public void setValue(List<String> value) {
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
        // Hiding the upload button while disabled keeps the sheet from opening through it.
        btnUpload.setVisibility(enabled ? VISIBLE : GONE);
        btnUpload.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        setError(null);

        String[] menus = null;
        // The remove entry, index 2, is offered only while the list has at least one item.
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

            if (which == 0) {
                // Both choices use request code 1092; the inner extra is 1 for take-photo and 2
                // for library, which also carries medias.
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
                // Remove clears the entire list, not a single image, and notifies the listener
                // with null.
                setValue(null);

                if (listener != null) {
                    listener.onValueChange(getKey(), null);
                }
            }
        });
    }

    public void renderValue() {
        // A null list and an empty list both show the placeholder and hide the RecyclerView.
        if (value == null || value.isEmpty()) {
            vValue.setOnClickListener(null);
            vPlaceholder.setVisibility(VISIBLE);
            vValue.setVisibility(GONE);
        } else {
            vPlaceholder.setVisibility(GONE);
            vValue.setVisibility(VISIBLE);
            // The adapter receives the value list itself.
            imageAdapter.setItems(value);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.form_input_file_multiple_layout;
    }

}
