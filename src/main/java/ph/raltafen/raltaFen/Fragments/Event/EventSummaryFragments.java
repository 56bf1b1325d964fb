/*
 * Shows one event as a scrolling list of display rows: banner, title, a start-to-end date range,
 * seats left, venue address and one row per ticket. The event is handed in through setEvent;
 * onLoadData then rebuilds the shared items list from it with initializeItems and refreshes the
 * adapter. The adapter's getItemView and renderView give the date-range, plain display and ticket
 * rows their own layout and padding. setLoading swaps between a shimmer placeholder and the main
 * content, so it needs onCreateView to have found both views first. Tapping the address row opens
 * the map screen. A result with request code 1092 uploads the returned image and then opens the
 * ticket cart form for the row named in that result.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelvalin.core.Services.FileUtils;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Order.FormTicketCartActivity;
import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Components.MapItem;
import ph.raltafen.raltaFen.Models.Event;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.Ticket;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.ComponentsDataAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayDefault;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayTicket;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

/**
 * Acts as its own list click listener; initialize registers it on the list.
 */
public class EventSummaryFragments extends ComponentsFragment
        implements  AdapterView.OnItemClickListener {

    /* Internal */
    private Event event;
    private String eventId;

    /* UI */
    View mainContent;
    /**
     * Placeholder with a shimmer, shown while loading; setLoading shows either it or mainContent
     * and hides the other.
     */
    ShimmerFrameLayout pageLoader;

    public EventSummaryFragments() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        convertView = inflater.inflate(R.layout.fragment_display_list_2, container, false);

        // Setup
        initialize();

        // Page loader
        pageLoader = convertView.findViewById(R.id.pagePlaceholder);
        // Both views are looked up here, after initialize, and must be set before setLoading runs,
        // because it uses them without a null check.
        mainContent = convertView.findViewById(R.id.mainContent);

        return convertView;
    }

    @Override
    public void initialize() {
        super.initialize();

        // Setup
        listView.setOnItemClickListener(this);
        // A divider height of 0 removes the list's built-in separators, so the spacing between
        // rows comes only from the padding set in renderView.
        listView.setDividerHeight(0);
    }

    @Override
    public ComponentsDataAdapter<ComponentItem> getAdapter() {
        // Returns the existing adapter when one is set; otherwise it builds a new adapter over the
        // same items list and does not store it here.
        if (adapter != null) {
            return (ComponentsDataAdapter)adapter;
        }

        // Create
        return new ComponentsDataAdapter<ComponentItem>(getContext(), items) {
            // Only the date-range row gets a hand-built view: a horizontal row of two
            // DisplayDefault fields tagged KEY_ICON_LEFT and KEY_ICON_RIGHT, which renderView
            // later finds by those tags; every other key falls back to the base view.
            @Override
            protected View getItemView(int position, ViewGroup parent, ComponentItem item) {
                // Add specific layout per component based on type
                if (item.getKey().equals(getString(R.string.KEY_DATE_RANGE))) {
                    // A full-width, wrap-height horizontal row, so the start and end fields sit
                    // side by side.
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    // Create field
                    DisplayDefault fieldLeft = new DisplayDefault(getContext());

                    // Moves the left field's calendar icon 3 dp down from the top, and the gravity
                    // below pins it top-start so it sits at the top of the field.
                    fieldLeft.displayIconLeft.setPadding(fieldLeft.displayIconLeft.getPaddingLeft(),
                            Utilities.dpToPixel(3),
                            fieldLeft.displayIconLeft.getPaddingRight(),
                            fieldLeft.displayIconLeft.getPaddingBottom()
                    );

                    // The cast expects the icon's layout params to be LinearLayout params; any
                    // other kind would throw ClassCastException.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)fieldLeft.displayIconLeft.getLayoutParams();
                    params.gravity = Gravity.TOP | Gravity.START;
                    fieldLeft.displayIconLeft.setLayoutParams(params);

                    // Set key
                    fieldLeft.setTag(getString(R.string.KEY_ICON_LEFT));

                    // Set
                    fieldLeft.setIconLeft(getString(R.string.FA_CALENDAR));

                    // Create field
                    DisplayDefault fieldRight = new DisplayDefault(getContext());

                    // Set key
                    fieldRight.setTag(getString(R.string.KEY_ICON_RIGHT));

                    // Add
                    linearLayout.addView(fieldLeft);
                    // The order matters: the left field holds the start and the right field the
                    // end, matching the tag lookups in renderView.
                    linearLayout.addView(fieldRight);

                    // Set
                    return linearLayout;
                }

                // Do parent
                return super.getItemView(position, parent, item);
            }

            // Fills a row after the base renderer has bound it. Plain DisplayDefault rows get the
            // same top-aligned icon as the date-range fields, and the date-range row gets its
            // start and end text. DisplayDefault rows and the date-range row then get
            // applyPadding, and DisplayTicket rows gain extra bottom padding.
            @Override
            protected void renderView(int position, View view, ComponentItem item) {
                // Set
                super.renderView(position, view, item);

                // Set as display default
                boolean isDisplayDefault = view instanceof DisplayDefault;

                // Display default
                if (isDisplayDefault) {
                    DisplayDefault _view = (DisplayDefault)view;

                    // Same 3 dp top offset and top-start gravity as the date-range fields, so the
                    // icons of all plain display rows line up the same way.
                    _view.displayIconLeft.setPadding(_view.displayIconLeft.getPaddingLeft(),
                            Utilities.dpToPixel(3),
                            _view.displayIconLeft.getPaddingRight(),
                            _view.displayIconLeft.getPaddingBottom()
                    );

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)_view.displayIconLeft.getLayoutParams();
                    params.gravity = Gravity.TOP | Gravity.START;
                    _view.displayIconLeft.setLayoutParams(params);
                }

                // Text view
                if (item.getKey().equals(getString(R.string.KEY_DATE_RANGE))) {
                    // Both lookups rely on the tags set in getItemView; on a view without those
                    // tags they return null and the setters below would throw.
                    DisplayDefault fieldLeft = (DisplayDefault)view.findViewWithTag(getString(R.string.KEY_ICON_LEFT));
                    DisplayDefault fieldRight = (DisplayDefault)view.findViewWithTag(getString(R.string.KEY_ICON_RIGHT));
                    // A 15 px gap (raw pixels, not dp) before the end field.
                    fieldRight.setPadding(15, fieldRight.getPaddingTop(), fieldRight.getPaddingRight(),
                            fieldRight.getPaddingBottom());

                    // Set event
                    Event event = (Event)item.getAttr(getString(R.string.KEY_EVENT));

                    // Set
                    if (event != null) {
                        // Left
                        fieldLeft.setValue(
                                Utilities.formatDate(event.start, Constants.DAY_WEEK_DATE_FORMAT,
                                        Constants.MYSQL_DATE_FORMAT) + " to");

                        // Each timestamp is parsed with the MySQL pattern and formatted twice. The
                        // value holds the weekday date, with " to" appended on the start side, and
                        // the description holds the short time of the same timestamp.
                        fieldLeft.setDescription(
                                Utilities.formatDate(event.start, Constants.SHORT_TIME_FORMAT,
                                        Constants.MYSQL_DATE_FORMAT)
                        );

                        // Right
                        fieldRight.setValue(
                                Utilities.formatDate(event.end, Constants.DAY_WEEK_DATE_FORMAT,
                                        Constants.MYSQL_DATE_FORMAT)
                        );

                        fieldRight.setDescription(
                                Utilities.formatDate(event.end, Constants.SHORT_TIME_FORMAT,
                                        Constants.MYSQL_DATE_FORMAT)
                        );
                    }

                    // Add padding
                    applyPadding(view);
                }


                // Display default
                if (isDisplayDefault) {
                    // Padding
                    applyPadding(view);
                }

                // Display ticket
                if (view instanceof DisplayTicket) {
                    // Ticket rows get 50 px more bottom padding than the base renderer left on
                    // them.
                    view.setPadding(
                            view.getPaddingLeft(),
                            view.getPaddingTop(),
                            view.getPaddingRight(),
                            view.getPaddingBottom() + 50
                    );
                }
            }
        };
    }

    /**
     * Rebuilds the shared items list from scratch, in display order, from the event set by
     * setEvent. Banner, title and date-range rows are always added; seat, address and ticket rows
     * are added only when the event has data for them. It reads event.tickets and event.venue
     * directly, so the event must be set first, as onLoadData ensures.
     */
    @Override
    protected void initializeItems() {
        // Remove all items
        items.clear();

        /* Banner */
        ComponentItem bannerItem = new ComponentItem(getString(R.string.KEY_BANNER), Constants.ComponentType.ImageView);
        // With no event the value is null, but the row is still added.
        bannerItem.setValue(this.event != null ? this.event.banner : null);
        addItem(bannerItem);

        /* Title */
        ComponentItem titleItem = new ComponentItem(getString(R.string.KEY_TITLE), Constants.ComponentType.TextViewT1);
        titleItem.setValue(this.event != null ? this.event.title : null);
        addItem(titleItem);

        /* Date Range */
        DisplayItem dateRangeItem = new DisplayItem(getString(R.string.KEY_DATE_RANGE),
                Constants.ComponentType.DisplayDefault);
        // The date-range row carries the whole Event as an attribute; renderView reads start and
        // end from it, not from the row's value.
        dateRangeItem.putAttr(getString(R.string.KEY_EVENT), this.event);

        addItem(dateRangeItem);

        /* Available seats */
        if (event.tickets != null && event.tickets.length > 0) {
            // The key "seat" is a plain literal, unlike the resource-string keys of the other
            // rows.
            DisplayItem seatsItem = new DisplayItem("seat", Constants.ComponentType.DisplayDefault);
            seatsItem.putAttr(getString(R.string.KEY_EVENT), this.event);

            // Prepare
            String before;

            // Seat text, for example: available 1 gives "1 " plus MESSAGE_SEAT_LEFT, 5 gives "5 "
            // plus MESSAGE_SEATS_LEFT, and 0 or any negative count gives "Sold out!".
            if (this.event.available > 0) {
                before = this.event.available + " " +
                        (this.event.available == 1 ?
                                getString(R.string.MESSAGE_SEAT_LEFT) :
                                getString(R.string.MESSAGE_SEATS_LEFT));
            } else {
                before = "Sold out!";
            }

            seatsItem.iconLeft = getString(R.string.FA_USER_O);
            seatsItem.description = " ";

            // Set
            seatsItem.setValue(before);

            // Add
            addItem(seatsItem);
        }

        /* Address */
        if (event.venue != null && !event.venue.isEmpty()) {
            // Added only for a non-empty venue. The value is the venue name and the description is
            // the multi-line address joined onto one line, e.g. "12 Main St\nCity" becomes "12
            // Main St, City".
            DisplayItem addressItem = new DisplayItem(getString(R.string.KEY_ADDRESS),
                    Constants.ComponentType.DisplayMapItem);
            addressItem.iconLeft = getString(R.string.FA_MAP_MARKER);
            addressItem.description = this.event != null ?
                    this.event.getAddress(false).getText().replace("\n", ", ") : null;
            addressItem.setValue(this.event != null ? this.event.venue : null);

            // Set
            MapItem mapItem = new MapItem(getString(R.string.KEY_MAP));
            mapItem.address = addressItem.description;
            mapItem.latitude = this.event != null ? this.event.latitude : 0;
            mapItem.longitude = this.event != null ? this.event.longitude : 0;

            // Set
            addressItem.putAttr(getString(R.string.KEY_MAP), this.event != null ? this.event.static_map : null);

            addItem(addressItem);
        }

        /* Ticket items */
        if (event != null && event.tickets != null) {
            // One row per ticket, keyed KEY_TICKET + "_" + ticket id so each ticket gets its own
            // key. onActivityResult later finds a row by such a key and reads the Ticket stored
            // under KEY_TICKET.
            for (int x = 0; x < event.tickets.length; x++) {
                Ticket ticket = event.tickets[x];

                // Add
                DisplayItem displayItem = new DisplayItem(getString(R.string.KEY_TICKET) + "_" + ticket.getId(),
                        Constants.ComponentType.DisplayTicketItem);
                displayItem.iconLeft = getString(R.string.FA_TICKET);

                // Description
                displayItem.description = ticket.subtitle;

                // Set price
                String price = Utilities.formatCurrency(ticket.price);

                // Regular price
                if (ticket.regular_price > 0) {
                    // With a regular price the value becomes a range: price 500 and regular_price
                    // 800 give formatCurrency(500) + " - " + formatCurrency(800). A regular_price
                    // of 0 or less leaves only the single price.
                    price = Utilities.formatCurrency(ticket.price) + " - " +
                            Utilities.formatCurrency(ticket.regular_price);
                }

                // Set
                displayItem.setValue(price);

                // Put ticket
                displayItem.putAttr(getString(R.string.KEY_TICKET), ticket);

                // Add
                addItem(displayItem);
            }
        }

        Log.e("Adapter", adapter.getCount() + "");
    }

    /**
     * Getters and setters
     */
    public void setEvent(Event event) {
        // Only stores the event; the list shows it after the next onLoadData.
        this.event = event;
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);

        // Loading hides the content and starts the shimmer; the other branch shows the content
        // again and hides the loader.
        if (loading) {
            mainContent.setVisibility(View.GONE);
            // Show loader
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        } else {
            mainContent.setVisibility(View.VISIBLE);
            // Hide loader
            pageLoader.setVisibility(View.GONE);
        }
    }

    /**
     * The position indexes straight into items, so list positions must match item indexes. Only
     * the address row reacts, and only when an event is set: it sends the event's coordinates,
     * title, one-line address and a KEY_TYPE flag of false to the map fragment.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Get item
        Object object = items.get(position);

        // Check instance of
        if (! (object instanceof ComponentItem)) {
            // Skips entries that aren't a ComponentItem, so the cast below cannot fail.
            return;
        }

        // Set item
        ComponentItem item = (ComponentItem)object;

        // Map
        if (item != null && item.getKey().equals(getString(R.string.KEY_ADDRESS)) &&
                event != null) {
            HashMap<String, Serializable> data = new HashMap<>();

            // Put data
            data.put(getString(R.string.KEY_KEY), item.getKey());
            data.put(getString(R.string.KEY_LONGITUDE), this.event.longitude);
            data.put(getString(R.string.KEY_LATITUDE), this.event.latitude);
            data.put(getString(R.string.KEY_TITLE), this.event.title);
            data.put(getString(R.string.KEY_TYPE), false);
            data.put(getString(R.string.KEY_ADDRESS),
                    this.event.getAddress().getText().replace("\n", ", "));

            // Navigate
            NavigationManager.navigateFragment(view, R.id.mapFragment, data);
        }
    }

    @Override
    public void onResume() {
        // Every resume ends in the loaded state, showing the content even before any data has been
        // loaded.
        super.onResume();

        // Set loading
        setLoading(false);
    }

    /**
     * Ignores its argument and rebuilds from the event field. It clears items, refills them only
     * when an event is set, notifies the adapter and hides the loader, so with no event the list
     * ends up empty.
     */
    @Override
    public void onLoadData(Object data) {
        // Clear items
        items.clear();

        if (this.event != null) {
            // Initialize items
            this.initializeItems();
        }

        // Notify changes
        adapter.notifyDataSetChanged();

        // Disable loader
        setLoading(false);
    }

    /**
     * On activity result
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a successful result for request code 1092 that names a row key in KEY_KEY;
        // that key is read again after the upload to find the ticket row.
        if (resultCode == Activity.RESULT_OK && requestCode == 1092) {
            if (data.getStringExtra(getString(R.string.KEY_KEY)) != null) {
                String path = data.getStringExtra(getString(R.string.KEY_VALUE));
                // A missing KEY_VALUE becomes an empty string, which matches neither URL check
                // below and is uploaded as is.
                path = path != null ? path : "";

                // Do URL retrieve
                if (URLUtil.isContentUrl(path) || URLUtil.isFileUrl(path)) {
                    path = FileUtils.getPath(Uri.parse(path), getContext());
                }

                // Do upload
                uploadAvatar(path, (user, exception) -> {
                    // Stops on any failure, since uploadAvatar has already shown the error.
                    if (exception != null || user == null) {
                        return;
                    }

                    // Get item
                    DisplayItem seatItem = (DisplayItem)((ComponentsDataAdapter)adapter).
                            getItemByKey(data.getStringExtra(getString(R.string.KEY_KEY)));

                    // Create data
                    HashMap<String, Serializable> seatData = new HashMap<>();
                    // Expects the keyed row to be a ticket row with a Ticket under KEY_TICKET. The
                    // cart form opens for one unit of that ticket, with KEY_ID null, under request
                    // code 1095.
                    seatData.put(getString(R.string.KEY_TICKET_ID),
                            ((Ticket)seatItem.getAttr(getString(R.string.KEY_TICKET))).getId());
                    seatData.put(getString(R.string.KEY_QUANTITY), "1");
                    seatData.put(getString(R.string.KEY_ID), null);

                    // Do push
                    NavigationManager.pushActivity(FormTicketCartActivity.class, seatData, 1095);
                });
            }
        }
    }

    /**
     * Upload avatar
     * @param imagePath
     * @param callback
     */
    protected void uploadAvatar(
            String imagePath,
            ResultInterface callback) {
        // Sends the one image path as a single-element list, tied to the session user's id under
        // the KEY_USER and KEY_USER_ID names. Progress is shown for the whole call and hidden on
        // each outcome before any message.
        ArrayList<String> images = new ArrayList<>();
        images.add(imagePath);

        // Show progress
        UIManager.showProgress();

        HttpClientApi.uploadImage(images, getString(R.string.KEY_USER), getString(R.string.KEY_USER_ID),
                SessionManager.auth().id, (user) -> {
            // After a successful upload the session user is refreshed. The success dialog appears
            // only when the refresh also returns a user, and the callback then gets the upload's
            // result, not the refreshed user.
            SessionManager.updateUser((newUser, error) -> {
                if (newUser != null) {
                    // Hide progress
                    UIManager.hideProgress();

                    // Show success
                    UIManager.showSuccess("Your photo has been updated.", (dialog) -> {
                        // The callback runs from the dialog's handler, so the caller goes on only
                        // after that handler fires.
                        if (callback != null) {
                            callback.onComplete(user, null);
                        }
                    });
                } else {
                    // Hide progress
                    UIManager.hideProgress();

                    // Show error
                    UIManager.showError(error);

                    // A failed refresh is reported like a failed upload: a null user together with
                    // the error.
                    if (callback != null) {
                        callback.onComplete(null, error);
                    }
                }
            });
        }, (error) -> {
            // Upload failure: progress is hidden, the error is shown, and the callback gets a null
            // user with the error.
            UIManager.hideProgress();
            UIManager.showError(error);

            if (callback != null) {
                callback.onComplete(null, error);
            }
        });
    }
}
