/*
 * Builds a ticket cart form with five read-only rows and one required quantity input, fills them
 * from a Ticket passed to initializeData, and submits the form as an order. The action type read
 * from the layout attributes at inflation decides whether submit creates a new order or updates
 * the ticket's existing order. Both paths show progress, send the request through HttpClientApi,
 * and pass either the response string or the VolleyError to the caller's ResultInterface.
 * initializeData has to run before submit, because both submit paths read the stored model.
 */
package ph.raltafen.raltaFen.Views.Fragments.Forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.Ticket;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormTicketCartFragment extends FormFragment {

    /**
     * Chosen from the layout attribute in onInflate and read by onSubmit to pick the create or
     * update path.
     */
    protected Constants.ActionType actionType;
    /**
     * Holds the record last passed to initializeData; onSubmitCreate sends its id as the ticket
     * id, and onSubmitUpdate casts it to Ticket to get order_id.
     */
    protected Model model;

    /**
     * Adds the rows in display order: event title, ticket type, quantity, price, inclusions,
     * terms. Only quantity is a required FormItem; the DisplayItems show the not-specified
     * placeholder until initializeData fills them, and initializeData finds each row again through
     * the same resource key.
     */
    @Override
    protected void initializeItems() {

        DisplayItem title = new DisplayItem(
                getString(R.string.KEY_TITLE),
                Constants.ComponentType.DisplayDefault);

        title.label = getString(R.string.TITLE_EVENT);
        title.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);

        items.add(title);

        DisplayItem type = new DisplayItem(
                getString(R.string.KEY_TYPE),
                Constants.ComponentType.DisplayDefault);

        type.label = getString(R.string.TITLE_TICKET_TYPE);
        type.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);

        items.add(type);

        FormItem quantity = new FormItem(
                getString(R.string.KEY_QUANTITY),
                Constants.ComponentType.FormInputIncrement);

        quantity.label = getString(R.string.TITLE_QUANTITY);
        quantity.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        quantity.validations.put(Constants.Validation.Required, true);

        items.add(quantity);

        DisplayItem price = new DisplayItem(
                getString(R.string.KEY_PRICE),
                Constants.ComponentType.DisplayDefault);

        price.label = getString(R.string.TITLE_PRICE);
        price.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);

        items.add(price);

        DisplayItem inclusions = new DisplayItem(
                getString(R.string.KEY_INCLUSIONS),
                Constants.ComponentType.DisplayDefault);

        inclusions.label = getString(R.string.TITLE_INCLUSIONS);
        inclusions.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);

        items.add(inclusions);

        DisplayItem terms = new DisplayItem(
                getString(R.string.KEY_TERMS_CONDITIONS),
                Constants.ComponentType.DisplayDefault);

        terms.label = getString(R.string.TITLE_TERMS_CONDITIONS);
        terms.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);

        items.add(terms);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {

        super.onInflate(context, attrs, savedInstanceState);

        // The TypedArray is recycled once the action type is read, as the Android API requires.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormInput);

        // index 2 of the FormInput styleable holds the action type
        actionType = Constants.getActionTypeFromString(a.getString(2));

        a.recycle();
    }

    @Override
    public void onSubmit(ResultInterface onComplete) {

        // A type other than Create or Update matches no case, so nothing is sent and onComplete is
        // not called.
        switch (actionType) {
            case Create:
                onSubmitCreate(onComplete);
                break;
            case Update:
                onSubmitUpdate(onComplete);
                break;
        }
    }

    /**
     * A null tag clears every display row and resets quantity to "1". A Ticket fills the rows,
     * formats the price as currency, and bounds quantity between 1 and ticket.available, both as
     * validations and as view attributes. Any other Model is stored in model without touching the
     * rows, and the tag is always passed on to the base initializeData.
     */
    @Override
    public <M extends Model> M initializeData(M tag) {

        DisplayItem title = (DisplayItem) getItemByKey(getString(R.string.KEY_TITLE));
        DisplayItem type = (DisplayItem) getItemByKey(getString(R.string.KEY_TYPE));
        DisplayItem price = (DisplayItem) getItemByKey(getString(R.string.KEY_PRICE));
        DisplayItem inclusions = (DisplayItem) getItemByKey(getString(R.string.KEY_INCLUSIONS));
        DisplayItem terms = (DisplayItem) getItemByKey(getString(R.string.KEY_TERMS_CONDITIONS));

        model = tag;

        if (tag == null) {

            title.setValue(null);
            type.setValue(null);
            inclusions.setValue(null);
            terms.setValue(null);
            price.setValue(null);

            setValue(getString(R.string.KEY_QUANTITY), "1", true);

        } else if (tag instanceof Ticket) {

            Ticket ticket = (Ticket) tag;

            title.setValue(ticket.event_title);
            type.setValue(ticket.title);
            inclusions.setValue(ticket.description);
            terms.setValue(ticket.terms);
            price.setValue(Utilities.formatCurrency(ticket.price));

            FormItem quantity = (FormItem) getItemByKey(getString(R.string.KEY_QUANTITY));

            quantity.validations.put(Constants.Validation.MaxFloat, ticket.available);
            quantity.validations.put(Constants.Validation.MinFloat, 1);

            quantity.putAttr(getString(R.string.KEY_MAX), ticket.available);
            quantity.putAttr(getString(R.string.KEY_MIN), 1);

            // Refreshes the list so the quantity row is rebound with the new min and max
            // attributes before its value is set.
            adapter.notifyDataSetChanged();

            // An order_quantity above zero is kept and anything else falls back to 1; for example,
            // 3 gives "3" and 0 gives "1".
            setValue(getString(R.string.KEY_QUANTITY), String.valueOf(ticket.order_quantity > 0 ? ticket.order_quantity : 1), true);
        }

        return super.initializeData(tag);
    }

    /**
     * Adds the session user's id and model.id to the map from getValues, then posts it with
     * createOrder.
     */
    public void onSubmitCreate(final ResultInterface onComplete) {

        Map<String, Object> values = getValues();

        User user = SessionManager.auth();

        values.put(getString(R.string.KEY_USER_ID), user.id);
        values.put(getString(R.string.KEY_TICKET_ID), model.id);

        UIManager.showProgress();

        HttpClientApi.createOrder(values, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                UIManager.hideProgress();

                // The callback is optional; when it is null, the result only reaches the user
                // through UIManager.
                if (onComplete != null)
                    onComplete.onComplete(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                UIManager.showError(error);

                if (onComplete != null)
                    onComplete.onComplete(null, error);
            }
        });
    }

    /**
     * Sends the form values as they are to updateOrder, keyed by the Ticket's order_id. Unlike
     * create, it adds no user id or ticket id, and it needs model to be a Ticket.
     */
    public void onSubmitUpdate(final ResultInterface onComplete) {

        Map<String, Object> values = getValues();
        Ticket ticket = (Ticket) model;

        UIManager.showProgress();

        HttpClientApi.updateOrder(ticket.order_id, values, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                UIManager.hideProgress();

                if (onComplete != null)
                    onComplete.onComplete(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                UIManager.showError(error);

                if (onComplete != null)
                    onComplete.onComplete(null, error);
            }
        });
    }

}
