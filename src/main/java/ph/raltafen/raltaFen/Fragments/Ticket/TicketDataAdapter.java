/*
 * Builds the row views for a single ticket's detail list. The event view type (LIST_ITEM_EVENT)
 * gets a card with a banner image, a QR code of the ticket code, the titles, the date range and
 * the venue. View type 0 gets a text row with an optional icon. Any other view type keeps the
 * holder made by the base adapter. Each holder reads its content from the ListItem attributes
 * "value" and "icon" that the fragment sets when it builds the rows.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.zxing.WriterException;

import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;

public class TicketDataAdapter extends BaseListDataAdapter<ListItem, BaseListViewHolder<ListItem>> {
    /**
     * View type marking the event card row. It must stay different from 0, which selects the link
     * row.
     */
    public static final int LIST_ITEM_EVENT = 2000;

    public TicketDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder<ListItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base holder is created first and returned unchanged for any view type that is
        // neither the event type nor 0.
        BaseListViewHolder<ListItem> viewHolder = super.onCreateViewHolder(parent, viewType);

        if(viewType == LIST_ITEM_EVENT) {
            viewHolder = new EventViewHolder(
                LayoutInflater.from(getContext())
                    .inflate(EventViewHolder.getLayout(), parent, false)
            );
        }else if(viewType == 0) {
            // View type 0 is a plain link row.
            viewHolder = new LinkViewHolder(
                    LayoutInflater.from(getContext())
                            .inflate(LinkViewHolder.getLayout(), parent, false)
            );
        }

        return viewHolder;
    }

    public static class EventViewHolder extends BaseListViewHolder<ListItem> {
        protected ImageView vBanner;
        protected ImageView vQRCode;
        protected TextView vTitle;
        protected TextView vEvent;
        protected TextView vDate;
        protected TextView vVenue;

        public EventViewHolder(View itemView) {
            super(itemView);

            vBanner = (ImageView)itemView.findViewById(R.id.banner);
            vQRCode = (ImageView) itemView.findViewById(R.id.qrCode);
            vTitle = (TextView)itemView.findViewById(R.id.title);
            vEvent = (TextView)itemView.findViewById(R.id.event);
            vDate = (TextView)itemView.findViewById(R.id.date);
            vVenue = (TextView)itemView.findViewById(R.id.venue);
        }

        @Override
        public void onBind(ListItem model, int position) {
            // For event rows the "value" attribute must hold a UserTicket, or this cast throws a
            // ClassCastException. The thumbnail is used for the banner when it is non-null, and
            // the full banner otherwise.
            UserTicket item = (UserTicket) model.getAttr("value");

            // Load image.
            Utilities.loadImage(
                context, vBanner, (item.event_thumbnail != null)? item.event_thumbnail: item.event_banner
            );

            // QR Code.
            QRGEncoder qrgEncoder = new QRGEncoder(item.code,null, "TEXT_TYPE", 200);
            // The ticket code is encoded as a 200-pixel text QR image. If encoding fails, the
            // stack trace is printed and the QR view keeps whatever image it already had.
            try {
                // Getting QR-Code as Bitmap
                Bitmap bitmap = qrgEncoder.encodeAsBitmap();
                // Setting Bitmap to ImageView
                vQRCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            // Others.
            vTitle.setText(item.title);
            vEvent.setText(item.event_title);
            // The start and end values are combined into one display string by
            // Utilities.getDateRange.
            vDate.setText(Utilities.getDateRange(item.event_start, item.event_end));
            vVenue.setText(item.event_venue);
        }

        public static int getLayout() {
            return R.layout.ticket_event_layout_item;
        }
    }

    public static class LinkViewHolder extends BaseListViewHolder<ListItem> {
        protected TextView vValue;
        protected ImageView vIcon;

        public LinkViewHolder(View itemView) {
            super(itemView);

            vValue = (TextView)itemView.findViewById(R.id.value);
            vIcon = (ImageView)itemView.findViewById(R.id.icon);

        }

        @Override
        public void onBind(ListItem model, int position) {
            // Appending an empty string turns any attribute value into text, including a null
            // value, so this never casts.
            vValue.setText(model.getAttr("value")+"");
            // The click listener is set on the whole row at every bind, so tapping anywhere on the
            // row triggers it.
            itemView.setOnClickListener(onClickListener);

            // The icon is set only when the attribute is present, and it must be an int resource
            // id for the unboxing cast. Without it, the image view keeps its previous image.
            if(model.getAttr("icon") != null){
                int iconValue = (int)model.getAttr("icon");
                vIcon.setImageResource(iconValue);
            }

        }

        public static int getLayout() {
            return R.layout.ticket_link_layout_item;
        }
    }
}
