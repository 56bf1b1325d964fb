/*
 * Builds and binds the rows of a form list. onCreateViewHolder takes the base adapter's holder and
 * replaces it for file-picker, avatar and convention view types. onBindViewHolder runs the base
 * binding first, then rebuilds each list row's suffix icon strip from the item's "warning" and
 * "checked" attributes. Convention rows then swap that strip for a status icon and an optional
 * delete icon, and file fields take their sizing and button texts from the item before rendering.
 * FormInputConventionViewHolder fills the label, value, error and description views from the
 * Convention stored on the item.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.FormInputViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Auth.components.VFormFieldAvatar;
import ph.raltafen.raltaFen.Controllers.Auth.components.VFormFieldFile;
import ph.raltafen.raltaFen.Fragments.LifetimeMembership.Convention;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class LawyerRequestDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {
  /**
   * onCreateViewHolder and onBindViewHolder both dispatch on this value, so no other row type may
   * reuse it; if it matched an earlier branch, that branch would win.
   */
  public static final int LIST_ITEM_FORM_CONVENTION = 200;
  public LawyerRequestDataAdapter(@NonNull Context context) {
    super(context);
  }

  @NonNull
  @Override
  public BaseListViewHolder<ListItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The base holder is the fallback for every view type not matched below. For the three
    // overridden types it is still created, then discarded.
    BaseListViewHolder vh = super.onCreateViewHolder(parent, viewType);
    if (viewType == BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE) {
      vh = new FormInputViewHolder(new VFormFieldFile(getContext()), viewType);
    }
    else if (viewType == BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_AVATAR) {
      vh = new FormInputViewHolder(new VFormFieldAvatar(getContext()), viewType);
    } else if (viewType == LIST_ITEM_FORM_CONVENTION) {
      // Convention rows reuse the plain list-item layout, so the holder gets the suffixContainer,
      // label, value and description fields that the binding code below relies on.
      vh = new FormInputConventionViewHolder(ListItemViewHolder.getLayout(context, parent));
    }
    return vh;
  }

  @Override
  public void onBindViewHolder(@NonNull BaseListViewHolder holder, int position) {
    // Base binding runs first so that the suffix icons set up here replace whatever it left in the
    // container.
    super.onBindViewHolder(holder, position);
    ListItem item = items.get(position);
    if (holder instanceof ListItemViewHolder) {
      ListItemViewHolder listItemViewHolder = (ListItemViewHolder) holder;
      LinearLayout suffixContainer = listItemViewHolder.suffixContainer;
      if (item != null) {
        List<View> vSuffixIcons = new ArrayList<>();
        // Holders are recycled, so the container is emptied on each bind; otherwise icons from an
        // earlier row would pile up.
        suffixContainer.removeAllViews();
        // Both flags default to false, so rows without them show no icon. If both are set, the
        // warning icon comes before the check.
        if ((boolean) item.getAttr("warning", false)) {
          ImageView circleHandle = new ImageView(getContext());
          circleHandle.setImageResource(R.drawable.triangle_exclamation);
          circleHandle.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorRed)));
          vSuffixIcons.add(circleHandle);
        }
        if ((boolean) item.getAttr("checked", false)) {
          ImageView circleHandle = new ImageView(getContext());
          circleHandle.setImageResource(R.drawable.baseline_check_circle_outline_24);
          circleHandle.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
          vSuffixIcons.add(circleHandle);
        }

        for (int v = 0; v < vSuffixIcons.size(); v++) {
          suffixContainer.addView(
            vSuffixIcons.get(v),
            new LinearLayout.LayoutParams(
              Utilities.dpToPixel(30f),
              Utilities.dpToPixel(30f)
            )
          );
        }

        // The strip collapses when neither flag is set, as on header rows.
        suffixContainer.setVisibility(vSuffixIcons.size() > 0 ? View.VISIBLE : View.GONE);
      }

      // Convention rows throw away the flag icons added above and show exactly one status icon,
      // plus a delete icon in one case.
      if (item.getViewType() == LIST_ITEM_FORM_CONVENTION) {

        Convention value = (Convention) item.getValue();
        // "enabled" is read with no default, so every convention item must carry it; a missing
        // value cannot be unboxed to boolean.
        boolean enabled = (boolean) item.getAttr("enabled");
        // A convention counts as registered only once it has an id.
        boolean registered = value != null && value.getId() != null;

        suffixContainer.setVisibility(View.VISIBLE);
        suffixContainer.removeAllViews();

        // Registered: check icon; otherwise add or edit icon when enabled
        TextView icon = (TextView) LayoutInflater.from(context).inflate(R.layout.icon_layout, suffixContainer, false);
        if (registered) {
          icon.setText(context.getString(R.string.FA_CHECK_CIRCLE));
          icon.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreen));
        } else {
          // An unregistered, enabled convention gets a green plus. It switches to a yellow pencil
          // once a title has been chosen. A disabled, unregistered one keeps the layout's own icon
          // text.
          if (enabled) {
            icon.setText(context.getString(R.string.FA_PLUS_CIRCLE));
            icon.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGreen));

            if (value != null && value.event_title != null) {
              icon.setText(context.getString(R.string.FA_PENCIL));
              icon.setTextColor(ContextCompat.getColor(context, R.color.colorYellow));
            }
          }
        }

        suffixContainer.addView(icon);
        // The delete icon appears only for an enabled convention that has a title but no id, and
        // clicking it runs the item's "onDelete" listener.
        if (enabled && (value != null && value.event_title != null) && !registered) {
          icon = (TextView) LayoutInflater.from(context).inflate(R.layout.icon_layout, suffixContainer, false);
          icon.setText(context.getString(R.string.FA_TIMES_CIRCLE));
          icon.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
          icon.setOnClickListener((View.OnClickListener) item.getAttr("onDelete"));
          // The layout params are LinearLayout ones because the icon was inflated against
          // suffixContainer without attaching. The start margin of 16 is in pixels, not dp.
          LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
          layoutParams.setMarginStart(16);
          icon.setLayoutParams(layoutParams);
          suffixContainer.addView(icon);
        }
        // The row click is bound again to the holder's own listener after the suffix views are
        // rebuilt.
        listItemViewHolder.itemView.setOnClickListener(listItemViewHolder.getOnClickListener());
      }
    }

    // File fields are stretched to full width and configured from item attributes. renderValue is
    // called last so it draws with the values just set.
    if (holder.itemView instanceof VFormFieldFile) {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemView.getLayoutParams();
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      holder.itemView.setLayoutParams(layoutParams);

      View.OnClickListener onConfirmClickListener = (View.OnClickListener) item.getAttr("onConfirmClickListener");
      String reUploadText = (String) item.getAttr("reUploadText");
      String confirmText = (String) item.getAttr("confirmText");
      // When the item sets no size, the image defaults to 200 high by 250 wide.
      int imageHeight = (int) item.getAttr("imageHeight", 200);
      int imageWidth = (int) item.getAttr("imageWidth", 250);

      ((VFormFieldFile) holder.itemView).setConfirmText(confirmText);
      ((VFormFieldFile) holder.itemView).setReUploadText(reUploadText);
      ((VFormFieldFile) holder.itemView).setOnConfirmClickListener(onConfirmClickListener);
      ((VFormFieldFile) holder.itemView).setImageHeight(imageHeight);
      ((VFormFieldFile) holder.itemView).setImageWidth(imageWidth);
      ((VFormFieldFile) holder.itemView).renderValue();
    }
  }

  /**
   * Shows a chosen Convention as a read-only form field. Its title fills the value, and its dates
   * replace the description.
   */
  public static class FormInputConventionViewHolder extends ListItemViewHolder {
    public FormInputConventionViewHolder(@NonNull View itemView) {
      super(itemView);
    }

    @Override
    public void onBind(ListItem listItem, int position) {
      // Here attribute keys come from string resources, whereas the adapter uses literal keys such
      // as "enabled".
      String label = ((String)listItem.getAttr(getString(R.string.label)));

      Convention convention = (Convention) (listItem.getAttr(getString(R.string.value)) != null ?
        listItem.getAttr(getString(R.string.value)) : null);

      String value = null;
      if (convention != null) {
        value = convention.event_title;
      }

      String description = (String) listItem.getAttr(getString(R.string.description));
      // Once a title exists, the static description becomes a start–end date range. Registered
      // conventions parse their dates with the default format. Unregistered ones parse them with
      // MYSQL_DATE_ONLY_FORMAT. In both cases the start is printed as month-day and the end as a
      // short date.
      if (convention != null && convention.event_title != null) {
        description = convention.getId() != null ?
          Utilities.formatDate(convention.event_start, Constants.SHORT_MONTH_DAY_FORMAT) + " - " + Utilities.formatDate(convention.event_end, Constants.SHORT_DATE_FORMAT) :
          Utilities.formatDate(convention.event_start, Constants.SHORT_MONTH_DAY_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT) + " - " + Utilities.formatDate(convention.event_end, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT);
      }

      String placeholder = ((String)listItem.getAttr(getString(R.string.placeholder)));
      String vErrorValue = ((String)listItem.getAttr("error"));

      // The placeholder shows whenever no convention title has been picked, because value is then
      // null.
      this.value.setHint(placeholder);

      if (label != null && !label.isEmpty()) {
        this.label.setVisibility(View.VISIBLE);
        this.label.setText(label);
      } else {
        this.label.setVisibility(View.GONE);
        this.label.setText(null);
      }

      this.value.setText(value);

      // The error view is optional in this holder, so it is used only when present; it is hidden
      // when the error text is null or empty.
      if (vError != null) {
        vError.setVisibility(vErrorValue != null && !vErrorValue.isEmpty() ? View.VISIBLE : View.GONE);
        vError.setText(vErrorValue);
      }

      if (description != null && !description.isEmpty()) {
        this.description.setVisibility(View.VISIBLE);
        this.description.setText(description);
      } else {
        this.description.setVisibility(View.GONE);
        this.description.setText(null);
      }
    }
  }


}
