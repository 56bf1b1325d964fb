/*
 * Shows one event as two tabs, a summary and a program, and adds a toolbar button that leads to
 * orders once the signed-in user has items. The event id read in initialize is passed to each
 * tab's fragment when startFragment opens it. When the summary finishes loading and a user is
 * signed in, loadOrders fetches the cart, renderItems sums the quantities into the shared orders
 * field, and displayEventButton shows or hides the button from that total. The orders field is the
 * one value that the click handler, the visibility check and the badge text all read.
 */
package ph.raltafen.raltaFen.Activities.Event;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Activities.Base.BaseTabActivity;
import ph.raltafen.raltaFen.Controllers.Order.OrdersActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Displays.EventProgramFragment;
import ph.raltafen.raltaFen.Views.Fragments.Displays.EventSummaryFragment;
import ph.raltafen.raltaFen.Views.Fragments.RoundedBackgroundSpan;

public class EventActivity extends BaseTabActivity {
    /**
     * Taken from the launching intent; it defaults to "0" when the extra is missing.
     */
    protected String eventId;
    /**
     * Total quantity across all cart items, set only by renderItems; zero until the first order
     * load completes.
     */
    protected int orders = 0;

    @Override
    protected void initialize() {
        super.initialize();
        Bundle intent = getIntent().getExtras();
        eventId = intent.getString(getString(R.string.KEY_ID),"0");
    }


    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_EVENT));
        appToolbar.applyBackButton();
        // The handler repeats the visibility test from displayEventButton, so a tap does nothing
        // unless the user is signed in, has a photo and has at least one item.
        appToolbar.setButtonRight(getString(R.string.TITLE_BUY), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = SessionManager.auth();
                if(user!=null && user.photo != null && orders > 0){
                    NavigationManager.pushActivity(OrdersActivity.class);
                }

            }
        });

    }

    @Override
    public void initializeFragments() {
        adapter.addFragment(new EventSummaryFragment(), getString(R.string.TITLE_SUMMARY));
        adapter.addFragment(new EventProgramFragment(), getString(R.string.TITLE_PROGRAM));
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
        startFragment(tab.getPosition());
    }

    /**
     * Position 0 loads the summary and, if a user is signed in, chains an order load onto its
     * completion. Position 1 gives the program fragment the id and loads it directly. Any other
     * position is ignored.
     */
    protected void startFragment(int position){
        switch (position){
            case 0:
                EventSummaryFragment f0 = (EventSummaryFragment) adapter.getItem(position);
                f0.setEventId(eventId, new ResultInterface() {
                    @Override
                    public void onComplete(Object results, Exception error) {
                        if(SessionManager.auth() != null){
                            loadOrders();
                        }
                    }
                });
            break;
            case 1: EventProgramFragment f1 = (EventProgramFragment) adapter.getItem(position);
                    f1.setEventId(eventId);
                    f1.loadData();
            break;
        }
    }

    @Override
    protected void loadData(boolean forceRefresh, ResultInterface listener) {
        super.loadData(forceRefresh, listener);
        // Starting the summary tab here is what sets off the first order load, through
        // startFragment's callback.
        startFragment(0);

    }

    @Override
    protected void onStart() {
        // Orders are refreshed only after the base class marks the screen loaded, so the first
        // start leaves the fetch to loadData's summary callback.
        if(loaded && SessionManager.auth() != null)  loadOrders();

        super.onStart();
        displayEventButton();
    }

    @Override
    public int getLayoutId() {
        return R.layout.event_activity;
    }

    /**
     * The button and its spacer always take opposite states, so the toolbar layout keeps its width
     * when the button is hidden.
     */
    protected void displayEventButton(){
        User user = SessionManager.auth();
        appToolbar.btnRight.setVisibility(user != null && user.photo != null && orders > 0 ? View.VISIBLE : View.GONE);
        appToolbar.btnRightSpacer.setVisibility(user != null && user.photo != null && orders > 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Expects a signed-in user, because it reads SessionManager.auth().id. Both callbacks clear
     * the progress indicator, and only a successful response goes on to renderData.
     */
    public void loadOrders() {
        HashMap<String, Object> values = new HashMap<>();
        values.put(this.getString(R.string.KEY_USER_ID), SessionManager.auth().id);


        Response.Listener<String> cb;
        cb = new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                UIManager.hideProgress();
                renderData(res);
            }
        };


        Response.ErrorListener error;
        error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.hideProgress();
            }
        };

        HttpClientApi.loadOrders(values,cb,error);

    }

    /**
     * Any parse failure, including a missing "shopping_cart_items" key, is logged and leaves
     * orders and the button unchanged.
     */
    protected void renderData(String res){
        try {
            JSONObject object = new JSONObject(res);
            JSONArray array = (JSONArray) object.get("shopping_cart_items");
            renderItems(array);
        }catch(Exception e){
            Log.e(this.getClass().getSimpleName(), ""+e.getMessage());
        }
    }

    /**
     * Each entry is parsed from its string form, and an entry that fails to parse adds nothing.
     * For example, quantities 2 and 1 give a total of 3.
     */
    protected void renderItems(JSONArray array) {
        int totalQty = 0;
        for(int i=0;i < array.length(); i++){
            try {
                JSONObject o = new JSONObject(array.getString(i));
                totalQty = totalQty + o.getInt("quantity");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        orders = totalQty;
        if(totalQty > 0 ) {
            String label = getString(R.string.TITLE_BUY);
            // The "|" marks where the count begins and is then shown as a space. For a
            // three-character label and a total of 3, "abc|3 " is shown as "abc 3 ", and the spans
            // run from index 3 to 6, covering " 3 ".
            String text = label + "|" + totalQty + " ";
            SpannableString str = new SpannableString(text.replace("|", " "));
            str.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf("|"), str.length(), 0);
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorWhite)), text.indexOf("|"), str.length(), 0);
            str.setSpan(new RoundedBackgroundSpan(this), text.indexOf("|"), str.length(), 0);
            appToolbar.btnRight.setText(str);
        }
        else{
            appToolbar.btnRight.setText(getString(R.string.TITLE_BUY));
        }

        displayEventButton();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            // Each result is handled after a 500 ms delay. Code 1093 refreshes the user and then
            // re-checks the button, code 1096 reloads orders, and other codes are ignored.
            Utilities.setTimeout(new Runnable() {
                @Override
                public void run() {
                    switch (requestCode){
                        case 1093:
                            SessionManager.updateUser(new ResultInterface() {
                                @Override
                                public void onComplete(Object results, Exception error) {
                                    displayEventButton();
                                }
                            });
                            break;
                        case 1096:
                            loadOrders();
                            break;
                    }
                }
            }, 500);
        }
    }
}
