/*
 * Builds the rows of the event summary list: a banner image, the base header, start and end dates,
 * seats left, venue and address, and one row per ticket with its price and a buy button.
 * onCreateViewHolder picks a holder by the ListItem's view type, and each holder's onBind reads
 * the model stored under the item's "value" attribute. The date, seat and map rows reuse the base
 * holder's onClickListener. The banner opens a lightbox, and ticket rows start the cart activity
 * straight from their buy button.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.HeaderViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Order.FormTicketCartActivity;
import ph.raltafen.raltaFen.Models.Event;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.Ticket;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class EventSummaryDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder<ListItem>> {

    /**
     * View type ids for the five custom rows; EventSummaryFragment sets them on its ListItems, and
     * they must differ from the base adapter's own types such as LIST_ITEM_HEADER.
     */
    public static final int BANNER_ITEM = 2000;
    public static final int DATE_ITEM = 2001;
    public static final int SEAT_ITEM = 2002;
    public static final int MAP_ITEM = 2003;
    public static final int TICKET_ITEM = 2004;

    public EventSummaryDataAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseListViewHolder<ListItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The base holder is created first so base types, such as the header, keep it; the switch
        // replaces it only for the five custom types, and any other type falls through with the
        // base holder.
        BaseListViewHolder<ListItem> holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case BANNER_ITEM:
                holder = new BannerViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_summary_banner_item_layout, parent, false)
                );
                break;
            case DATE_ITEM:
                holder = new EventDateViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_summary_date_item_layout, parent, false)
                );
                break;
            case SEAT_ITEM:
                holder = new EventSeatViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_summary_seat_item_layout, parent, false)
                );
                break;
            case MAP_ITEM:
                holder = new EventMapViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_summary_map_item_layout, parent, false)
                );
                break;
            case TICKET_ITEM:
                holder = new EventTicketViewHolder(
                        LayoutInflater.from(context).inflate(R.layout.event_summary_ticket_item_layout, parent, false)
                );
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseListViewHolder<ListItem> holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        // Headers here carry the event title, and they are centered on every bind.
        if (holder instanceof HeaderViewHolder) {
            final View vHeader = holder.itemView.findViewById(R.id.header);
            vHeader.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
    }

    public static class BannerViewHolder extends BaseListViewHolder<ListItem> {
        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ListItem item, final int position) {
            final ImageView image = itemView.findViewById(R.id.banner);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            final DisplayMetrics displaymetrics = new DisplayMetrics();
            // Screen metrics come from the activity held by NavigationManager, so binding needs
            // that activity to be available.
            NavigationManager.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            final int deviceHeight = displaymetrics.heightPixels;
            final int deviceWidth = displaymetrics.widthPixels;
            // Until the image loads, the row is half the screen width tall, e.g. a 1080 px wide
            // screen gives 540 px, so the banner has space before loading.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, deviceWidth/2);
            image.setLayoutParams(params);
            image.requestLayout();
            final String banner = (String) item.getAttr("value");
            // A null banner URL shows the shared error placeholder instead of loading anything.
            if (null == banner) {
                image.setImageDrawable(ContextCompat.getDrawable(context, UIManager.getImageErrorPlaceholder()));
            } else Utilities.loadImage(context, image, banner, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object o, Target<Drawable> target, boolean b) {
                    // Returning false lets Glide carry on with its normal failure handling on the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable d, @Nullable Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    // Posted so the view has been measured; the height is then scaled to the
                    // drawable's aspect ratio, e.g. an 800x400 drawable in a 1080 px wide view
                    // gives 1080 × 0.5 = 540 px.
                    image.post(() -> {
                        final float imageRatio = (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth();
                        int viewHeight = image.getMeasuredHeight();
                        int viewWidth = image.getMeasuredWidth();
                        float realHeight = viewWidth * imageRatio;
                        image.getLayoutParams().height = (int) realHeight;
                        image.getLayoutParams().width = viewWidth;
                        image.requestLayout();
                    });
                    // Returning false lets Glide still put the drawable into the view.
                    return false;
                }
            });
            // Tapping the banner opens it full-screen; the URL is passed even when null.
            itemView.setOnClickListener(v -> UIManager.lightboxImage(context, banner));
        }
    }

    public static class EventDateViewHolder extends BaseListViewHolder<ListItem> {

        protected TextView vStart;
        protected TextView vStartDescription;
        protected TextView vEnd;
        protected TextView vEndDescription;

        public EventDateViewHolder(@NonNull View itemView) {
            super(itemView);
            vStart = itemView.findViewById(R.id.start);
            vStartDescription = itemView.findViewById(R.id.start_description);
            vEnd = itemView.findViewById(R.id.end);
            vEndDescription = itemView.findViewById(R.id.end_description);
        }

        @Override
        public void onBind(ListItem item, int position) {
            // Init onClickListener
            itemView.setOnClickListener(onClickListener);
            // Init View
            final Event event = (Event) item.getAttr("value");
            if (event != null) {
                vStart.setText(Utilities.formatDate(event.start, Constants.DAY_WEEK_DATE_FORMAT, Constants.MYSQL_DATE_FORMAT));
                vStartDescription.setText(Utilities.formatDate(event.start, Constants.SHORT_TIME_FORMAT, Constants.MYSQL_DATE_FORMAT));
                vEnd.setText(Utilities.formatDate(event.end, Constants.DAY_WEEK_DATE_FORMAT, Constants.MYSQL_DATE_FORMAT));
                vEndDescription.setText(Utilities.formatDate(event.end, Constants.SHORT_TIME_FORMAT, Constants.MYSQL_DATE_FORMAT));
            }
        }
    }

    public static class EventSeatViewHolder extends BaseListViewHolder<ListItem> {

        TextView vValue;

        public EventSeatViewHolder(@NonNull View itemView) {
            super(itemView);
            vValue = itemView.findViewById(R.id.value);
        }

        @Override
        public void onBind(ListItem item, int position) {
            // Init onClickListener
            itemView.setOnClickListener(onClickListener);
            // Init View
            final Event event = (Event) item.getAttr("value");
            // Nothing is set when the value is null, so a reused holder keeps its previous text.
            if (event != null) vValue.setText(event.seats_left);
        }
    }

    public static class EventMapViewHolder extends BaseListViewHolder<ListItem> {

        TextView vValue;
        IconTextView vDescription;

        public EventMapViewHolder(@NonNull View itemView) {
            super(itemView);
            vValue = itemView.findViewById(R.id.value);
            vDescription = itemView.findViewById(R.id.description);
        }

        @Override
        public void onBind(ListItem item, int position) {
            // Init onClickListener
            itemView.setOnClickListener(onClickListener);
            // Init View
            final Event event = (Event) item.getAttr("value");
            if (event != null) {
                vValue.setText(event.venue);
                // Newlines in the address become commas so it fits one line, e.g. "Main St\nTown"
                // shows "Main St, Town"; the line is hidden when there is no address.
                final String address = (null != event ? event.getAddress(false).getText().replace("\n", ", ") : null);
                vDescription.setText(address);
                vDescription.setVisibility(null == address ? View.GONE : View.VISIBLE);
            }
        }
    }

    public static class EventTicketViewHolder extends BaseListViewHolder<ListItem> {

        IconTextView vDescription;
        TextView vValue;
        MaterialButton vBuy;

        public EventTicketViewHolder(@NonNull View itemView) {
            super(itemView);
            vValue = itemView.findViewById(R.id.value);
            vDescription = itemView.findViewById(R.id.description);
            vBuy = itemView.findViewById(R.id.buy);
        }

        @Override
        public void onBind(ListItem item, int position) {
            final Ticket ticket = (Ticket) item.getAttr("value");
            // A ticket counts as sold out when it isn't on sale or fewer than one is left; since
            // the button is hidden when sale is false, the disabled "Sold Out" button only appears
            // for on-sale tickets with none available.
            vBuy.setText(!ticket.sale || ticket.available < 1 ? "Sold Out" : "Buy");
            vBuy.setEnabled(!ticket.sale || ticket.available < 1 ? false : true);
            // The outline color comes from the first state row that matches the button's current
            // state, so the order of these rows decides which color shows.
            final int[][] states = new int[][] {
                    new int[] { android.R.attr.state_enabled}, // enabled
                    new int[] {-android.R.attr.state_enabled}, // disabled
                    new int[] {-android.R.attr.state_checked}, // unchecked
                    new int[] { android.R.attr.state_pressed}  // pressed
            };
            final int[] colors = new int[] {
                    ContextCompat.getColor(context, R.color.colorPrimary),
                    ContextCompat.getColor(context, R.color.divider),
                    ContextCompat.getColor(context, R.color.colorPrimaryLight),
                    ContextCompat.getColor(context, R.color.colorPrimaryDark)
            };
            ColorStateList myList = new ColorStateList(states, colors);
            vBuy.setStrokeColor(myList);
            // The buy button only appears for tickets on sale.
            vBuy.setVisibility(ticket.sale ? View.VISIBLE : View.GONE);
            vBuy.setOnClickListener(v -> onBuy(ticket));
            // With a regular price above zero the title becomes "price - regular price"; otherwise
            // it is the price alone.
            String title = Utilities.formatCurrency(ticket.price);
            if (ticket.regular_price > 0) {
                title = Utilities.formatCurrency(ticket.price) + " - " + Utilities.formatCurrency(ticket.regular_price);
            }
            final SpannableStringBuilder spannableString = new SpannableStringBuilder(title);
            // Gray covers the text from the dash to the end, and the strike starts one character
            // later at the space after the dash; e.g. in "A - B" the dash is at index 2, so gray
            // covers 2 to the end and the strike covers 3 to the end.
            if (null != title && title.contains("-")) {
                spannableString.setSpan(new StrikethroughSpan(), title.indexOf("- ") + 1, title.length(), 0);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGray)), title.indexOf("-"), title.length(), 0);
            }
            vValue.setText(spannableString);
            // ticket.subtitle must be non-null; without "|" no color is applied. Replacing "|" with a space keeps
            // the length, so the span from the first "|" to the end stays valid. For example,
            // "VIP|Early" shows "VIP Early" with color from index 3.
            final SpannableString subtitle = new SpannableString(ticket.subtitle.replace("|", " "));
            final int separator = ticket.subtitle.indexOf("|");
            if (separator >= 0) subtitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), separator, subtitle.length(), 0);
            vDescription.setText(subtitle);
            vDescription.setVisibility(View.VISIBLE);
        }

        /**
         * Opens the cart form activity with this ticket's id, a quantity of "1" and a null id
         * entry.
         */
        public void onBuy(final Ticket ticket) {
            final HashMap<String, Serializable> args = new HashMap<>();
            args.put(getString(R.string.KEY_TICKET_ID), ticket.id);
            args.put(getString(R.string.KEY_QUANTITY), "1");
            args.put(getString(R.string.KEY_ID), null);
            NavigationManager.pushActivity(FormTicketCartActivity.class, args, 1095);
        }
    }
}
