/*
 * Shows one event ticket as a form and lets the user either buy it as a new order or change the
 * quantity of a ticket already in the shopping cart, with the cart argument choosing the path.
 * initialize reads the screen arguments. loadData refreshes the session user and then fetches the
 * ticket through requestData. onLoadData parses the ticket, rebuilds the rows in loadItems and
 * refreshes the menu, whose Buy/Update item starts submit. validate, preSubmit, requestSubmit and
 * postSubmit shape that submission, and onActivityResult reloads the ticket or uploads a photo
 * when the screens opened with request codes 1097, 1098 and 1101 return.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.URLUtil;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.pelvalin.core.Services.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormCameraActivity;
import ph.raltafen.raltaFen.Controllers.Order.OrdersActivity;
import ph.raltafen.raltaFen.Controllers.Services.AnnualDueFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class EventTicketFormFragment
        extends BaseFormListFragment<ListItem, EventTicketFormDataAdapter> {

    /**
     * Order id from the "id" argument; onLoadData copies it into ticket.order_id, which
     * updateOrder uses in cart mode.
     */
    protected String orderID = null;
    protected String ticketID = null;
    protected EventTicket ticket = null;
    /**
     * True when editing a cart entry; it selects the cart endpoints for loading and updateOrder
     * instead of createOrder for submitting.
     */
    protected boolean cart = false;
    /**
     * Starts from the "quantity" argument and is overwritten in postSubmit with the submitted
     * quantity, so a reload shows what was last sent.
     */
    protected int quantity = 1;

    /**
     * On initialize
     */
    public void initialize() {
        setHasOptionsMenu(true);

        Bundle arguments = getArguments();

        // Each argument falls back to its default when the bundle is null.
        this.orderID = (arguments != null ? arguments.getString("id", null) : null);
        this.ticketID = (arguments != null ? arguments.getString("ticket_id", null) : null);
        this.cart = (arguments != null && arguments.getBoolean("cart", false));
        // Quantity arrives as a string, for example "3" becomes 3; a non-numeric string makes
        // Integer.valueOf throw NumberFormatException.
        this.quantity = (arguments != null ?
                            Integer.valueOf(arguments.getString("quantity", "1"))
                            :
                            1);

        super.initialize();

        applyBack();
    }

    /**
     * Request Data
     *
     * @param callback ResultInterface
     */
    public void requestData(ResultInterface callback) {
        // Turns the API's separate success and error callbacks into one ResultInterface call, with
        // the unused side passed as null.
        if(cart) {
            HttpClientApi.loadShoppingCartTicket(ticketID, resp -> {
                callback.onComplete(resp, null);
            }, error -> {
                callback.onComplete(null, error);
            });
        }
        else {
            HttpClientApi.loadTicket(ticketID, resp -> {
                callback.onComplete(resp, null);
            }, error -> {
                callback.onComplete(null, error);
            });
        }
    }

    /**
     * Load data
     */
    @Override
    public void loadData(boolean reload, ResultInterface callback) {
        // The user refresh's own error is ignored, so the ticket is always requested once it
        // completes.
        resetData();

        setLoading(reload);

        SessionManager.updateUser((user,error) ->
                requestData((data,e) -> {
                    if(e == null) {
                        callback.onComplete(data, e);
                    }
                    else {
                        // On a load failure the callback is never called; the error dialog closes
                        // the whole activity when dismissed.
                        UIManager.showError(e, dialog ->
                           NavigationManager.popActivity());
                    }
                })
        );
    }

    /**
     * Validate
     *
     * @param callback ResultInterface
     */
    public void validate(ResultInterface callback) {
        // Looked up before super.validate so the lambda can capture it.
        EventTicketRequirement photoRequirement = (
                ticket != null && ticket.getRequirement(EventTicketRequirement.PROFILE_PICTURE) != null ?
                        ticket.getRequirement(EventTicketRequirement.PROFILE_PICTURE)
                        : null
        );

        super.validate((data,e) -> {
            // When base validation passes but the profile-picture requirement fails, the photo
            // prompt is shown and the callback is never called, which stops the submit here;
            // uploadPhoto resubmits later.
            if((boolean)data && photoRequirement != null && !photoRequirement.passed) {
                showProfileConfirm();
            }
            else {
                callback.onComplete(data,e);
            }
        });
    }

    /**
     * Pre submit
     *
     * @return HashMap
     */
    @Override
    public HashMap<String,Object> preSubmit() {
        HashMap<String,Object> parameters = super.preSubmit();

        // New orders carry the ticket and current user ids. Cart updates send only the base form
        // values, and the order is chosen by ticket.order_id in requestSubmit.
        if(!cart) {
            parameters.put("ticket_id",ticketID);
            parameters.put("user_id",SessionManager.auth().getId());
        }

        return parameters;
    }

    /**
     * Request Submit
     *
     * @param parameters HashMap
     * @param callback ResultInterface
     */
    @Override
    public void requestSubmit(HashMap<String,Object> parameters, ResultInterface callback) {
        if(!cart) {
            HttpClientApi.createOrder(parameters, response ->
                            callback.onComplete(response,null),
                        error ->
                            callback.onComplete(null,error));
        }
        else {
            // Relies on ticket being loaded, which the menu enforces by keeping the button
            // disabled while ticket is null.
            HttpClientApi.updateOrder(ticket.order_id, parameters, response ->
                            callback.onComplete(response,null),
                    error ->
                            callback.onComplete(null,error));
        }
    }

    /**
     * On Create Options Menu
     *
     * @param menu Menu
     * @param inflater MenuInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The button is enabled only when not loading, a ticket is loaded, and the membership-dues
        // and max-count requirements are each absent or passed. A failed profile-picture
        // requirement does not disable it; validate handles that case.
        EventTicketRequirement membershipRequirement = (this.ticket != null ? this.ticket.getRequirement(EventTicketRequirement.MEMBERSHIP_DUES) : null);
        EventTicketRequirement countRequirement = (this.ticket != null ? this.ticket.getRequirement(EventTicketRequirement.MAX_COUNT) : null);

        // Buy button
        menu.add(0,
                0,
                0,
                getString(cart
                            ?
                                R.string.TITLE_UPDATE
                            :
                                R.string.TITLE_BUY))
            .setEnabled(!loading &&
                        this.ticket != null &&
                        (membershipRequirement == null ?
                            true
                            :
                            membershipRequirement.passed) &&
                        (countRequirement == null ?
                            true
                            :
                            countRequirement.passed))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * On options item selected
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 0 is the Buy/Update item added in onCreateOptionsMenu; the event is still passed
        // on to super.
        if(item.getItemId() == 0) {
            submit();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On load data
     *
     * @param response Object
     */
    @Override
    public void onLoadData(Object response) {
        super.onLoadData(response);

        // The response is taken to be a JSON string. Quantity and order id come from fragment
        // state, not from the server.
        ticket = EventTicket.initWithJson((String)response);
        ticket.order_quantity = this.quantity;
        ticket.order_id = this.orderID;

        loadItems();

        // Rebuilds the menu so the button's enabled state reflects the newly loaded requirements.
        invalidateOptionsMenu();

        EventTicketRequirement membershipDuesRequirement = ticket.getRequirement(EventTicketRequirement.MEMBERSHIP_DUES);

        // A failed membership-dues check opens the annual dues form after the error is dismissed;
        // an OK result with code 1101 reloads the ticket.
        if(membershipDuesRequirement != null && !membershipDuesRequirement.passed) {
            UIManager.showError(membershipDuesRequirement.message, dialog -> {
                NavigationManager.presentActivity(AnnualDueFormActivity.class, null, 1101);
            });
        }

        EventTicketRequirement maxCountRequirement = ticket.getRequirement(EventTicketRequirement.MAX_COUNT);

        // The max-count error is shown only when the membership-dues requirement has not failed,
        // so at most one error dialog appears per load.
        if(maxCountRequirement != null && !maxCountRequirement.passed && (membershipDuesRequirement == null || membershipDuesRequirement.passed)) {
            UIManager.showError(maxCountRequirement.message);
        }
    }

    /**
     * Post submit
     *
     * @param response Object
     */
    @Override
    public void postSubmit(Object response) {
        super.postSubmit(response);

        // Reads the quantity back from a fresh preSubmit() because the form may hold it as a
        // String or an Integer, for example "2" or 2.
        Object quantity = preSubmit().get("quantity");

        if(quantity != null) {
            if (quantity instanceof String) {
                this.quantity = Integer.valueOf((String) quantity);
            } else {
                this.quantity = (Integer) quantity;
            }
        }

        // A cart update only confirms and reloads. A new order offers two choices: "Buy More"
        // reloads, and Checkout opens the orders screen with code 1098, whose return reloads in
        // onActivityResult. Dismissing the dialog also reloads.
        if(cart) {
            UIManager.showSuccess("Shopping cart updated.", dialog -> loadData());
        }
        else {
            HashMap<String,HashMap<Constants.AlertDialogButtonType,DialogInterface.OnClickListener>> listeners = new HashMap<>();

            // Buy more callback
            HashMap<Constants.AlertDialogButtonType,DialogInterface.OnClickListener> buyMoreListener = new HashMap<>();
            buyMoreListener.put(Constants.AlertDialogButtonType.Negative, (dialog,button) -> loadData());
            listeners.put(getString(R.string.TITLE_BUY) + " More", buyMoreListener);

            // Checkout callback
            HashMap<Constants.AlertDialogButtonType,DialogInterface.OnClickListener> checkoutListener = new HashMap<>();
            checkoutListener.put(Constants.AlertDialogButtonType.Positive, (dialog,button) -> {
                NavigationManager.pushActivity(OrdersActivity.class, new HashMap<String,Serializable>(), 1098);
            });
            listeners.put(getString(R.string.TITLE_CHECKOUT), checkoutListener);

            // Message
            UIManager.showMessage(
                    getString(R.string.MESSAGE_ADDED_TO_CART_QUESTION),
                    getString(R.string.MESSAGE_ADDED_TO_CART),
                    null,
                    listeners,
                    dialog -> loadData());
        }
    }

    /**
     * Load items
     */
    protected void loadItems() {
        // Rebuilds six rows: event title, ticket type, quantity, price, inclusions and terms. Only
        // quantity is an editable increment input, and the other rows show the placeholder when
        // their value is null.
        adapter.clear();

        EventTicketRequirement membershipRequirement = (this.ticket != null ? this.ticket.getRequirement(EventTicketRequirement.MEMBERSHIP_DUES) : null);
        EventTicketRequirement countRequirement = (this.ticket != null ? this.ticket.getRequirement(EventTicketRequirement.MAX_COUNT) : null);

        List<ListItem> data = new ArrayList<>();

        HashMap<Constants.Validation,Object> value = new HashMap<>();

        // Title
        ListItem item = new ListItem();

        item.setId("title");
        item.setAttr("label",getString(R.string.TITLE_EVENT));
        item.setAttr("placeholder",getString(R.string.MESSAGE_NOT_SPECIFIED));
        item.setAttr("value",ticket != null ? ticket.event_title : null);

        data.add(item);

        // Ticket
        item = new ListItem();

        item.setId("type");
        item.setAttr("label",getString(R.string.TITLE_TICKET_TYPE));
        item.setAttr("placeholder",getString(R.string.MESSAGE_NOT_SPECIFIED));
        item.setAttr("value",ticket != null ? ticket.title : null);

        data.add(item);

        // Quantity
        item = new ListItem();

        item.setId("quantity");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_INCREMENT);
        item.setAttr("label","Quantity");
        item.setAttr("placeholder",getString(R.string.MESSAGE_NOT_SPECIFIED));
        item.setAttr("value",quantity);
        item.setAttr("min",1);
        item.setAttr("description",ticket != null ? "Ticket limit: " + Utilities.formatShortNumber(ticket.max_purchase_quantity,null) : null);
        // ticket is dereferenced without a null check here. In this class loadItems is called only
        // from onLoadData after ticket is assigned. A negative purchase limit is clamped to 0.
        item.setAttr("max", Math.max(ticket.max_purchase_quantity, 0));
        // Uses the same enabling rule as the Buy/Update menu item.
        item.setAttr("enabled", !loading && ticket != null && (membershipRequirement == null ? true : membershipRequirement.passed) && (countRequirement == null ? true : countRequirement.passed));

        value = new HashMap<>();
        // The validation rules mirror min and max. For example, a max_purchase_quantity of 5
        // allows 1 to 5, while -1 gives a max of 0 below the min of 1, so no quantity passes.
        value.put(Constants.Validation.MaxFloat, Math.max(ticket.max_purchase_quantity, 0));
        value.put(Constants.Validation.MinFloat, 1);

        item.setAttr("rules", value);

        data.add(item);

        // Price
        item = new ListItem();

        item.setId("price");
        item.setAttr("label", getString(R.string.TITLE_PRICE));
        item.setAttr("placeholder", getString(R.string.MESSAGE_NOT_SPECIFIED));
        item.setAttr("value", ticket != null ? Utilities.formatCurrency(ticket.price) : null);

        data.add(item);

        // Inclusions
        item = new ListItem();

        item.setId("inclusions");
        item.setAttr("label", getString(R.string.TITLE_INCLUSIONS));
        item.setAttr("placeholder",getString(R.string.MESSAGE_NOT_SPECIFIED));
        item.setAttr("value",ticket != null ? ticket.description : null);

        data.add(item);

        // Terms
        item = new ListItem();

        item.setId("terms");
        item.setAttr("label", getString(R.string.TITLE_TERMS_CONDITIONS));
        item.setAttr("placeholder",getString(R.string.MESSAGE_NOT_SPECIFIED));
        item.setAttr("value",ticket != null ? ticket.terms : null);

        data.add(item);

        adapter.addItems(data);

        adapter.notifyDataSetChanged();
    }

    /**
     * Show profile confirm
     */
    protected void showProfileConfirm() {
        // Offers three buttons. Dismiss does nothing. Photo Library and Camera both open
        // FormCameraActivity for the "photo" key, with request code 2 or 1 in the parameters and
        // 1097 for the result.
        EventTicketRequirement photoRequirement = ticket.getRequirement(EventTicketRequirement.PROFILE_PICTURE);
        HashMap<String,HashMap<Constants.AlertDialogButtonType,DialogInterface.OnClickListener>> buttons = new HashMap<>();

        HashMap<Constants.AlertDialogButtonType,DialogInterface.OnClickListener> dismissListener = new HashMap<>();
        dismissListener.put(Constants.AlertDialogButtonType.Neutral, (dialog, button) -> {});
        buttons.put("Dismiss", dismissListener);

        HashMap<Constants.AlertDialogButtonType,DialogInterface.OnClickListener> photoLibraryListener = new HashMap<>();
        photoLibraryListener.put(Constants.AlertDialogButtonType.Negative, (dialog, button) -> {
            HashMap<String,Serializable> parameters = new HashMap<>();

            parameters.put(getContext().getString(R.string.KEY_KEY),"photo");
            parameters.put(getContext().getString(R.string.KEY_REQUEST_CODE),2);

            NavigationManager.pushActivity(
                    FormCameraActivity.class,
                    parameters,
                    1097);
        });
        buttons.put("Photo Library", photoLibraryListener);

        HashMap<Constants.AlertDialogButtonType,DialogInterface.OnClickListener> takePhotoListener = new HashMap<>();
        takePhotoListener.put(Constants.AlertDialogButtonType.Positive, (dialog, button) -> {
            HashMap<String,Serializable> parameters = new HashMap<>();

            parameters.put(getContext().getString(R.string.KEY_KEY),"photo");
            parameters.put(getContext().getString(R.string.KEY_REQUEST_CODE),1);

            NavigationManager.pushActivity(
                    FormCameraActivity.class,
                    parameters,
                    1097);
        });
        buttons.put("Camera", takePhotoListener);

        UIManager.showMessage(
                photoRequirement.message,
                "Attention",
                null,
                buttons,
                null);
    }

    /**
     * On activity result
     *
     * @param request int
     * @param result int
     * @param data Intent
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);

        // Codes 1097 and 1101 are handled only on RESULT_OK, while 1098 reloads whatever the
        // result.
        if(result == Activity.RESULT_OK) {
            switch (request) {
                case 1097: {
                    // The returned key is read but not used.
                    data.getStringExtra(getString(R.string.KEY_KEY));
                    String photoUri = data.getStringExtra(getString(R.string.KEY_VALUE));

                    if (photoUri == null) {
                        photoUri = "";
                    }
                    else if (URLUtil.isContentUrl(photoUri) || URLUtil.isFileUrl(photoUri)) {
                        photoUri = FileUtils.getPath(Uri.parse(
                                photoUri), this.getContext());
                    }

                    uploadPhoto(photoUri);
                }
                    break;

                case 1101: {
                    loadData();
                }
                    break;
            }
        }

        if(request == 1098) {
            loadData();
        }
    }

    /**
     * Upload photo
     *
     * @param uri String
     */
    protected void uploadPhoto(String uri) {
        // Uploads the image under the current user id. On success it resubmits with
        // requestSubmit(preSubmit()), skipping validate so the photo prompt does not reappear,
        // then shows a confirmation and runs postSubmit.
        UIManager.showProgress();

        ArrayList<String> attachments = new ArrayList<>();

        attachments.add(uri);

        HttpClientApi.uploadImage(
                attachments,
                getString(R.string.KEY_USER),
                getString(R.string.KEY_USER_ID),
                SessionManager.auth().id,
                response ->
                    requestSubmit(preSubmit(), (r, e) -> {
                            if(e != null) {
                                onError(e);
                            }
                            else {
                                UIManager.showSuccess(
                                        "Your photo has been updated.",
                                        dialog -> postSubmit(r));
                            }
                        })
            , error -> UIManager.showError(error));
    }

    /**
     * New resource
     *
     * @param data String
     * @return ListItem
     */
    public ListItem newResource(String data) {
        // Builds each row resource from JSON as a plain ListItem.
        return (ListItem) ListItem.initWithJson(data, ListItem.class);
    }

    /**
     * New adapter
     *
     * @return EventTicketFormDataAdapter
     */
    public EventTicketFormDataAdapter newAdapter() {
        return new EventTicketFormDataAdapter(getContext());
    }
}
