/*
 * Binds ActivityLog entries into rows that show the activity text, a short formatted timestamp and
 * an optional description. View type 0 gets the activity row layout; any other type falls back to
 * the holder built by the base adapter.
 */
package ph.raltafen.raltaFen.Fragments.Home.Others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class ActivityDataAdapter extends BaseListDataAdapter<ActivityLog, ListItemViewHolder> {
    public ActivityDataAdapter(Context context) {
        super(context);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base holder is always created first and is returned for non-zero view types; for
        // type 0 it is discarded.
        ListItemViewHolder v = super.onCreateViewHolder(parent, viewType);
        if (viewType == 0) {
            return new ActivityViewHolder(
                    ActivityViewHolder.getLayout(getContext(), parent)
            );
        }
        return v;
    }

    public static class ActivityViewHolder extends ListItemViewHolder {
        protected TextView vLabel, vDescription, vValue;

        public static View getLayout(Context context, @NonNull ViewGroup parent) {
            return LayoutInflater.from(context)
                    .inflate(R.layout.activity_list_item, parent, false);
        }

        public ActivityViewHolder(@NonNull View itemView) {
            super(itemView);
            vValue = itemView.findViewById(R.id.value);
            vLabel = itemView.findViewById(R.id.label);
            vDescription = itemView.findViewById(R.id.description);
        }

        @Override
        public void onBind(ListItem item, int position) {
            // Items that are not ActivityLog are left unbound, so a recycled row keeps whatever it
            // showed before.
            if (item instanceof ActivityLog) {
                ActivityLog activity = (ActivityLog) item;
                vValue.setText(activity.activity);
                vLabel.setVisibility(View.VISIBLE);
                // insert_time is reformatted with the app's short date-time pattern and the label
                // is forced visible.
                vLabel.setText(Utilities.formatDate(activity.insert_time, Constants.SHORT_DATETIME_FORMAT));
                // A null description hides the line, so rows without one take less space; the text
                // is still set, clearing recycled content.
                vDescription.setVisibility(activity.description == null ? View.GONE : View.VISIBLE);
                vDescription.setText(activity.description);
            }
        }
    }
}
