/*
 * Supplies the rows of the about list. Holder creation goes through the base adapter, and only
 * view type 0 is swapped for its own holder. That holder binds a plain list row, puts a
 * right-angle icon in the suffix container and gives the row the theme's selectable background, so
 * a tap shows pressed feedback and reaches the shared click listener.
 */
package ph.raltafen.raltaFen.Fragments.About;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class AboutDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder> {

  public static final int LIST_ITEM_HEADER_USER = 4;
  public static final int LIST_ITEM_LINKS = 5;

  public AboutDataAdapter(@NonNull Context context) {
    super(context);
  }

  @NonNull
  @Override
  public BaseListViewHolder onCreateViewHolder(
    @NonNull ViewGroup parent,
    int viewType
  ) {
    // The base holder is built first for every view type and is returned unchanged for any type
    // other than 0.
    BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);
    // Plain content rows (view type 0) get the clickable holder with a chevron
    if (viewType == 0) return new AboutViewHolder(
      ListItemViewHolder.getLayout(getContext(), parent)
    );
    return holder;
  }

  public static class AboutViewHolder extends ListItemViewHolder {

    public AboutViewHolder(@NonNull View itemView) {
      super(itemView);
    }

    @Override
    public void onBind(ListItem object, int position) {
      super.onBind(object, position);
      // The icon is inflated with attachToRoot false, so it is not added to the row itself and can
      // be placed in the suffix container below.
      IconTextView icon =
        (IconTextView) LayoutInflater
          .from(context)
          .inflate(R.layout.icon_layout, (ViewGroup) itemView, false);
      icon.setText(getString(R.string.FA_ANGLE_RIGHT));

      if (icon != null) {
        suffixContainer.setVisibility(View.VISIBLE);
        // Clearing before adding stops a recycled holder from gaining one more chevron on each
        // rebind.
        suffixContainer.removeAllViews();
        suffixContainer.addView(icon);

        // Resolving the attribute gives a resource id rather than a colour, and getDrawable turns
        // that id into the current theme's pressed-state drawable.
        TypedValue typedValue = new TypedValue();
        context
          .getTheme()
          .resolveAttribute(
            android.R.attr.selectableItemBackground,
            typedValue,
            true
          );
        itemView.setBackground(
          ContextCompat.getDrawable(context, typedValue.resourceId)
        );

      } else {
        suffixContainer.setVisibility(View.GONE);
        suffixContainer.removeAllViews();
      }

      // The listener is set again on every bind, so a recycled view always carries it.
      itemView.setOnClickListener(onClickListener);
    }
  }
}
