/*
 * Shows one event as two tabs, summary and programs, and keeps a checkout menu item in step with
 * the signed-in user's cart. Loading runs as a chain. The session user is refreshed and the event
 * JSON is fetched. The user's orders are then fetched, and their quantities are summed into the
 * menu title before the caller's callback receives the event JSON. The event parsed in onLoadData
 * is shared state that startFragment pushes into the selected tab, and until it exists tab
 * selection does nothing. The chain runs again on each result code posted to the activity-scoped
 * ResultViewModel and on each resume while idle.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Order.OrdersActivity;
import ph.raltafen.raltaFen.Fragments.ResultViewModel;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.TabAdapter;
import ph.raltafen.raltaFen.Views.Fragments.RoundedBackgroundSpan;

public class EventFragment extends BasePageFragment implements TabLayout.BaseOnTabSelectedListener {
    /**
     * Total item quantity from the last rendered orders response; the checkout menu item is
     * enabled only while this is above zero.
     */
    protected int orders = 0;
    protected ViewPager viewPager;
    protected TabAdapter adapter;
    protected TabLayout tabLayout;
    protected View empty,loader,content;
    protected String eventId;
    protected ph.raltafen.raltaFen.Models.Event event;
    /**
     * Styled checkout title with the quantity badge, or null when the cart is empty so the menu
     * falls back to plain text.
     */
    protected SpannableString menuTitle = null;

    @Override
    public void initialize() {
        setHasOptionsMenu(true);

        // These views are looked up before super.initialize() because setLoading below
        // dereferences all three of them.
        empty = rootView.findViewById(R.id.empty);
        loader = rootView.findViewById(R.id.loader);
        content = rootView.findViewById(R.id.content);


        super.initialize();

        Bundle args = getArguments();
        // If arguments exist but lack the id key, the id becomes "0"; if there are no arguments at
        // all, it stays null and is passed as null to loadEvent.
        eventId = (args != null) ? args.getString(getString(R.string.KEY_ID), "0") : null;
        viewPager = rootView.findViewById(R.id.viewPager);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        adapter = new TabAdapter(getChildFragmentManager());

        // Tab order matters: startFragment and onLoadData cast adapter items by position, so index
        // 0 must stay the summary and index 1 the programs fragment.
        initializeFragments();

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        // The view model is scoped to the activity, so a result code set elsewhere in the same
        // activity reaches this observer and reloads the event and orders.
        ResultViewModel model = new ViewModelProvider(requireActivity()).get(ResultViewModel.class);
        model.getResultCode().observe(getViewLifecycleOwner(), integer -> {
            loadOrders();
        });
    }

    public void initializeFragments(){
        adapter.addFragment(new EventSummaryFragment(), getString(R.string.TITLE_SUMMARY));
        adapter.addFragment(new EventProgramsFragment(), getString(R.string.TITLE_PROGRAM));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        startFragment(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting runs the same path as selecting, so tapping the current tab again reloads
        // its content.
        startFragment(tab.getPosition());
    }

    /**
     * Hands the loaded event to the summary tab, or only the event id to the programs tab, then
     * asks that tab to load. Both branches wait for event to be non-null, so taps before the first
     * successful load are ignored.
     */
    protected void startFragment(int position){
        switch (position){
            case 0:

                EventSummaryFragment sumFragment = (EventSummaryFragment)adapter.getItem(position);
                if(event != null){
                    sumFragment.setEvent(event);
                    sumFragment.loadData();
                }
                break;
            case 1:

                EventProgramsFragment eventFrag = (EventProgramsFragment)adapter.getItem(position);

                if(event != null){
                    eventFrag.setEventId(eventId);
                    eventFrag.loadData();
                }
                break;

        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);

        if(isLoading){
            content.setVisibility(View.GONE);
            empty.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
        }
        else {
            content.setVisibility(View.VISIBLE);
            // data is the base class's field; the empty view appears only when nothing has been
            // loaded.
            empty.setVisibility((data != null) ? View.GONE : View.VISIBLE);
            loader.setVisibility(View.GONE);
        }

    }

    @Override
    public void requestData(final ResultInterface ri) {
        // The user is refreshed first so that requestOrders, which reads SessionManager.auth().id,
        // queries the current user.
        SessionManager.updateUser((o, e) -> {
            if (e != null && ri != null) {
                ri.onComplete(null, e);
            } else {
                // On event success the orders request runs before ri is completed, so the checkout
                // badge is updated in the same pass. An orders error leaves o2 null, which
                // renderOrder ignores, and ri still receives the event JSON.
                HttpClientApi.loadEvent(eventId, o1 -> requestOrders((o2, e2) -> {
                    renderOrder((String) o2);
                    ri.onComplete(o1, null);
                }), e1 -> {
                    if (ri != null) {
                        ri.onComplete(null, e1);
                    }
                });
            }
        });
    }

    public void requestOrders(final ResultInterface ri){
        HashMap params = new HashMap<>();
        // Orders are filtered only by the signed-in user's id; ri gets the raw response string or
        // the Volley error.
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().id);

        HttpClientApi.loadOrders(params, (Response.Listener<String>) response -> {
            if(ri != null){
                ri.onComplete(response,null);
            }
        }, error -> {
            if(ri != null){
                ri.onComplete(null, error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipping while a load is in flight keeps a resume from starting a second chain alongside
        // it.
        if(!loading){
            loadOrders();
        }
    }

    public void loadOrders(){
        // The loader covers the whole chain and is hidden again whether the chain ends in an error
        // or in data.
        setLoading(true);
        requestData((data, error) -> {
            if (error != null) {
                onError(error);
            } else {
                renderOrder((String) data);
            }
            setLoading(false);
        });
    }

    @Override
    public void onLoadData(Object data) {
        // Only the summary tab at index 0 is fed here; the programs tab gets its data when
        // selected, through startFragment.
        empty.setVisibility((data == null) ? View.VISIBLE : View.GONE);

        if(data != null){
            event = ph.raltafen.raltaFen.Models.Event.initWithJson((String)data);

            EventSummaryFragment sumFragment = (EventSummaryFragment)adapter.getItem(0);
            sumFragment.setEvent(event);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_fragment;
    }

    /**
     * Expects a JSON object whose "shopping_cart_items" is an array. A missing key, a non-array
     * value or invalid JSON is only logged, and the count and menu title stay as they were.
     */
    protected void renderOrder(String data){
        if(data != null){
            try{
                JSONObject item = new JSONObject(data);
                JSONArray orders = (JSONArray) item.get("shopping_cart_items");

                renderItems(orders);
            }catch (Exception e){
                Log.e(this.getClass().getSimpleName(), "" + e.getMessage());
            }

        }
    }

    /**
     * Sums the quantity of each entry, and an entry that fails to parse or lacks quantity adds
     * nothing. For quantities 2 and 3 the count is 5 and str is "Checkout|5 ", so the shown text
     * is "Checkout 5 ". Its spans run from index 8, where the bar was, to length 11, styling " 5 "
     * as a bold white rounded badge. Swapping the bar for a space keeps the length, so indexes
     * taken from str fit ss.
     */
    protected void renderItems(JSONArray orders){
        int ordersCount = 0;
        for (int i = 0; i < orders.length() ; i++){
            try {
                JSONObject order = new JSONObject(orders.getString(i));
                ordersCount += order.getInt("quantity");
            }catch (JSONException ex ){
                ex.printStackTrace();
            }
        }

        this.orders = ordersCount;

        if(ordersCount > 0){
            String str = "Checkout|" + ordersCount + " ";
            SpannableString ss = new SpannableString(str.replace("|", " "));
            ss.setSpan(new StyleSpan(Typeface.BOLD), str.indexOf("|"), ss.length(), 0);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorWhite)), str.indexOf("|"), ss.length(), 0);
            ss.setSpan(new RoundedBackgroundSpan(getContext()), str.indexOf("|"), ss.length(), 0);

            menuTitle = ss;
        }
        else{
            menuTitle = null;
        }

        // Rebuilds the menu so the new title and enabled state take effect.
        invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 0 is the one that onPrepareOptionsMenu and onOptionsItemSelected look up; its
        // first title is the buy string, which prepare then replaces.
        MenuItem item = menu.add(0, 0, 0, (menuTitle == null) ? getString(R.string.TITLE_BUY) : menuTitle);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(0);
        // Without a badge the title becomes plain "Checkout", and the item stays disabled until
        // the cart holds at least one unit.
        item.setTitle((menuTitle == null) ? "Checkout" : menuTitle);
        menu.findItem(0).setEnabled((orders > 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case 0:
                NavigationManager.pushActivity(OrdersActivity.class);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An OK result for request 1092 is forwarded only when the summary tab is selected; the
        // programs tab never receives it.
        if (resultCode == Activity.RESULT_OK && requestCode == 1092) {
            Fragment fragment = adapter.getItem(tabLayout.getSelectedTabPosition());

            if(fragment instanceof  EventSummaryFragment){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
