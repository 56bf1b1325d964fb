/*
 * Shows one purchase as three rows: the order number, the formatted payment date, and a table row
 * that carries the whole Purchase model. loadPurchase requests the purchase for the id given to
 * setPurchaseId, parses the response and passes it to setPurchase, which stores it and calls
 * render. So setPurchaseId has to be called before loadPurchase. While the request runs, the
 * content is hidden behind a shimmer placeholder. On both success and error it is shown again 800
 * ms later, and errors are reported through UIManager.
 */
package ph.raltafen.raltaFen.Views.Fragments.Displays;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;

import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Purchase;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class DisplayPurchaseFragment extends ComponentsFragment {
    /**
     * Views swapped while a purchase is loading; they are looked up in onCreateView.
     */
    View mainContent;
    ShimmerFrameLayout pageLoader;

    protected Purchase purchase;
    /**
     * Id that loadPurchase sends to the server.
     */
    protected String purchaseId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_display_list_2,  container, false);
        initialize();

        pageLoader = (ShimmerFrameLayout) convertView.findViewById(R.id.pagePlaceholder);
        mainContent = convertView.findViewById(R.id.mainContent);

        return convertView;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    protected void initializeItems() {
        items.clear();
    }

    /**
     * Rows are cleared before the null check, so a null purchase leaves the list empty.
     */
    protected void render() {
        items.clear();

        if (purchase == null)
            return;

        // Order number row keyed by KEY_NAME; it shows the purchase's request_id.
        DisplayItem item = new DisplayItem(getString(R.string.KEY_NAME), Constants.ComponentType.DisplayDefault);
        item.setValue(purchase.request_id);
        item.label = getString(R.string.TITLE_ORDER_NUMBER);
        addItem(item);
        item = new DisplayItem(getString(R.string.KEY_PAYMENT_DATE), Constants.ComponentType.DisplayDefault);
        // update_time is converted between the MySQL and short date-time patterns for display.
        item.setValue(Utilities.formatDate(purchase.update_time, Constants.SHORT_DATETIME_FORMAT, Constants.MYSQL_DATE_FORMAT));
        item.label = getString(R.string.TITLE_PURCHASE_DATE);
        addItem(item);

        // The table row gets the whole Purchase under KEY_MODEL for its renderer to read.
        item = new DisplayItem("purchase", Constants.ComponentType.DisplayTablePurchase);
        item.putAttr(getString(R.string.KEY_MODEL), purchase);
        addItem(item);

        adapter.notifyDataSetChanged();
    }

    /**
     * The placeholder is shown only if both views exist.
     */
    public void loadPurchase() {
        if (mainContent != null && pageLoader != null) {
            mainContent.setVisibility(View.GONE);
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        }

        HttpClientApi.loadPurchase(purchaseId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(Constants.TAG, response);
                // The parsed purchase replaces the current one and triggers a full re-render.
                setPurchase(Purchase.initWithJson(response));

                // The placeholder stays visible for 800 ms after the data arrives before the
                // content returns.
                Utilities.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        mainContent.setVisibility(View.VISIBLE);
                        pageLoader.setVisibility(View.GONE);
                    }
                }, 800);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path also brings the content back, so the page is not left on the
                // placeholder.
                UIManager.showError(error);
                Utilities.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        mainContent.setVisibility(View.VISIBLE);
                        pageLoader.setVisibility(View.GONE);
                    }
                }, 800);
            }
        });

    }

    public void setPurchaseId(String purchaseId) {
        // Only stores the id; loadPurchase must be called separately to fetch it.
        this.purchaseId = purchaseId;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
        render();
    }
}
