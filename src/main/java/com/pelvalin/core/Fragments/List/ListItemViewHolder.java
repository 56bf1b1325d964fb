/*
 * Binds a ListItem's attributes to a row inflated from list_item_view_holder. The row shows a
 * label, a value, a description, error text and an image, and each one shows only when its
 * attribute has content. The error and image views are checked for null so layouts without them
 * still bind. The input, prefix and suffix containers are looked up here for other code to use,
 * and onBind leaves them alone.
 */
package com.pelvalin.core.Fragments.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class ListItemViewHolder extends BaseListViewHolder<ListItem> {

    public TextView label;
    public TextView value;
    public TextView description;
    public LinearLayout inputContainer;
    public LinearLayout prefixContainer;
    public LinearLayout suffixContainer;
    public TextView vError;
    public ImageView vImage;

    /**
     * With attachToRoot set to false, the parent only supplies layout parameters, and RecyclerView
     * attaches the view itself.
     */
    public static View getLayout(Context context, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.list_item_view_holder, viewGroup, false);
    }

    public ListItemViewHolder(View view) {
        super(view);
        this.label = (TextView) view.findViewById(R.id.label);
        this.value = (TextView) view.findViewById(R.id.value);
        this.description = (TextView) view.findViewById(R.id.description);
        this.inputContainer = (LinearLayout) view.findViewById(R.id.inputContainer);
        this.prefixContainer = (LinearLayout) view.findViewById(R.id.prefixContainer);
        this.suffixContainer = (LinearLayout) view.findViewById(R.id.suffixContainer);
        this.vError = (TextView) view.findViewById(R.id.error);
        this.vImage = (ImageView) view.findViewById(R.id.image);
    }

    @Override
    public void onBind(final ListItem item, int position) {
        // Each text attribute is cast to String, so an attribute of another type throws
        // ClassCastException while binding.
        String iLabel = (String) item.getAttr(getString(R.string.label));
        String iValue = (String) item.getAttr(getString(R.string.value));
        String iDescription = (String) item.getAttr(getString(R.string.description));
        String iPlaceholder = (String) item.getAttr(getString(R.string.placeholder));
        String iError = (String) item.getAttr("error");
        String iImage = (String) item.getAttr("image");
        // When hide_value is absent, the value is shown.
        boolean iHideValue = (boolean) item.getAttr("hide_value", false);

        // The hint is set even when it is null, which clears any placeholder left from an earlier
        // binding.
        value.setHint(iPlaceholder);

        // A null or empty label hides the view and clears its text, so no stale label remains.
        if (iLabel != null && !iLabel.isEmpty()) {
            label.setVisibility(View.VISIBLE);
            label.setText(iLabel);
        } else {
            label.setVisibility(View.GONE);
            label.setText(null);
        }

        value.setText(iValue);
        value.setVisibility((iHideValue ? View.GONE : View.VISIBLE));

        if (vError != null) {
            vError.setVisibility((iError != null && !iError.isEmpty() ? View.VISIBLE : View.GONE));
            vError.setText(iError);
        }

        if (vImage != null) {
            if (iImage != null && !iImage.isEmpty()) {
                Utilities.loadImage(context, vImage, iImage);
            }
            // With no image, the click listener is reset to null, so a row keeps no tap action
            // from an earlier binding. The image is loaded only when a non-empty source is
            // present.
            vImage.setOnClickListener(iImage != null && !iImage.isEmpty() ? v -> UIManager.lightboxImage(context, iImage) : null);
            vImage.setVisibility(iImage != null && !iImage.isEmpty() ? View.VISIBLE : View.GONE);
        }

        // A null or empty description hides the view and clears its text.
        if (iDescription != null && !iDescription.isEmpty()) {
            description.setVisibility(View.VISIBLE);
            description.setText(iDescription);
        } else {
            description.setVisibility(View.GONE);
            description.setText(null);
        }

    }
}
