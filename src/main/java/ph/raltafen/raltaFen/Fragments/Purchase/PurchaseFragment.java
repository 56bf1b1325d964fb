/*
 * Shows one purchase, fetched by the id in the arguments, as a list drawn by PurchaseDataAdapter.
 * requestData loads the raw JSON, onLoadData parses it into the purchase field, and loadItems
 * turns it into ListItems whose shape depends on the type argument. Type 1 gives a payment preview
 * with guideline texts and a button; any other type gives label/value rows plus an order table.
 * Tapping the button row opens the outlets web page after a location permission check.
 */
package ph.raltafen.raltaFen.Fragments.Purchase;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.Manifest;
import android.os.Bundle;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.Home.WebActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class PurchaseFragment extends BaseListFragment<ListItem, PurchaseDataAdapter> {

    protected String purchaseID;
    protected int type = 0;

    protected Purchase purchase;

    @Override
    public void initialize() {

        // Arguments are read before super.initialize(); with no arguments purchaseID stays null
        // and type 0, and a missing "type" key also reads as 0.
        Bundle args = getArguments();
        if(args != null) {
            this.purchaseID = args.getString("id");
            this.type = args.getInt("type");
        }

        super.initialize();

        // Only the row with id "done", the button added for type 1, reacts to selection.
        adapter.setOnItemSelectedListener((view, index, item) -> {
            if (item.getId().equals("done")) {
                // The web page is pushed from the permission callback, whatever state or error it
                // reports.
                PermissionManager.checkAndRequestPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, (state, error) -> {
                    HashMap<String, Serializable> data = new HashMap<>();
                    data.put("title", "Bayad Center Outlets");
                    // The URL is the host string resource with "/bayad-online-outlets" appended.
                    data.put("url", getString(R.string.host).concat("/bayad-online-outlets"));
                    NavigationManager.pushActivity(WebActivity.class, data);
                });
            }
        });
    }

    @Override
    public void requestData (ResultInterface ri) {
        // Separate success and failure callbacks are folded into the single
        // ri.onComplete(response, error) form the base class expects.
        HttpClientApi.loadPurchase(purchaseID, response -> ri.onComplete(response, null), error -> ri.onComplete(null, error));
    }

    @Override
    public void onLoadData(Object responseData) {

        // Parsed before the base call so that purchase is already set when loadItems reads it.
        purchase = Purchase.initWithJson((String)responseData);

        super.onLoadData(responseData);

        loadItems();

        invalidateOptionsMenu();
    }

    protected void loadItems() {
        // Clearing makes a reload replace the rows rather than append to them.
        adapter.clear();

        List<ListItem> items = new ArrayList<>();

        ListItem item;

        // Type 1 rows in order: preview, guideline header, "done" button, validity header; the
        // preview and the first header share the id "receipt".
        if(type == 1) {

            item = new ListItem();
            item.setId("receipt");
            item.setViewType(PurchaseDataAdapter.LIST_ITEM_BAYAD_PREVIEW);
            item.setAttr("value", purchase);
            items.add(item);

            ListItem receiptDescription = new ListItem<>();
            receiptDescription.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            receiptDescription.setId("receipt");
            receiptDescription.setAttr("description", "\n\nGENERAL GUIDELINES\n\nPay in <b>CASH to Bayad Center Outlets Only.</b>");
            items.add(receiptDescription);

            ListItem receiptButton = new ListItem();
            receiptButton.setViewType(PurchaseDataAdapter.LIST_ITEM_BUTTON);
            receiptButton.setId("done");
            items.add(receiptButton);

            ListItem receiptDescription1 = new ListItem<>();
            receiptDescription1.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            receiptDescription1.setId("receipt1");
            receiptDescription1.setAttr("description", "You will be notified of payment confirmation once paid.\n\n \nYour payment reference number is only valid for one-time use. If you were unable to pay within the specified validity period, then you will have to submit a new request with RaltaFen.");
            items.add(receiptDescription1);
        } else {

            // Other types: four label/value rows, then the order table; the item variable is
            // reused for each new ListItem.
            item = new ListItem();
            item.setId("order_number");
            item.setAttr("label", "Order Number");
            item.setAttr("value", purchase.request_id);
            items.add(item);

            item = new ListItem();
            item.setId( "payment_date");
            item.setAttr("label", "Payment Date");
            // payment_date gets an extra MYSQL_DATE_ONLY_FORMAT argument, while update_time below
            // passes only the output format.
            item.setAttr("value", Utilities.formatDate(purchase.payment_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));
            items.add(item);

            item = new ListItem();
            item.setId( "official_receipt");
            item.setAttr("label", "Official Receipt No.");
            item.setAttr("value", purchase.official_receipt);
            items.add(item);

            item = new ListItem();
            item.setId( "updated_at");
            item.setAttr("label", "Last Modified");
            item.setAttr("value", Utilities.formatDate(purchase.update_time, Constants.SHORT_DATETIME_FORMAT));
            items.add(item);

            item = new ListItem();
            // This row is drawn by PurchaseOrderViewHolder, which reads the Purchase from "value".
            item.setViewType(PurchaseDataAdapter.LIST_ITEM_ORDER);
            item.setId("order");
            item.setAttr("value", purchase);
            items.add(item);
        }


        adapter.addItems(items);
    }

    @Override
    public ListItem newResource(String json) {
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public PurchaseDataAdapter newAdapter() {
        return new PurchaseDataAdapter(getContext());
    }

}
