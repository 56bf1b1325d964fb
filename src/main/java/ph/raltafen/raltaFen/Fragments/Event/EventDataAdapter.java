/*
 * Binds Event rows in a list: view type 0 gets an EventViewHolder inflated from
 * event_list_item_layout, while any other type keeps the holder the base adapter created. onBind
 * fills title, description, date range, venue, seats and a countdown, hiding each container whose
 * text is null or empty. It then loads the banner and resizes it after layout so its height
 * follows the image's aspect ratio.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;

import java.util.Date;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class EventDataAdapter extends BaseListDataAdapter<Event, BaseListViewHolder> {
    public EventDataAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base holder is created first and returned unchanged for every view type other than
        // 0.
        BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch(viewType) {
            case 0:
                holder = new EventViewHolder(EventViewHolder.getLayout(getContext(), parent));
                break;
        }
        return holder;
    }

    static class EventViewHolder extends BaseListViewHolder<Event> {
        ImageView banner;
        TextView title;
        TextView description;
        TextView date;
        LinearLayout dateContainer;
        TextView location;
        LinearLayout locationContainer;
        TextView seat;
        LinearLayout seatContainer;
        TextView start;
        LinearLayout startContainer;

        public static View getLayout(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.event_list_item_layout, parent, false);
        }

        public EventViewHolder(View view) {
            super(view);
            banner = (ImageView) view.findViewById(R.id.banner);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            date = (TextView) view.findViewById(R.id.date);
            dateContainer = (LinearLayout) view.findViewById(R.id.dateContainer);
            location = (TextView) view.findViewById(R.id.location);
            locationContainer = (LinearLayout) view.findViewById(R.id.locationContainer);
            seat = (TextView) view.findViewById(R.id.seat);
            seatContainer = (LinearLayout) view.findViewById(R.id.seatContainer);
            start = (TextView) view.findViewById(R.id.start);
            startContainer = (LinearLayout) view.findViewById(R.id.startContainer);
        }

        @Override
        public void onBind(Event data, int position) {
            // The click listener is reattached on each bind, so recycled views keep responding.
            itemView.setOnClickListener(onClickListener);

            title.setText(data.title);
            description.setText(data.description);
            description.setVisibility((data.description != null && data.description.isEmpty() == false ? View.VISIBLE : View.GONE));

            String dateRange = getDateRange(data);
            String locationRange = getLocation(data);
            String seatText = getSeat(data);
            String startText = getDate(data);

            date.setText(dateRange);
            dateContainer.setVisibility((dateRange != null && dateRange.isEmpty() == false ? View.VISIBLE : View.GONE));

            location.setText(locationRange);
            locationContainer.setVisibility((locationRange != null && locationRange.isEmpty() == false ? View.VISIBLE : View.GONE));

            seat.setText(seatText);
            seatContainer.setVisibility((seatText != null && seatText.isEmpty() == false ? View.VISIBLE : View.GONE));

            // Countdown text looks like "event starts in|3 days"; the "|" becomes a space of the
            // same length, so its index still marks where the span starts and "3 days" (with the
            // leading space) is drawn in colorPrimary.
            if(startText != null && startText.contains("|")) {
                SpannableString spannableString = new SpannableString(startText.replace("|", " "));
                ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary));
                spannableString.setSpan(span, startText.indexOf("|"), startText.length(), 0);
                start.setText(spannableString);
            }
            else {
                // getDate returns either null or text containing "|", so this branch runs only
                // when startText is null, and the container below is then hidden anyway.
                start.setText(dateRange);
            }
            startContainer.setVisibility((startText != null && startText.isEmpty() == false ? View.VISIBLE : View.GONE));

            Utilities.loadImage(context, banner, data.banner, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its normal handling of the failure.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // scale the banner height to keep the image's aspect ratio at the measured width
                    banner.post(() -> {
                        // The post delays reading the width until the view has been measured; for
                        // a 1000x500 image at a measured width of 720 the multiplier is 0.5 and
                        // the height becomes 360.
                        float width = banner.getMeasuredWidth();
                        float multiplier = ((float)resource.getIntrinsicHeight()/resource.getIntrinsicWidth());
                        float height = multiplier * width;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)width, (int)height);
                        banner.setLayoutParams(params);
                        banner.requestLayout();
                    });
                    return false;
                }
            });
        }

        /**
         * Whole days, hours and minutes come from integer division of the millisecond gap, so 26
         * hours ahead shows "1 day" and 90 minutes shows "1 hour". Less than one minute ahead, or
         * a start in the past, gives null. The parsed start date is used without a null check.
         */
        private String getDate(Event event) {
            String text = null;
            Date startDate = Utilities.stringToDate(event.start, Constants.MYSQL_DATE_FORMAT);
            long diff = startDate.getTime() - (new Date()).getTime();
            long diffDays = diff / (24 * 60 * 60 * 1000);
            long diffHours = diff / (60 * 60 * 1000);
            long diffMinutes = diff / (60 * 1000);
            if(diff >= 0) {
                if(diffDays > 0) {
                    text = "";
                    text += "event starts in|" + diffDays + " day" + (diffDays == 1 ? "" : "s");
                }
                else if(diffHours > 0){
                    text = "";
                    text += "event starts in|" + diffHours + " hour" + (diffHours == 1 ? "" : "s");
                }
                else if(diffMinutes >0) {
                    text = "";
                    text += "event starts in|" + diffMinutes + " minute" + (diffMinutes == 1 ? "" : "s");
                }
            }
            return text;
        }

        private String getLocation(Event event) {
            String locationRange = null;

            // An empty venue is treated like a missing one so the location row is hidden.
            locationRange = (event.venue != null && event.venue.isEmpty() == false ? event.venue : null);

            return locationRange;
        }

        private String getSeat(Event event) {
            String seatText = null;

            // Seats left are shown exactly as the server's string.
            seatText =  event.seats_left;

            return seatText;
        }

        private String getDateRange(Event event) {
            String dateRange = null;
            // The start and end strings are passed as-is to Utilities.getDateRange, whose result
            // drives both the date row and the start row's fallback.
            dateRange = Utilities.getDateRange(event.start, event.end);
            return dateRange;
        }

    }
}
