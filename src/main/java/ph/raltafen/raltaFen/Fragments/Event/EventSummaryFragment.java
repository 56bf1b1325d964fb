/*
 * Shows one event as a list. The caller hands the event in through setEvent, and each time the
 * base fragment finishes loading, loadItems rebuilds the rows for EventSummaryDataAdapter to draw.
 * The order is fixed: banner, title header, dates, seats left when known, venue when present, then
 * one row per ticket. Selecting the venue row opens the map screen with the event's coordinates,
 * title and address; other selections do nothing.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.view.View;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.OnItemSelectedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Event;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Ticket;
import ph.raltafen.raltaFen.R;

public class EventSummaryFragment extends BaseListFragment<ListItem, EventSummaryDataAdapter>
implements OnItemSelectedListener<ListItem> {

    /**
     * Must be set and non-null before loadItems runs, because the seat and venue checks read its
     * fields directly.
     */
    private Event event;

    public void setEvent(final Event event) {
        this.event = event;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Lets row taps reach onItemSelected.
        adapter.setOnItemSelectedListener(this);
    }

    @Override
    public void onLoadData(Object resource) {
        super.onLoadData(resource);
        // Rows are built from the event, not from the loaded resource, so they are rebuilt after
        // every base load.
        loadItems();
    }

    public void loadItems() {
        // Clearing first keeps repeated loads from doubling the rows.
        adapter.clear();
        List<ListItem> list = new ArrayList<>();
        /**
         * Banner
         */
        final ListItem banner = new ListItem();
        banner.setId("banner");
        banner.setViewType(EventSummaryDataAdapter.BANNER_ITEM);
        banner.setAttr("value", null != event ? event.banner : null);
        list.add(banner);
        /**
         * Title (header view type)
         */
        final ListItem title = new ListItem();
        title.setId("title");
        // Uses the base adapter's header type, whose text EventSummaryDataAdapter centers.
        title.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        title.setAttr("value", null != event ? event.title : null);
        list.add(title);
        /**
         *   Date
         */
        final ListItem date = new ListItem();
        date.setId("date");
        date.setViewType(EventSummaryDataAdapter.DATE_ITEM);
        date.setAttr("value", event);
        list.add(date);
        /**
         *   Seat Left
         */
        if (null != event.seats_left) {
            final ListItem seat = new ListItem();
            seat.setId("seat");
            seat.setViewType(EventSummaryDataAdapter.SEAT_ITEM);
            seat.setAttr("value", event);
            list.add(seat);
        }
        /**
         * Maps
         */
        if (null != event.venue && !event.venue.isEmpty()) {
            final ListItem map = new ListItem();
            map.setId("map");
            map.setViewType(EventSummaryDataAdapter.MAP_ITEM);
            map.setAttr("value", event);
            list.add(map);
        }
        /**
         * Tickets
         */
        if (null != event && null != event.tickets) {
            for (int i=0; i < event.tickets.length; i++) {
                final Ticket ticket = event.tickets[i];
                final ListItem item = new ListItem();
                // Ticket rows use the ticket id as their row id and keep both the ticket and its
                // event.
                item.setId(ticket.id);
                item.setViewType(EventSummaryDataAdapter.TICKET_ITEM);
                item.setAttr("value", ticket);
                item.setAttr("event", event);
                list.add(item);
            }
        }
        // Add To Adapter
        adapter.addItems(list);
    }

    @Override
    public ListItem newResource(String json) {
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public EventSummaryDataAdapter newAdapter() {
        return new EventSummaryDataAdapter(getContext());
    }

    @Override
    public void onItemSelected(View v, int position, ListItem item) {
        // Only the row with id "map" reacts here, so taps on the date and seat rows do nothing.
        if (item.getId().equals("map")) {
            final HashMap<String, Serializable> args = new HashMap<>();
            args.put(getString(R.string.KEY_KEY), item.getId());
            args.put(getString(R.string.KEY_LONGITUDE), event.longitude);
            args.put(getString(R.string.KEY_LATITUDE), event.latitude);
            args.put(getString(R.string.KEY_TITLE), event.title);
            args.put(getString(R.string.KEY_TYPE), false);
            // The address is joined onto one line with commas, as in the map row.
            args.put(getString(R.string.KEY_ADDRESS), event.getAddress().getText().replace("\n", ", "));
            NavigationManager.navigateFragment(v, R.id.mapFragment, args);
        }
    }
}
