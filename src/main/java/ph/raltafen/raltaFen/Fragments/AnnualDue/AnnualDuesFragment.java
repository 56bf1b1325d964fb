/*
 * Lists the member's annual dues under a summary row and a header, and refreshes the list once a
 * payment completes. onLoadData turns the response array into dues rows. It then adds a
 * view-type-10 row that carries every payable due as an attribute, a header, and either the dues
 * or an empty row whose message depends on lifetime membership. A finished payment triggers a
 * refresh in three ways: an activity result with request code 1101, an "annual-dues-paid"
 * broadcast, or a deferred reload flag that onResume consumes. The flag is used when the broadcast
 * arrives while the fragment is hidden or still loading.
 */
package ph.raltafen.raltaFen.Fragments.AnnualDue;

import ph.raltafen.raltaFen.Models.User;
import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.OnBroadcastReceivedListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class AnnualDuesFragment extends BaseListFragment<AnnualDue, AnnualDueDataAdapter> implements OnBroadcastReceivedListener {

    /**
     * This flag is set by onBroadcastReceived when a reload cannot happen at once, and cleared by
     * onResume before it shows the confirmation.
     */
    protected boolean reload = false;

    @Override
    public void requestData(ResultInterface ri) {
        HashMap filters = new HashMap();
        filters.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());
        filters.put("advance_payment", 1);

        // Unlike the form screen, the user id and advance-payment flag are nested under a filters
        // map rather than placed directly in params.
        params.put("filters", filters);

        HttpClientApi.loadAnnualDues(params,
                response -> { ri.onComplete(response, null); },
                error -> { ri.onComplete(null, error); });
    }

    @Override
    public AnnualDue newResource(String json) {
        return AnnualDue.initWithJson(json);
    }

    @Override
    public AnnualDueDataAdapter newAdapter() {
        return new AnnualDueDataAdapter(getContext());
    }

    @Override
    public void initialize() {
        super.initialize();

        // Empty
        ImageView vEmptyImage = listEmpty.findViewById(R.id.emptyImage);
        vEmptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_dues));
    }

    @Override
    public void onLoadData(Object result) {
        super.onLoadData(result);

        adapter.clear();

        List<AnnualDue> payable = new ArrayList<>();

        // Parse failures are silently ignored. Rows parsed before the failure remain in payable,
        // and a response that fails at once yields the empty-row branch.
        try {
            JSONArray jsonDues = new JSONArray((String)result);

            for(int i=0; i<jsonDues.length(); i++) {
                payable.add(AnnualDue.initWithJson(jsonDues.getJSONObject(i).toString()));
            }
        }
        catch (Exception e) {}

        List<AnnualDue> items = new ArrayList<>();
        AnnualDue item;

        // The summary row holds the whole payable list as its value, so the adapter can render
        // aggregate information from one row.
        items.add(item = new AnnualDue());
        item.setId("payable");
        item.setViewType(10);
        item.setAttr(getString(R.string.value), payable);

        items.add(item = new AnnualDue());
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr(getString(R.string.KEY_VALUE), getString(R.string.annual_dues));

        if(payable.size() > 0) {
            items.addAll(payable);
        }
        else {
            items.add(item = new AnnualDue());
            item.setId("empty");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_EMPTY);
            // Lifetime members get a congratulatory message instead of the generic empty text,
            // since they have no annual dues.
            boolean hasLifetime = SessionManager.auth().membership_type == User.USER_MEMBERSHIP_TYPE_LIFETIME;
            item.setAttr(getString(R.string.KEY_MESSAGE), hasLifetime ? "Awesome! You no longer need to pay annual dues for life" : "No data here.");
            item.setAttr(getString(R.string.KEY_LAYOUT), R.drawable.no_dues);
        }

        addItems(items);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1101 refreshes the list, and only after the
        // user dismisses the confirmation.
        if(requestCode == 1101 && resultCode == Activity.RESULT_OK) {
            // Payment Successful.
            UIManager.showOk("Your annual dues payment has been recorded.", "Payment Successful", (view) -> {
                loadData();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the dialog appears, so returning to the screen again does not
        // repeat the confirmation.
        if(reload) {
            reload = false;
            UIManager.showOk("Your annual dues payment has been recorded.", "Payment Successful", (view) -> {
                if(!loading) {
                    loadData();
                }
            });
        }
    }

    @Override
    public void onBroadcastReceived(String action, Bundle data) {
        if(Arrays.asList("annual-dues-paid").contains(action)) {
            // A visible, idle fragment refreshes immediately. Otherwise the refresh is postponed
            // to onResume, and the rate-app prompt is shown now.
            if(isVisible() && !loading) {
                loadData();
            }
            else {
                reload = true;

                ShareManager.rateApp(getContext(), getActivity(), null);
            }
        }
    }
}
