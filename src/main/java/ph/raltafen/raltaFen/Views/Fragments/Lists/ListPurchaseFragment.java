/*
 * Lists the signed-in user's purchases newest first and opens PurchaseActivity for a tapped one.
 * The user id, the status value 1 and the sort are each fixed once in initialize(). The
 * notification list, by contrast, reads the user again at every request.
 */
package ph.raltafen.raltaFen.Views.Fragments.Lists;

import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Activities.Purchase.PurchaseActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Purchase;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.PurchaseDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;

public class ListPurchaseFragment extends ListModelFragment<Purchase, PurchaseDataAdapter> {
    @Override
    protected void initialize() {
        // Search is switched off before super.initialize(), so the flag is set when the base setup
        // runs.
        this.hasSearch = false;
        super.initialize();

        // The user is read only once here, so the user-id parameter keeps the value it had when
        // the fragment was initialized.
        User user = SessionManager.auth();
        this.addParams(this.getString(R.string.KEY_USER_ID), user.id);

        // Every request carries the status value 1 under KEY_STATUS.
        this.addParams(this.getString(R.string.KEY_STATUS), 1);

        HashMap<String, String> sorts = new HashMap<>();
        // The sort uses literal keys here rather than the KEY_UPDATE_TIME and KEY_DESC resources
        // used by the comment list.
        sorts.put("update_time", "desc");
        this.addParams("sorts", sorts);
    }

    @Override
    protected PurchaseDataAdapter getAdapter() {
        return new PurchaseDataAdapter(this.getContext(), this.items);
    }

    @Override
    protected void fetchData(Map<String, Object> params, final ResultInterface resultInterface) {
        // Forwards either the response string or the Volley error to onComplete, with the other
        // argument null.
        HttpClientApi.loadPurchases(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (resultInterface != null) {
                    resultInterface.onComplete(response, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultInterface != null) {
                    resultInterface.onComplete(null, error);
                }
            }
        });
    }

    @Override
    protected Purchase getResourceFromJson(Object json) {
        // The json value must be a String, and the result is cast back to Purchase.
        return (Purchase) Purchase.initWithJson((String) json, Purchase.class);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Purchase purchase = this.items.get(position);
        HashMap<String, Serializable> params = new HashMap<>();
        // The purchase id goes to PurchaseActivity under KEY_ID.
        params.put(getString(R.string.KEY_ID), purchase.id);
        NavigationManager.pushActivity(PurchaseActivity.class, params);
    }
}
