/*
 * Shows one purchase as a list of display components. The view inflates a layout with a shimmer
 * placeholder, onViewCreated starts loadData, requestData fetches the purchase by id, and
 * onLoadData parses it with the Models Purchase class and calls render. render rebuilds the shared
 * items list (order number, payment date, official receipt, creation date and a purchase table)
 * and then notifies the adapter. setLoading swaps the main content and the shimmer placeholder
 * while a request runs.
 */
package ph.raltafen.raltaFen.Fragments.Purchase;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvalin.core.Interfaces.ResultInterface;
import com.facebook.shimmer.ShimmerFrameLayout;

import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class PurchaseFragmentss extends ComponentsFragment {

    protected String purchaseId;
    /**
     * Fully qualified because this package holds a different Purchase class that the simple name
     * would resolve to.
     */
    protected ph.raltafen.raltaFen.Models.Purchase purchase;

    View mainContent;
    ShimmerFrameLayout pageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        convertView = inflater.inflate(R.layout.fragment_display_list_2, container, false);

        // initialize() runs before pageLoader and mainContent are looked up, so both are still
        // null during it.
        initialize();

        pageLoader = convertView.findViewById(R.id.pagePlaceholder);

        mainContent = convertView.findViewById(R.id.mainContent);

        return convertView;
    }

    @Override
    public void initialize() {
        super.initialize();

        Bundle args = getArguments();

        // Falls back to "0" when there are no arguments or no id entry.
        purchaseId = args != null ? args.getString(getString(R.string.KEY_ID), "0") : "0";
    }

    @Override
    protected void initializeItems() {
        // Starts with no items; rows appear only once render has a purchase.
        items.clear();
    }

    protected void render() {
        items.clear();

        // With no purchase the list is just left cleared.
        if(purchase == null) {
            return;
        }

        DisplayItem purchaseData = new DisplayItem(getString(R.string.KEY_NAME), Constants.ComponentType.DisplayDefault);
        purchaseData.setValue(purchase.request_id);
        purchaseData.label = getString(R.string.TITLE_ORDER_NUMBER);
        addItem(purchaseData);

        String date = Utilities.formatDate(purchase.payment_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT);

        purchaseData = new DisplayItem("payment_date", Constants.ComponentType.DisplayDefault);
        // A null result from formatDate shows "N/A", and the placeholder carries the same text.
        purchaseData.setValue(date != null ? date : "N/A");
        purchaseData.label = "Purchase Date";
        purchaseData.placeholder = "N/A";
        addItem(purchaseData);

        purchaseData = new DisplayItem("official_receipt", Constants.ComponentType.DisplayDefault);
        // Null and empty receipt numbers both show as "N/A".
        purchaseData.setValue(purchase.official_receipt != null && !purchase.official_receipt.isEmpty() ? purchase.official_receipt : "N/A");
        purchaseData.placeholder = "N/A";
        purchaseData.label = "Official Receipt Number";
        addItem(purchaseData);

        purchaseData = new DisplayItem("insert_time", Constants.ComponentType.DisplayDefault);
        purchaseData.setValue(Utilities.formatDate(purchase.insert_time, Constants.SHORT_DATETIME_FORMAT, Constants.MYSQL_DATE_FORMAT));
        purchaseData.label = "Date Created";
        addItem(purchaseData);

        // The table component gets the whole Purchase under the KEY_MODEL attribute rather than a
        // single value.
        DisplayItem purchaseDataItems = new DisplayItem("purchase", Constants.ComponentType.DisplayTablePurchase);
        purchaseDataItems.putAttr(getString(R.string.KEY_MODEL), purchase);
        addItem(purchaseDataItems);

        adapter.notifyDataSetChanged();
    }


    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);

        if(loading) {
            // The null check covers calls made before onCreateView has looked these views up.
            if (mainContent != null && pageLoader != null) {
                mainContent.setVisibility(View.GONE);
                pageLoader.setVisibility(View.VISIBLE);
                pageLoader.startShimmer();
            }
        } else {
            mainContent.setVisibility(View.VISIBLE);
            pageLoader.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestData(ResultInterface ri) {
        // Success is forwarded as (response, null) and failure as (null, error); a null ri is
        // ignored.
        HttpClientApi.loadPurchase(purchaseId, response -> {
            if(ri != null) ri.onComplete(response, null);
        }, error -> {
            if(ri != null) ri.onComplete(null, error);
        });
    }

    @Override
    public void onLoadData(Object responseData) {
        // A null response leaves the current purchase and rows unchanged.
        if(responseData != null) {
            purchase = ph.raltafen.raltaFen.Models.Purchase.initWithJson((String)responseData);

            Log.e("Request", purchase.payment_date+"");

            render();
        }
    }

    @Override
    public void onViewCreated (@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view hierarchy exists.
        loadData();
    }


}
