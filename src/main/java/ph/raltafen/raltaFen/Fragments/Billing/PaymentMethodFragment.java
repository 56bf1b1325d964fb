/*
 * Lists the payment methods the signed-in user may use and passes the chosen one on to the payment
 * summary. requestData() refreshes the user through SessionManager, and onLoadData() then builds
 * one row per enabled payment flag on that user. Tapping a row reaches onItemSelected(), which
 * calls showSummary(). That method reads the caller's "type" argument, builds the request params,
 * writes them and the chosen payment code into the fragment's own arguments, and navigates with
 * that bundle.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.OnItemSelectedListener;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class PaymentMethodFragment extends BaseListFragment<ListItem,PaymentMethodDataAdapter> implements OnItemSelectedListener<ListItem> {

    /**
     * Arguments captured in initialize(); showSummary() reads the payment type, the user request
     * id and the membership items from it.
     */
    Bundle bundle;

    /**
     * super.initialize() runs first so the adapter and the empty view exist before they are used
     * here.
     */
    @Override
    public void initialize() {
        bundle = getArguments();

        super.initialize();

        applyClose();

        adapter.setOnItemSelectedListener(this);

        ((ImageView)listEmpty.findViewById(R.id.emptyImage)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_certs));
        ((TextView)listEmpty.findViewById(R.id.emptyText)).setText("No payment method available");
    }

    /**
     * Success is reported as an empty string because the rows come from the refreshed session
     * user, not from the response; a null user completes with the error.
     */
    @Override
    public void requestData(ResultInterface resultInterface) {
        SessionManager.updateUser((o, e) -> {
            if( o != null )
                resultInterface.onComplete("", null);
            else
                resultInterface.onComplete(null, e);

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        applyClose();
    }

    @Override
    public void onLoadData(Object response) {
        super.onLoadData(response);
        loadItems();
    }

    /**
     * Row order is Bayad, Paynamics, Maya, and each row's "type" becomes the payment code sent
     * onward. Example: a user with only maya_payment gets the header plus a Maya row with type 2.
     * With no flag set, the list stays empty and no header is added.
     */
    public void loadItems(){

        adapter.clear();
        User user = SessionManager.auth();
        List<ListItem> items = new ArrayList<>();
        ListItem item = new ListItem();

        if( user.bayad_online_payment || user.paynamics_payment || user.maya_payment ){
            item.setId("header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            item.setAttr("value","Select your preferred payment method");
            items.add(item);
        }

        if( user.bayad_online_payment ){
            item = new ListItem();
            item.setId("bayad_online");
            item.setAttr("type", 1);
            item.setAttr("logo", R.drawable.bayad_logo);
            item.setAttr("description","You will be given a Payment Reference Number that you can use to pay at Bayad Centers or outlets within 24 hours." +
                    "\n\nPLEASE NOTE: NOT ALL BAYAD CENTERS ARE ACCEPTING IBP YET. Before choosing this option, go to More and check the available Bayad Centers near you.");
            items.add(item);
        }

        if( user.paynamics_payment ){
            item = new ListItem();
            item.setId("paynamics");
            item.setAttr("type", 0);
            item.setAttr("description",
                    "You will be redirected to Paynamics upon checkout. Choose from any of the available payment options like Credit/Debit, E-wallets, and more.");
            item.setAttr("logo", R.drawable.paynamics_logo);
            items.add(item);
        }

        if( user.maya_payment ){
            item = new ListItem();
            item.setId("maya");
            item.setAttr("type", 2);
            item.setAttr("description",
                    "You will be redirected to Maya upon checkout. Choose from any of the available payment options like Credit/Debit, E-wallets, and more.");
            item.setAttr("logo", R.drawable.maya_logo);
            items.add(item);
        }

        adapter.addItems(items);

        invalidateOptionsMenu();
    }

    @Override
    public ListItem newResource(String json) {
        return ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public PaymentMethodDataAdapter newAdapter() {
        return new PaymentMethodDataAdapter(getContext());
    }

    @Override
    public void onItemSelected(View view, int position, ListItem item) {

        // The row's "type" attribute is the payment code passed on; rows without it, such as the
        // header, are not meant to be selected.
        showSummary((int)item.getAttr("type"), view);
    }

    /**
     * IBPID and UserRequest both map to "user-request" and carry the request id. Tickets maps to
     * "tickets". Membership passes the items as Gson JSON run through Utilities.btoa, with
     * advance_payment set to 1. Any other type adds only user_id, type and payment.
     */
    public void showSummary(int payment, View view){

        HashMap<String, Serializable> params = new HashMap<>();

        params.put("user_id", SessionManager.auth().getId());

        switch ( (Constants.PaymentType)bundle.get("type")){
            case IBPID:
            case UserRequest:
                params.put("payment_type","user-request");
                params.put("user_request_id", bundle.getString("user_request_id"));
                break;

            case Tickets:
                params.put("payment_type","tickets");
                break;

            case Membership:

                params.put(getString(R.string.KEY_ITEMS), Utilities.btoa(new Gson().toJson(bundle.get(getString(R.string.KEY_ITEMS)))));
                params.put("advance_payment", 1);
                params.put("payment_type","membership");
                break;
        }

        params.put("type", (Serializable)bundle.get("type"));
        params.put("payment", payment);

        // The fragment's own arguments are reused as the navigation bundle, so the "payment" and
        // "params" values written here also remain in this fragment's arguments.
        Bundle b = getArguments();
        b.putInt("payment", payment);
        b.putSerializable("params", params);

        NavigationManager.navigateFragmentBundle(view, R.id.paymentMethodSummaryFragment, b);
    }
}
