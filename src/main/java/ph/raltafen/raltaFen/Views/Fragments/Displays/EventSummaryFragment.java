/*
 * Shows one event as a list of component rows: banner, title, a two-column start/end date row,
 * venue with a map image, and one row per ticket with its price. setEventId stores the id and
 * calls loadData, which covers the content with a shimmer placeholder, fetches the event JSON
 * through HttpClientApi.loadEvent and parses it into the event field. Its success and error
 * listeners both call the setEventId callback, which clears the items, rebuilds them from event
 * and refreshes the adapter. getAdapter supplies the date-range layout and the padding and icon
 * alignment for each row type. Tapping the address row opens a map for the event's coordinates.
 */
package ph.raltafen.raltaFen.Views.Fragments.Displays;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Components.MapItem;
import ph.raltafen.raltaFen.Models.Event;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.Ticket;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.ComponentsDataAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayDefault;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayTicket;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class EventSummaryFragment extends ComponentsFragment implements AdapterView.OnItemClickListener {
    /**
     * Assigned only in the load success listener, so it stays null until a load succeeds and keeps
     * its old value after a failed load; initializeItems guards each row value against null.
     */
    private Event event;
    /**
     * Sent as the request id by loadData, so it must be set (setEventId does this) before a load.
     */
    private String eventId;
    
    /**
     * Looked up in onCreateView, so both stay null if loadData runs before the view exists; every
     * visibility change checks them for null first.
     */
    View mainContent;
    ShimmerFrameLayout pageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into convertView before initialize() runs; the placeholder and content
        // views are looked up only afterwards.
        convertView = inflater.inflate(R.layout.fragment_display_list_2, container, false);
        initialize();

        pageLoader = convertView.findViewById(R.id.pagePlaceholder);
        mainContent = convertView.findViewById(R.id.mainContent);

        return convertView;
    }

    @Override
    public void initialize(){
        super.initialize();

        // This fragment receives the row taps handled in onItemClick; zero divider height removes
        // the separator lines between rows.
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
    }

    @Override
    public ComponentsDataAdapter<ComponentItem> getAdapter() {
        // Reuses an adapter that already exists, cast back to the ComponentItem type this fragment
        // uses.
        if (adapter != null) {
            return (ComponentsDataAdapter<ComponentItem>) adapter;
        }

        // Anonymous subclass: getItemView builds the view for a row and renderView fills it and
        // adjusts its padding, always after the base rendering.
        ComponentsDataAdapter<ComponentItem> adapter = new ComponentsDataAdapter<ComponentItem>(getContext(), items) {
            @Override
            protected View getItemView(int position, ViewGroup view, ComponentItem item) {
                View convertView = null;
                // The date-range row is a horizontal pair of DisplayDefault views tagged
                // KEY_ICON_LEFT and KEY_ICON_RIGHT, which renderView later finds by tag; any other
                // key leaves convertView null and falls through to the base view.
                if (item.getKey().equals(getString(R.string.KEY_DATE_RANGE))) {
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    DisplayDefault displayDefaultLeft = new DisplayDefault(getContext());
                    // Sets the left icon's top padding to 3dp and keeps its other sides, matching
                    // the adjustment renderView makes on plain DisplayDefault rows.
                    displayDefaultLeft.displayIconLeft.setPadding(
                            displayDefaultLeft.displayIconLeft.getPaddingLeft(),
                            Utilities.dpToPixel(3),
                            displayDefaultLeft.displayIconLeft.getPaddingRight(),
                            displayDefaultLeft.displayIconLeft.getPaddingBottom());

                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)displayDefaultLeft.displayIconLeft.getLayoutParams();
                    // START | TOP pins the icon to the top-left, beside the value line, when the
                    // column also shows a description line below it.
                    linearLayoutParams.gravity = Gravity.START | Gravity.TOP;
                    displayDefaultLeft.displayIconLeft.setLayoutParams(linearLayoutParams);
                    displayDefaultLeft.setTag(getString(R.string.KEY_ICON_LEFT));
                    displayDefaultLeft.setIconLeft(getString(R.string.FA_CALENDAR));

                    // The right column gets no icon; its text is shifted right in renderView.
                    DisplayDefault displayDefaultRight = new DisplayDefault(getContext());
                    displayDefaultRight.setTag(getString(R.string.KEY_ICON_RIGHT));

                    linearLayout.addView(displayDefaultLeft);
                    linearLayout.addView(displayDefaultRight);

                    convertView = linearLayout;
                }

                if (convertView == null) {
                    convertView = super.getItemView(position, view, item);
                }

                return convertView;
            }

            @Override
            protected void renderView(final int position, final View rowView, final ComponentItem item) {
                // Base rendering runs first so that the padding and gravity changes below are
                // applied on top of it and not overwritten.
                super.renderView(position, rowView, item);

                // Plain DisplayDefault rows get the same 3dp top padding and top-left icon gravity
                // as the date-range left column.
                boolean isDefault = rowView instanceof DisplayDefault;
                if (isDefault) {
                    DisplayDefault displayDefault = (DisplayDefault) rowView;
                    displayDefault.displayIconLeft.setPadding(
                            displayDefault.displayIconLeft.getPaddingLeft(),
                            Utilities.dpToPixel(3),
                            displayDefault.displayIconLeft.getPaddingRight(),
                            displayDefault.displayIconLeft.getPaddingBottom());

                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)displayDefault.displayIconLeft.getLayoutParams();
                    linearLayoutParams.gravity = Gravity.START | Gravity.TOP;
                    displayDefault.displayIconLeft.setLayoutParams(linearLayoutParams);
                }

                if (item.getKey().equals(getString(R.string.KEY_DATE_RANGE))) {
                    // Both children exist only because getItemView built them for this same key;
                    // here the right one gets 15 pixels of left padding.
                    DisplayDefault displayDefaultLeft = rowView.findViewWithTag(getString(R.string.KEY_ICON_LEFT));
                    DisplayDefault displayDefaultRight = rowView.findViewWithTag(getString(R.string.KEY_ICON_RIGHT));
                    displayDefaultRight.setPadding(15, displayDefaultRight.getPaddingTop(),
                            displayDefaultRight.getPaddingRight(), displayDefaultRight.getPaddingBottom());

                    Event event = (Event) item.getAttr(getString(R.string.KEY_EVENT));
                    if (event != null) {
                        // The left column shows the start as "<date> to" over its time and the
                        // right column the end date over its time, using DAY_WEEK_DATE_FORMAT for
                        // values and SHORT_TIME_FORMAT for descriptions, each call given
                        // MYSQL_DATE_FORMAT as its last argument.
                        displayDefaultLeft.setValue(Utilities.formatDate(event.start, Constants.DAY_WEEK_DATE_FORMAT, Constants.MYSQL_DATE_FORMAT) + " to");
                        displayDefaultLeft.setDescription(Utilities.formatDate(event.start, Constants.SHORT_TIME_FORMAT, Constants.MYSQL_DATE_FORMAT));

                        displayDefaultRight.setValue(Utilities.formatDate(event.end, Constants.DAY_WEEK_DATE_FORMAT, Constants.MYSQL_DATE_FORMAT));
                        displayDefaultRight.setDescription(Utilities.formatDate(event.end, Constants.SHORT_TIME_FORMAT, Constants.MYSQL_DATE_FORMAT));
                    }
                    applyPadding(rowView);
                }
                // The date-range row is a LinearLayout, not a DisplayDefault, so each row gets
                // applyPadding from only one of these two branches.
                if (isDefault) {
                    applyPadding(rowView);
                }
                // Ticket rows get 50 pixels added to the bottom padding they already have.
                if (rowView instanceof DisplayTicket) {
                    rowView.setPadding(rowView.getPaddingLeft(), rowView.getPaddingTop(),
                            rowView.getPaddingRight(), rowView.getPaddingBottom() + 50);
                }
            }
        };

        return adapter;
    }

    @Override
    protected void initializeItems() {

        // The order of the addItem calls sets the row order: banner, title, date range, address,
        // then the tickets in array order; with a null event the first four rows are still added,
        // with null values.
        ComponentItem item = new ComponentItem(getString(R.string.KEY_BANNER), Constants.ComponentType.ImageView);
        item.setValue(event != null ? event.banner : null);
        addItem(item);

        item = new ComponentItem(getString(R.string.KEY_TITLE), Constants.ComponentType.TextViewT1);
        item.setValue(event != null ? event.title: null);
        addItem(item);

        // The whole Event is stored as an attribute because renderView reads both start and end
        // from it.
        item = new DisplayItem(getString(R.string.KEY_DATE_RANGE), Constants.ComponentType.DisplayDefault);
        item.putAttr(getString(R.string.KEY_EVENT), event);
        addItem(item);

        DisplayItem mapItem = new DisplayItem(getString(R.string.KEY_ADDRESS), Constants.ComponentType.DisplayMapItem);
        mapItem.iconLeft = getString(R.string.FA_MAP_MARKER);
        // The address text has its newlines joined with ", ", so a two-line address shows on one
        // line; the venue name is the row value.
        mapItem.description = event != null ? event.getAddress(false).getText().replace("\n", ", ") : null;
        mapItem.setValue(event != null ? event.venue: null);

        MapItem map = new MapItem(getString(R.string.KEY_MAP));
        map.address = mapItem.description;
        map.latitude = event != null ? event.latitude : 0.0;
        map.longitude = event != null ? event.longitude : 0.0;
        // The static map value is stored under KEY_MAP on the address row itself.
        mapItem.putAttr(getString(R.string.KEY_MAP), event != null ? event.static_map : null);

        addItem(mapItem);

        if (event != null) {
            // event.tickets must be non-null whenever event is set, since it is read here without
            // a check.
            for (int i = 0; i < event.tickets.length; i++){
                Ticket ticket = event.tickets[i];
                DisplayItem itemTicket = new DisplayItem(getString(R.string.KEY_TICKET), Constants.ComponentType.DisplayTicketItem);
                itemTicket.iconLeft = getString(R.string.FA_TICKET);
                itemTicket.description = ticket.subtitle;

                // A regular_price above zero shows a range; for example, price 500 and
                // regular_price 800 give the formatted 500, then " - ", then the formatted 800,
                // while a regular_price of 0 gives just the formatted 500.
                String price = Utilities.formatCurrency(ticket.price);
                if (ticket.regular_price > 0){
                    price = Utilities.formatCurrency(ticket.price) + " - " + Utilities.formatCurrency(ticket.regular_price);
                }
                itemTicket.setValue(price);
                itemTicket.putAttr(getString(R.string.KEY_TICKET), ticket);

                addItem(itemTicket);
            }
        }
    }

    /**
     * Runs the callback whether or not the load succeeds: items are cleared and rebuilt only when
     * event is non-null, so after a failed load the list shows the previously loaded event, or
     * nothing. The caller then receives the same result and error.
     */
    public void setEventId(String _eventId, final ResultInterface resultInterface) {
        eventId = _eventId;
        loadData(new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception e) {
                items.clear();
                if (event != null) {
                    initializeItems();
                }
                adapter.notifyDataSetChanged();
                if (resultInterface != null){
                    resultInterface.onComplete(result, e);
                }
            }
        });
    }

    /**
     * Every showProgress here is matched by hideProgress in both listeners.
     */
    public void loadData(final ResultInterface resultInterface) {
        if (mainContent != null && pageLoader != null) {
            mainContent.setVisibility(View.GONE);
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        }

        UIManager.showProgress();
        HttpClientApi.loadEvent(eventId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // event is replaced before the callback runs so that setEventId's rebuild sees the
                // new data.
                event = (Event)Event.initWithJson(response, Event.class);

                UIManager.hideProgress();
                if (resultInterface != null){
                    resultInterface.onComplete(response, null);
                }

                // Content is revealed 800ms after the response, after the callback has already
                // rebuilt the list. The error path swaps the placeholder back to content at once.
                Utilities.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        if (mainContent != null && pageLoader != null) {
                            mainContent.setVisibility(View.VISIBLE);
                            pageLoader.setVisibility(View.GONE);
                        }
                    }
                }, 800);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // On failure the placeholder is removed at once, the error is shown, and the
                // callback gets a null result with the error.
                UIManager.hideProgress();
                if (mainContent != null && pageLoader != null) {
                    mainContent.setVisibility(View.VISIBLE);
                    pageLoader.setVisibility(View.GONE);
                }
                UIManager.showError(e);

                if (resultInterface != null){
                    resultInterface.onComplete(null, e);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tap position indexes items directly, and entries that are not ComponentItems are
        // ignored.
        Object element = items.get(position);
        if (!(element instanceof ComponentItem)){
            return;
        }

        final ComponentItem item = (ComponentItem)element;
        if (item != null) {
            // Only the address row reacts, and only once an event has loaded.
            if (item.getKey().equals(getString(R.string.KEY_ADDRESS))) {
                if (event != null) {
                    // The map extras carry the row key, longitude, latitude, title, a false type
                    // flag, and the address with its newlines joined by ", ".
                    HashMap<String, Serializable> coords = new HashMap<String, Serializable>();
                    coords.put(getString(R.string.KEY_KEY), item.getKey());
                    coords.put(getString(R.string.KEY_LONGITUDE), event.longitude);
                    coords.put(getString(R.string.KEY_LATITUDE), event.latitude);
                    coords.put(getString(R.string.KEY_TITLE), event.title);
                    coords.put(getString(R.string.KEY_TYPE), false);
                    coords.put(getString(R.string.KEY_ADDRESS), event.getAddress().getText().replace("\n", ", "));
                    // The fragment's context is cast to Activity, so it must be hosted by an
                    // Activity.
                    ShareManager.showMap((Activity) getContext(), coords);
                }
            }
        }
    }
}
