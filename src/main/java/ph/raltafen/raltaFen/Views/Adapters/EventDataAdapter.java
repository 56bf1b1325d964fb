/*
 * Builds event list rows, each backed by an EventHolder cached in the row view's tag so recycled
 * rows skip repeated findViewById lookups. getView hands the Event at the position to the holder,
 * and its render fills the title, banner, date range, venue, seats, description and two countdown
 * sections, then clears the ticket list. After the banner image loads, the banner is resized so
 * its height follows the image's aspect ratio at the measured width. Both countdown parts parse
 * the event start with the MySQL date format and compare it with the current time.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ph.raltafen.raltaFen.Models.Event;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.GenericArrayAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplaySubDefault;

public class EventDataAdapter extends GenericArrayAdapter<Event> {

    /**
     * Takes a raw List, but each element must be an Event, because getView hands
     * data.get(position) to EventHolder.setEvent.
     */
    public EventDataAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        EventHolder holder;

        // A new row stores its holder as the view tag, and a recycled row reads it back, so
        // nothing else may overwrite this view's tag.
        if (v == null) {
            v = inflater.inflate(R.layout.event_list_item, parent, false);
            holder = new EventHolder(getContext(), v);
            v.setTag(holder);
        } else {
            holder = (EventHolder) v.getTag();
        }

        holder.setEvent(data.get(position));

        return v;
    }

    /**
     * Caches one row's child views along with the Event it currently shows; context supplies the
     * strings, colors and image loading.
     */
    static class EventHolder {
        DisplaySubDefault eventDate;
        DisplaySubDefault eventLocation;
        TextView eventTitle;
        TextView eventDescription;
        ImageView eventBanner;
        LinearLayout ticketList;
        LinearLayout eventSeatsContainer;
        LinearLayout eventDateRangeContainer;
        LinearLayout eventRangeContainer;
        protected Context context;
        protected Event event;

        public EventHolder(Context context, View v) {
            this.context = context;
            eventBanner = (ImageView) v.findViewById(R.id.eventBanner);
            eventTitle = (TextView) v.findViewById(R.id.eventTitle);
            eventDate = (DisplaySubDefault) v.findViewById(R.id.eventDate);
            eventLocation = (DisplaySubDefault) v.findViewById(R.id.eventLocation);
            eventDescription = (TextView) v.findViewById(R.id.eventDescription);
            ticketList = (LinearLayout) v.findViewById(R.id.ticketList);
            eventRangeContainer = (LinearLayout) v.findViewById(R.id.eventRangeContainer);
            eventSeatsContainer = (LinearLayout) v.findViewById(R.id.eventSeatsContainer);
            eventDateRangeContainer = (LinearLayout) v.findViewById(R.id.eventDateRangeContainer);
        }

        /**
         * Swaps in the new event and redraws each section, so a recycled holder drops the previous
         * event's content.
         */
        public void setEvent(Event e) {
            this.event = e;

            render();
        }

        public void render() {
            setText(eventTitle, this.event.title);
            // Both Glide callbacks return false, which leaves Glide to put the drawable into the
            // view itself.
            Utilities.loadImage(context, eventBanner, this.event.banner, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    // Posted so that the measured width is read after layout. Example: a 400x200
                    // image in a 1080px-wide banner gives 200 / 400 * 1080 = 540px height.
                    eventBanner.post(() -> {
                            int iw = eventBanner.getMeasuredHeight();
                            int w = eventBanner.getMeasuredWidth();
                            float dw = (float)drawable.getIntrinsicHeight();
                            dw = (dw / drawable.getIntrinsicWidth()) * w;
                            // The banner gets fresh layout params with the measured width w and
                            // the computed height.
                            eventBanner.setLayoutParams(new LinearLayout.LayoutParams(w, (int) dw));
                            eventBanner.requestLayout();
                        });

                    return false;
                }
            });
            _setDateRangeString();
            _setVenue();
            _setSeatsString();
            setText(eventDescription, this.event.description);
            _renderTicket();
            // setEventRange and _setDateFromNowString each parse the start date again and take
            // their own current time.
            setEventRange();
            _setDateFromNowString();
        }

        public void setEventRange() {
            // Milliseconds from now until the start. The value is negative once the start has
            // passed, and that hides the range container.
            long diff = Utilities.stringToDate(this.event.start, Constants.MYSQL_DATE_FORMAT).getTime() - new Date().getTime();

            if (diff < 0) {
                eventRangeContainer.setVisibility(View.GONE);
            } else {
                eventRangeContainer.setVisibility(View.VISIBLE);
            }
        }

        public void setText(TextView textView, String value) {
            textView.setText(value);
            // Only a null value hides the view; an empty string stays visible.
            textView.setVisibility(value == null ? View.GONE : View.VISIBLE);
        }

        private void _setDateFromNowString() {
            long diff = Utilities.stringToDate(this.event.start, Constants.MYSQL_DATE_FORMAT).getTime() - new Date().getTime();

            String msg = "";
            // Integer division truncates. Example: 90,000,000 ms gives cDay 1, cHr 25 and cMin
            // 1500, and the first positive unit wins, giving "1 day".
            long cDay = diff / (24 * 60 * 60 * 1000);
            long cHr = diff / (60 * 60 * 1000);
            long cMin = diff / (60 * 1000);

            // A diff from 0 to 59,999 ms makes all three units zero, so it falls to the started
            // message, the same as a negative diff.
            if (diff >= 0) {
                if (cDay > 0) {
                    msg = "event starts in|" + cDay + " day" + (cDay == 1 ? "" : "s");
                } else if (cHr > 0) {
                    msg = "event starts in|" + cHr + " hour" + (cHr == 1 ? "" : "s");
                } else if (cMin > 0) {
                    msg = "event starts in|" + cMin + " minute" + (cMin == 1 ? "" : "s");
                } else {
                    msg = "event already started";
                }
            } else {
                msg = "event already started";
            }

            TextView msgTv = (TextView) eventDateRangeContainer.findViewById(R.id.title);
            ((TextView) eventDateRangeContainer.findViewById(R.id.icon)).setText(context.getString(R.string.FA_CLOCK_O));

            // The bar marks where the highlight begins. Swapping it for a space keeps the length,
            // so indexOf and length still bound the span in the new text. Example: "event starts
            // in|3 days" colors " 3 days".
            if (msg.contains("|")) {
                SpannableString ss = new SpannableString(msg.replace("|", " "));
                ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)),
                    msg.indexOf("|"), msg.length(), 0);
                msgTv.setText(ss);
            } else {
                msgTv.setText(msg);
            }

            // The container is hidden whenever the message is the started text, and shown for any
            // countdown.
            if (msg.equals("event already started")) {
                eventDateRangeContainer.setVisibility(View.GONE);
            } else {
                eventDateRangeContainer.setVisibility(View.VISIBLE);
            }
        }

        private void _setVenue() {
            // Visible by default, then hidden for a null or empty venue. Otherwise the venue
            // becomes the label and the value line is hidden.
            eventLocation.setVisibility(View.VISIBLE);

            if (event.venue == null || event.venue.isEmpty()) {
                eventLocation.setVisibility(View.GONE);
            } else {
                eventLocation.setIconLeft(this.context.getString(R.string.FA_MAP_MARKER));
                eventLocation.setLabel(this.event.venue);
                eventLocation.displayValue.setVisibility(View.GONE);
            }
        }

        private void _setSeatsString() {
            TextView msgTv = (TextView) eventSeatsContainer.findViewById(R.id.title);
            TextView icon = ((TextView) eventSeatsContainer.findViewById(R.id.icon));
            String msg = "";

            // Seats show only when the event has at least one ticket. An available count of zero
            // or below reads "Sold out!"; for example, 3 gives "3 " plus the plural seats-left
            // string, and exactly 1 uses the singular one.
            if (this.event.tickets.length > 0) {
                eventSeatsContainer.setVisibility(View.VISIBLE);

                if (this.event.available <= 0) {
                    msg = "Sold out!";
                } else {
                    msg = this.event.available + "";
                    msg += " " + this.context.getString(this.event.available == 1 ? R.string.MESSAGE_SEAT_LEFT : R.string.MESSAGE_SEATS_LEFT);
                }

                icon.setText(this.context.getString(R.string.FA_USER_O));
                msgTv.setText(msg);

            } else {
                // Clearing the icon and title before hiding means a recycled row keeps no seat
                // text from the previous event.
                icon.setText(null);
                msgTv.setText(" ");
                eventSeatsContainer.setVisibility(View.GONE);
            }
        }

        private void _setDateRangeString() {
            eventDate.setIconLeft(this.context.getString(R.string.FA_CALENDAR));

            // A missing event, start or end clears the label, so a recycled row shows no stale
            // dates.
            if (this.event == null || this.event.start == null || this.event.end == null) {
                eventDate.setLabel(null);
                return;
            }

            Calendar sc = Calendar.getInstance();
            Calendar ec = Calendar.getInstance();

            sc.setTime(Utilities.stringToDate(this.event.start, Constants.MYSQL_DATE_FORMAT));
            ec.setTime(Utilities.stringToDate(this.event.end, Constants.MYSQL_DATE_FORMAT));

            int cYear = sc.get(Calendar.YEAR);
            int eYear = ec.get(Calendar.YEAR);
            int cMonth = sc.get(Calendar.MONTH);
            int eMonth = ec.get(Calendar.MONTH);
            int cDate = sc.get(Calendar.DAY_OF_MONTH);
            int eDate = ec.get(Calendar.DAY_OF_MONTH);

            String dateString = "";

            // Same year and month gives "MMM dd - dd, yyyy", same year only gives "MMM dd - MMM
            // dd, yyyy", and different years print the full date on both sides. Example: Mar 05 to
            // Mar 07 of one year gives "Mar 05 - 07, " followed by that year.
            if (cYear == eYear) {
                if (cMonth == eMonth) {
                    dateString += "" + DateFormat.format("MMM ", sc.getTime());
                    if (cDate == eDate) {
                        dateString += DateFormat.format("dd", sc.getTime());
                    } else {
                        dateString += DateFormat.format("dd", sc.getTime());
                        dateString += " - ";
                        dateString += DateFormat.format("dd", ec.getTime());
                    }
                } else {
                    dateString += DateFormat.format("MMM dd", sc.getTime());
                    dateString += " - ";
                    dateString += DateFormat.format("MMM dd", ec.getTime());
                }

                dateString += DateFormat.format(", yyyy", ec.getTime());
            } else {
                dateString += DateFormat.format("MMM dd, yyyy", sc.getTime());
                dateString += " - ";
                dateString += DateFormat.format("MMM dd, yyyy", ec.getTime());
            }

            // Only a single-day event gets a second line with the start and end times.
            if (cYear == eYear && cMonth == eMonth && cDate == eDate) {
                dateString += "\n";
                dateString += DateFormat.format("hh:mm A", sc.getTime());
                dateString += " - ";
                dateString += DateFormat.format("hh:mm A", ec.getTime());
            }

            eventDate.setLabel(dateString);
            eventDate.displayValue.setVisibility(View.GONE);
        }

        private void _renderTicket() {
            // Only clears the ticket list, so ticket views from a recycled row don't carry over;
            // no ticket views are added here.
            ticketList.removeAllViews();
        }
    }
}
