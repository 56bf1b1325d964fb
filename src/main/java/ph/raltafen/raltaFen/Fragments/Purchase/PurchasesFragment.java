/*
 * Shows the signed-in user's purchases as a paginated list with two tabs: one for purchases still
 * to pay and one for history. The tab choice lives in both type and the to_pay request parameter,
 * and switching tabs resets the page and reloads. requestData sends params to
 * HttpClientApi.loadPurchases, and newResource stamps each returned item with the view type the
 * adapter uses to pick a row layout. Selecting a row navigates to the purchase detail with its id
 * and the current tab number.
 */
package ph.raltafen.raltaFen.Fragments.Purchase;

import android.view.View;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.OnItemSelectedListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class PurchasesFragment extends BaseListFragment<Purchase, PurchasesDataAdapter> implements OnItemSelectedListener<Purchase> {
    SegmentedGroup vGroup;
    /**
     * 1 is the to-pay tab and 2 the history tab. It starts at 1 to match the to_pay filter set in
     * initialize.
     */
    protected int type = 1;

    @Override
    public void initialize() {
        // Filters and sorting are placed in params before super.initialize() runs, so they are
        // already present during base setup.
        paginated = true;
        params.put("to_pay", 1);
        params.put("page", 1);
        params.put("status", 1);
        params.put("user_id", SessionManager.auth().getId());
        HashMap<String, Object> sorts = new HashMap<>();
        sorts.put("update_time", "desc");
        params.put("sorts", sorts);

        super.initialize();

        adapter.setOnItemSelectedListener(this);

        vGroup = rootView.findViewById(R.id.group);
        vGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            // Paging restarts at page 1 whenever the tab changes.
            params.put("page", 1);

            switch (i) {
                case R.id.payment:
                    type = 1;
                    params.put("to_pay", 1);
                    break;
                case R.id.history:
                    type = 2;
                    // History removes the to_pay key entirely instead of sending another value.
                    params.remove("to_pay");
                    break;
            }

            loadData();
        });
    }


    @Override
    public void requestData(ResultInterface resultInterface) {
        HttpClientApi.loadPurchases(
            this.params,
            response -> resultInterface.onComplete(response, null),
            error -> resultInterface.onComplete(null, error)
        );
    }

    @Override
    public Purchase newResource(String json) {
        Purchase response = Purchase.initWithJson(json);
        List items = new ArrayList<>();

        for (int i = 0; i < response.getItems().size(); i++) {
            Purchase item = response.getItems().get(i);
            // Items take the type of the tab that is active when the response is parsed: type 1
            // yields LIST_ITEM_TO_PAY rows and type 2 yields type 0 rows.
            item.setViewType((type == 1? PurchasesDataAdapter.LIST_ITEM_TO_PAY : 0));
            items.add(item);
        }

        response.setItems(items);

        return response;
    }

    @Override
    public PurchasesDataAdapter newAdapter() {
        return new PurchasesDataAdapter(getContext());
    }

    @Override
    public void onItemSelected(View view, int position, Purchase purchase) {
        HashMap<String, Serializable> params = new HashMap<>();
        params.put(getString(R.string.KEY_ID), purchase.getId());
        // Passes the current tab number alongside the purchase id.
        params.put("type", type);

        NavigationManager.navigateFragment(view, R.id.purchaseFragment, params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.purchases_layout;
    }
}
