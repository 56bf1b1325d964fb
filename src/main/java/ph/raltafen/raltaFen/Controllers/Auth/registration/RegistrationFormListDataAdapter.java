/*
 * Extends the shared form adapter with registration-specific rows and styling. onCreateViewHolder
 * lets the base class build a holder and then replaces it for the edit-or-confirm, file and avatar
 * view types. onBindViewHolder runs the base binding first and then adjusts views by holder type
 * and item attributes. These adjustments cover the "header" row, white text for "reverseColor",
 * file and avatar field settings, and the request_status and request_reason rows.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Components.Form.FormField;
import com.pelvalin.core.Components.Form.FormFieldDate;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.FormInputViewHolder;
import com.pelvalin.core.Fragments.List.HeaderViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;

import ph.raltafen.raltaFen.Controllers.Auth.components.VFormFieldAvatar;
import ph.raltafen.raltaFen.Controllers.Auth.components.VFormFieldFile;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class RegistrationFormListDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder<ListItem>> {
    /**
     * Items given this view type are inflated with EditOrConfirmViewHolder instead of a base
     * holder.
     */
    public static final int LIST_ITEM_EDIT_OR_CONFIRM = 3000;

    public RegistrationFormListDataAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseListViewHolder<ListItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base holder is always created first, and for the three types below it is thrown away
        // and replaced.
        BaseListViewHolder<ListItem> holder = super.onCreateViewHolder(parent, viewType);

        if(viewType == LIST_ITEM_EDIT_OR_CONFIRM) {
            holder = new EditOrConfirmViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.edit_or_confirm_view_holder, parent, false));
        } else if(viewType == BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE) {
            // File and avatar fields wrap custom views in FormInputViewHolder, so the base form
            // binding still applies to them.
            holder = new FormInputViewHolder(new VFormFieldFile(getContext()), viewType);
        } else if(viewType == BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_AVATAR) {
            holder = new FormInputViewHolder(new VFormFieldAvatar(getContext()), viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseListViewHolder baseHolder, int position) {
        // Base binding runs first, so every change below overrides the base styling.
        super.onBindViewHolder(baseHolder, position);
        ListItem item = items.get(position);
        // Rows without the "reverseColor" attribute count as false.
        boolean reverseColor = (boolean) item.getAttr("reverseColor", false);

        if(baseHolder instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) baseHolder;
            TextView description = holder.description;
            TextView header = holder.header;
            // Only the row with id "header" gets the headline style, a centred description with
            // 8dp top and bottom padding, and the description colour.
            if(item.getId().equals("header")) {
                header.setTextAppearance(getContext(), R.style.AppTheme_TextAppearance_Headline2);
                description.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                description.setPadding(
                        description.getPaddingLeft(),
                        Utilities.dpToPixel(8),
                        description.getCompoundPaddingRight(),
                        Utilities.dpToPixel(8)
                );
                description.setTextAppearance(getContext(), R.style.AppTheme_TextAppearance_Body_Light);
                description.setTextColor(ContextCompat.getColor(getContext(), R.color.description));
            }

            // reverseColor is applied after the header styling, so white replaces the description
            // colour set above.
            if(reverseColor) {
                header.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                description.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        } else if(baseHolder instanceof FormInputViewHolder) {
            if(reverseColor) {
                // The cast assumes the view inside a FormInputViewHolder is a FormField.
                FormField formInput = ((FormField) baseHolder.itemView);
                formInput.vLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                if(formInput.vValue instanceof TextView) {
                    ((TextView) formInput.vValue).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }

                // Text children in the prefix and suffix areas turn white as well, while other
                // child views are left alone.
                if(formInput.vPrefixContainer != null && formInput.vPrefixContainer.getChildCount() > 0) {
                    for(int i = 0; i < formInput.vPrefixContainer.getChildCount(); i++) {
                        View v = formInput.vPrefixContainer.getChildAt(i);
                        if(v instanceof TextView) {
                            ((TextView) v).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    }
                }

                if(formInput.vSuffixContainer != null && formInput.vSuffixContainer.getChildCount() > 0) {
                    for(int i = 0; i < formInput.vSuffixContainer.getChildCount(); i++) {
                        View v = formInput.vSuffixContainer.getChildAt(i);
                        if(v instanceof TextView) {
                            ((TextView) v).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        }
                    }
                }
            }

            if(item.getId() != null && item.getId().equals("mobile")) {

            }

            if(baseHolder.itemView instanceof FormFieldDate) {
                FormFieldDate formInput = (FormFieldDate) baseHolder.itemView;
                // Date fields have their calendar view hidden.
                formInput.getVCalendar().setVisibility(View.GONE);
            } else if(baseHolder.itemView instanceof VFormFieldFile) {
                // The layout params are cast to LinearLayout.LayoutParams and set to full width
                // and wrapped height.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) baseHolder.itemView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                baseHolder.itemView.setLayoutParams(params);

                View.OnClickListener onConfirmClickListener = (View.OnClickListener) item.getAttr("onConfirmClickListener");
                String reUploadText = (String) item.getAttr("reUploadText");
                String confirmText = (String) item.getAttr("confirmText");
                int imageHeight = (int) item.getAttr("imageHeight", 200);
                // Image size defaults to 200 high and 250 wide when the item does not set it.
                // renderValue() is called after all setters, so it draws with the new settings.
                int imageWidth = (int) item.getAttr("imageWidth", 250);

                ((VFormFieldFile) baseHolder.itemView).setConfirmText(confirmText);
                ((VFormFieldFile) baseHolder.itemView).setReUploadText(reUploadText);
                ((VFormFieldFile) baseHolder.itemView).setOnConfirmClickListener(onConfirmClickListener);
                ((VFormFieldFile) baseHolder.itemView).setImageHeight(imageHeight);
                ((VFormFieldFile) baseHolder.itemView).setImageWidth(imageWidth);
                ((VFormFieldFile) baseHolder.itemView).renderValue();
            } else if(baseHolder.itemView instanceof VFormFieldAvatar) {
                // Avatar fields get the same sizing and the confirm and re-upload settings, but no
                // image size and no renderValue() call.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) baseHolder.itemView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                baseHolder.itemView.setLayoutParams(params);

                View.OnClickListener onConfirmClickListener = (View.OnClickListener) item.getAttr("onConfirmClickListener");
                String reUploadText = (String) item.getAttr("reUploadText");
                String confirmText = (String) item.getAttr("confirmText");

                ((VFormFieldAvatar) baseHolder.itemView).setConfirmText(confirmText);
            ((VFormFieldAvatar) baseHolder.itemView).setReUploadText(reUploadText);
                ((VFormFieldAvatar) baseHolder.itemView).setOnConfirmClickListener(onConfirmClickListener);
            }
        } else if(baseHolder instanceof ListItemViewHolder) {
            // The suffix area is emptied before the warning icon is added, so a recycled holder
            // does not stack icons.
            if(item.getId().equals("request_status")) {
                ((ListItemViewHolder) baseHolder).suffixContainer.removeAllViews();
                ((ListItemViewHolder) baseHolder).suffixContainer.setVisibility(View.VISIBLE);
                IconTextView iconTextView = (IconTextView) LayoutInflater.from(getContext()).inflate(R.layout.icon_layout, (ViewGroup) baseHolder.itemView, false);
                iconTextView.setText(context.getString(R.string.FA_TRIANGLE_EXCLAMATION));
                iconTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                ((ListItemViewHolder) baseHolder).suffixContainer.addView(iconTextView);
            }

            // setTextSize with a plain number uses scaled pixels, which makes the reason text
            // 17sp.
            if(item.getId().equals("request_reason")) {
                ((ListItemViewHolder) baseHolder).description.setTextSize(17);
            }
        }
    }
}
