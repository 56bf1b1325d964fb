/*
 * Loads the signed-in user's purchases with status 1, newest update first, into a
 * ListModelFragment backed by PurchaseDataAdapter. Tapping a row opens that purchase's detail
 * page. Unlike PurchasesFragment, it has no to-pay/history split and search is turned off. Loading
 * starts as soon as the view is created, and each response is parsed into the Models Purchase type
 * through Purchase.initWithJson.
 */
package ph.raltafen.raltaFen.Fragments.Purchase;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Purchase;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.PurchaseDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;

public class PurchasesFragmentss extends ListModelFragment<Purchase, PurchaseDataAdapter> {
    @Override
    protected void initialize() {
        // The search flag is cleared before super.initialize() so it is already in place during
        // base setup.
        hasSearch = false;

        super.initialize();

        // User id and status filters are keyed by string resources and added after base
        // initialization.
        addParams(getString(R.string.KEY_USER_ID), SessionManager.auth().id);
        addParams(getString(R.string.KEY_STATUS), 1);

        HashMap<String, Object> sorts = new HashMap<>();
        sorts.put("update_time", "desc");
        addParams("sorts", sorts);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load is triggered here, once the view exists.
        loadData();
    }

    @Override
    protected PurchaseDataAdapter getAdapter() {
        return new PurchaseDataAdapter(getContext(), items);
    }

    @Override
    protected void fetchData(Map<String, Object> params, ResultInterface resultInterface) {
        HttpClientApi.loadPurchases(
            params,
            response -> {
                Log.e("Purchase", (String) response);
                // A null resultInterface only skips the callback, and the request still runs.
                if (resultInterface != null)
                    resultInterface.onComplete(response, null);
            },
            error -> {
                if (resultInterface != null)
                    resultInterface.onComplete(null, error);
            }
        );
    }

    @Override
    protected Purchase getResourceFromJson(@NonNull Object json) {
        return (Purchase) Purchase.initWithJson((String) json, Purchase.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the fragment's items list, the same list the adapter was built from.
        Purchase purchase = items.get(position);
        HashMap<String, Serializable> params = new HashMap<>();
        params.put(getString(R.string.KEY_ID), purchase.id);

        NavigationManager.navigateFragment(view, R.id.purchaseFragment, params);
    }
}
