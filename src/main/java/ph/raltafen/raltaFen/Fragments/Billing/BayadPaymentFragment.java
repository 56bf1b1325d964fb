/*
 * Shows payment instructions after a purchase: a preview of the purchase, guidance text, a button
 * that opens the outlets page, and a closing note. initialize reads the Purchase and payment type
 * from the arguments, runs the base setup and registers this fragment for item clicks. onLoadData
 * fills the list through loadItems. Back presses are handled here: depending on the payment type
 * it may send a broadcast, then brings MainActivity back to the front and closes this screen.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.OnItemSelectedListener;
import com.pelvalin.core.Interfaces.OnBackListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Home.WebActivity;
import ph.raltafen.raltaFen.Fragments.Purchase.Purchase;
import ph.raltafen.raltaFen.Models.Managers.BroadcastManager;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class BayadPaymentFragment extends BaseListFragment<ListItem, BayadPaymentDataAdapter> implements OnItemSelectedListener<ListItem>, OnBackListener {

    /**
     * Purchase from the "response" argument; the preview row carries it as its value.
     */
    protected Purchase purchase;
    /**
     * Payment type from the "type" argument; onBackPress branches on it.
     */
    protected Constants.PaymentType type;


    @Override
    public void initialize() {
        // Get Arguments
        Bundle args = getArguments();
        // args is used with no null check, so this fragment must be created with arguments holding
        // "response" and "type".
        purchase = (Purchase) args.get("response");
        type = (Constants.PaymentType) args.get("type");

        super.initialize();
        adapter.setOnItemSelectedListener(this);
    }


    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        loadItems();
        invalidateOptionsMenu();
    }


    protected void loadItems() {
        // Clearing first keeps a reload from appending a second copy of the rows.
        adapter.clear();

        List<ListItem> items = new ArrayList<>();
        ListItem item;


        item = new ListItem();
        item.setId("receipt");
        // This row carries the Purchase itself as its value, which BayadPreviewViewHolder reads
        // when it binds.
        item.setAttr("value", purchase);
        items.add(item);

        // Overview text
        item = new ListItem();
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setId("receipt");
        item.setAttr("value", "TO ACCESS THIS PAYMENT REFERENCE RECORD, GO TO YOUR DASHBOARD > PAYMENTS > TO PAY");
        item.setAttr("description", "\n\nGENERAL GUIDELINES\n\nPay in <b>CASH to Bayad Center Outlets Only.</b>");
        items.add(item);

        item = new ListItem();
        item.setViewType(BayadPaymentDataAdapter.LIST_ITEM_BUTTON);
        // onItemSelected matches the "done" id to open the outlets page.
        item.setId("done");
        items.add(item);

        item = new ListItem();
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setId("receipt1");
        item.setAttr("description", "You will be notified of payment confirmation once paid.\n\n" +
                " \n" +
                "Your payment reference number is only valid for one-time use. If you were unable to pay within the specified validity period, then you will have to submit a new request with RaltaFen.");
        items.add(item);


        adapter.addItems(items);
    }


    @Override
    public ListItem newResource(String JSON) {
        return (ListItem) ListItem.initWithJson(JSON, ListItem.class);
    }


    @Override
    public BayadPaymentDataAdapter newAdapter() {
        return new BayadPaymentDataAdapter(getContext());
    }

    @Override
    public void onItemSelected(View view, int position, ListItem value) {
        if (value.getId().equals("done")) {
            // The callback reads neither the permission nor the status; it pushes a WebActivity
            // with a title and the outlets path under the host resource.
            PermissionManager.checkAndRequestPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, (permission, status) -> {
                HashMap<String, Serializable> data = new HashMap<>();
                data.put("title", "Bayad Center Outlets");
                data.put("url", getString(R.string.host) + "/bayad-online-outlets");

                NavigationManager.pushActivity(WebActivity.class, data);
            });
        }
    }


    @Override
    public boolean onBackPress() {

        // Returns true for every type; types not listed below do nothing else.
        switch (type) {
            case Membership:
                // Navigation waits until the user refresh finishes; its result and error are not
                // read before "annual-dues-paid" is broadcast.
                SessionManager.updateUser((result, error) -> {
                    BroadcastManager.sendBroadcast(getContext(), "annual-dues-paid");

                    Intent broadcastIntent = new Intent(getContext(), MainActivity.class);
                    broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ((AppCompatActivity) getContext()).startActivityForResult(broadcastIntent, Activity.RESULT_OK);
                    NavigationManager.popActivity();
                });

                break;
            case Tickets:
            case UserRequest:
            case IBPID:
                // Tickets send no broadcast, while UserRequest and IBPID each send their own
                // event, before all three bring MainActivity back.
                if (type == Constants.PaymentType.UserRequest)
                    BroadcastManager.sendBroadcast(getContext(), "certificate-changed");

                else if (type == Constants.PaymentType.IBPID)
                    BroadcastManager.sendBroadcast(getContext(), "ibp-id");

                Intent broadcastIntent = new Intent(getContext(), MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity and
                // finishes the activities above it, instead of creating a new one.
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ((AppCompatActivity) getContext()).startActivityForResult(broadcastIntent, Activity.RESULT_OK, new Bundle());
                NavigationManager.popActivity();
                break;
        }

        return true;
    }

}
