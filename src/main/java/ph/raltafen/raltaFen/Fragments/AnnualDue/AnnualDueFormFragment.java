/*
 * Shows a member's annual dues as a selectable list and sends the chosen advance and current years
 * on to billing. onLoadData parses the membership-dues response into up to three sections in a
 * fixed order: advance, current and past. Each section has a header row (view type 11) followed by
 * due rows (view type 12). Current and past rows start out selected. Each selection change, and
 * each load, calls renderTotal, which rebuilds the fee breakdown from the selected rows. submit
 * checks that the chosen payable years leave no gap before opening the billing screen. The options
 * menu offers a dispute form once loading has finished.
 */
package ph.raltafen.raltaFen.Fragments.AnnualDue;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Controllers.Services.AnnualDueDisputeFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class AnnualDueFormFragment extends BaseListFragment<AnnualDue, AnnualDueDataAdapter> {

    protected LinearLayout vTotalContainer;
    protected LinearLayout vTotalDetails;
    protected TextView vTotal;
    protected MaterialButton btnPay;

    /**
     * Both are stored by onLoadData from the response and read by renderTotal. Before the first
     * successful load they are null; the NullPointerException is then caught there, so no
     * building-fund row appears.
     */
    protected JSONObject transactionFees;
    protected JSONObject serviceFees;

    @Override
    public void requestData(ResultInterface ri) {
        // The request asks for advance payments as well, which is what makes the advance_payments
        // array available to onLoadData.
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());
        params.put("advance_payment", 1);

        HttpClientApi.loadMembershipDues(params,
                response -> { ri.onComplete(response, null); },
                error -> { ri.onComplete(null, error); });
    }

    @Override
    public void initialize() {
        enableRefreshLayout = false;

        // Without this, onCreateOptionsMenu would not be called, and the dispute action would
        // never appear.
        setHasOptionsMenu(true);

        super.initialize();

        vTotal = rootView.findViewById(R.id.total);
        vTotalContainer = rootView.findViewById(R.id.totalContainer);
        vTotalDetails = rootView.findViewById(R.id.totalDetails);

        btnPay = rootView.findViewById(R.id.btnPay);
        btnPay.setOnClickListener(view -> { submit(); });

        applyClose();

        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.background)));

        // Every tap that changes the selection recomputes the total panel immediately.
        adapter.setOnItemSelectedListener((view, index, event) -> { renderTotal(); });
        adapter.setSelectable(true);

        ImageView vEmptyImage = listEmpty.findViewById(R.id.emptyImage);
        vEmptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_dues));

        TextView vEmptyText = listEmpty.findViewById(R.id.emptyText);
        // The empty state refers to disputes because the dispute menu action stays available even
        // when there is nothing to pay.
        vEmptyText.setText("It doesn’t seem like there’s anything to dispute since your annual dues are up to date. ");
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
    public void onLoadData(Object result) {
        super.onLoadData(result);

        // The adapter is cleared first so that a reload replaces the rows instead of appending
        // duplicates.
        adapter.clear();

        List<AnnualDue> items = new ArrayList<>();
        List<AnnualDue> advanceItems = new ArrayList<>();
        List<AnnualDue> current = new ArrayList<>();
        List<AnnualDue> pastDues = new ArrayList<>();
        List<AnnualDue> selectedItems = new ArrayList<>();

        AnnualDue item = new AnnualDue();

        try {
            // items is filled only after all three sections parse. If any step throws, the catch
            // leaves items empty and the list shows nothing rather than a partial breakdown.
            JSONObject json = new JSONObject((String)result);

            transactionFees = json.getJSONObject("transaction_fee_settings");
            serviceFees = json.getJSONObject("service_fees");

            // Advance Payments
            JSONArray advance = new JSONArray(json.getString("advance_payments"));

            // A section header is added only when its array is non-empty. For example, no advance
            // payments means no advance header at all.
            if(advance.length() > 0) {
                advanceItems.add(item = new AnnualDue());
                item.setId("header_advance");
                item.setViewType(11);
                item.setAttr(getString(R.string.value), getString(R.string.annual_due_header_advance_title));
                item.setAttr(getString(R.string.description), getString(R.string.annual_due_header_advance_description));

                for (int i = 0; i < advance.length(); i++) {
                    JSONObject advanceItem = advance.getJSONObject(i);

                    advanceItems.add(item = AnnualDue.initWithJson(advanceItem.toString()));
                    item.calendar_year = item.calendar_year;
                    // The amount is re-read from the raw JSON as a float, overriding whatever
                    // initWithJson produced, because renderTotal sums it.
                    item.amount = Float.parseFloat(advanceItem.getString("amount"));
                    item.setAttr(getString(R.string.KEY_TYPE), "advance");
                    // Advance rows are not added to selectedItems, so the user must opt in to each
                    // year in advance.
                    item.setViewType(12);
                }
            }

            // Membership Due
            JSONArray unpaid = (json.getString("current_payable") != null) ?  new JSONArray(json.getString("current_payable")) : new JSONArray();

            if(unpaid.length() > 0) {
                current.add(item = new AnnualDue());
                item.setId("header_current");
                item.setViewType(11);
                item.setAttr(getString(R.string.value), getString(R.string.annual_due_header_current_title));
                item.setAttr(getString(R.string.description), getString(R.string.annual_due_header_current_description));

                for (int i = 0; i < unpaid.length(); i++) {
                    JSONObject unpaidItem = unpaid.getJSONObject(i);

                    item = AnnualDue.initWithJson(unpaidItem.toString());
                    item.calendar_year = item.calendar_year;
                    item.amount = Float.parseFloat(unpaidItem.getString("amount"));
                    item.setViewType(12);
                    item.setAttr(getString(R.string.KEY_TYPE), "current");

                    current.add(item);
                    // Current dues are preselected, so the opening total already includes them.
                    selectedItems.add(item);
                }
            }

            // Past Dues
            JSONArray arrears = (json.getString("membership_dues_items") != null) ?  new JSONArray(json.getString("membership_dues_items")) : new JSONArray();

            if(arrears.length() > 0) {
                pastDues.add(item = new AnnualDue());
                item.setId("header_previous");
                item.setViewType(11);
                item.setAttr(getString(R.string.value), getString(R.string.annual_due_header_past_title));

                for (int i = 0; i < arrears.length(); i++) {
                    JSONObject pastDueItem = arrears.getJSONObject(i);

                    item = AnnualDue.initWithJson(pastDueItem.toString());
                    item.calendar_year = item.calendar_year;
                    item.amount = Float.parseFloat(pastDueItem.getString("amount"));
                    // Past-due rows carry enabled=false and are preselected, so their amounts
                    // always count in the total. submit leaves them out of the billing payload.
                    item.setAttr(getString(R.string.enabled), false);
                    item.setViewType(12);
                    item.setAttr(getString(R.string.KEY_TYPE), "arrears");

                    pastDues.add(item);
                    selectedItems.add(item);
                }
            }

            items.addAll(advanceItems);
            items.addAll(current);
            items.addAll(pastDues);
        }
        catch (Exception e) {
            Log.e("Test", "" + e.getMessage());
            UIManager.showError("Unable to load your dues. Please try again.");
        }

        adapter.addItems(items);
        // Selection is applied after the rows are added, because the selected items must already
        // be in the adapter.
        adapter.setSelectedItems(selectedItems);

        // Rebuilding the menu here lets onCreateOptionsMenu see that loading is false and add the
        // dispute action.
        invalidateOptionsMenu();

        renderTotal();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(!loading) {
            menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.TITLE_DISPUTE)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 0) {
            NavigationManager.presentActivity(AnnualDueDisputeFormActivity.class);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.annual_due_form_fragment;
    }

    /**
     * The total is the sum of amount and late_fee over the selected rows, plus the building-fund
     * value when present. For example, selected dues of 500 and 500 with one late fee of 100 and a
     * building fund of 50 give 1000 + 100 + 50 = 1150.
     */
    public void renderTotal() {
        List<AnnualDue> items = adapter.getSelectedItems();

        // With nothing selected the whole panel is hidden. Its detail rows are still cleared and
        // rebuilt.
        vTotalContainer.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
        vTotalDetails.removeAllViews();

        float transactionFeePercentage = 0;
        float transactionFeeAmount = 0;
        String transactionFeeName = null;

        try {
            JSONObject transactionFeeSettings = transactionFees.getJSONObject("transaction_fee");
            transactionFeePercentage = Float.parseFloat(transactionFees.getString("transaction_fee_percentage"));
            transactionFeeAmount = Float.parseFloat(transactionFeeSettings.getString("value"));
            transactionFeeName = transactionFeeSettings.getString("name");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        // buildingFund stays null if service_fees is missing or lacks building_fund, and only then
        // is the building-fund row skipped.
        JSONObject buildingFund = null;
        float buildingFundAmount = 0;
        String buildingFundName = null;

        try {
            buildingFund = serviceFees.getJSONObject("building_fund");
            buildingFundAmount = Float.parseFloat(buildingFund.getString("value"));
            buildingFundName = buildingFund.getString("name");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        float total = 0;
        float duesTotal = 0;
        float feeTotal = 0;

        // Header rows are never selected, so only due rows reach this loop.
        for(int i=0; i<items.size(); i++) {
            AnnualDue item = items.get(i);
            duesTotal += item.amount;
            feeTotal += item.late_fee;
        }

        total = duesTotal + feeTotal;

        List<AnnualDue> serviceFees = new ArrayList<>();
        AnnualDue fee = null;

        // The breakdown reuses AnnualDue as a label/amount pair, putting the label in
        // calendar_year. The rows are shown in the order membership, late fees, building fund.
        fee = new AnnualDue(); fee.calendar_year = "Membership Fee"; fee.amount = duesTotal;
        serviceFees.add(fee);

        fee = new AnnualDue(); fee.calendar_year = "Late Fees"; fee.amount = feeTotal;
        serviceFees.add(fee);

        if(buildingFund != null) {
            fee = new AnnualDue(); fee.calendar_year = buildingFundName; fee.amount = buildingFundAmount;
            serviceFees.add(fee);

            total += buildingFundAmount;
        }

        // A fresh view is inflated for each breakdown line, because vTotalDetails was emptied
        // above.
        for(int i=0; i<serviceFees.size(); i++) {
            AnnualDue item = serviceFees.get(i);

            View priceView = LayoutInflater.from(getContext()).inflate(R.layout.annual_due_total_item_layout, vTotalDetails, false);
            TextView priceNameView = priceView.findViewById(R.id.label);
            TextView priceAmountView = priceView.findViewById(R.id.amount);

            priceNameView.setText(item.calendar_year);
            priceAmountView.setText(Utilities.formatCurrency(item.amount));

            vTotalDetails.addView(priceView);
        }

        vTotal.setText(Utilities.formatCurrency(total));
    }

    /**
     * Validation runs first: the selected years must cover every payable advance or current year
     * from the earliest one up to the latest selected year.
     */
    public void submit() {

        List<Integer> currentSelectedYears = new ArrayList<>();

        for (int i=0; i<adapter.getSelectedItems().size(); i++) {
            AnnualDue year = adapter.getSelectedItems().get(i);

            try {
                // Non-numeric calendar_year values throw here and are skipped, so only real years
                // are compared.
                currentSelectedYears.add(Integer.valueOf(Integer.valueOf(year.calendar_year)));
            }catch (Exception e){}


        }

        List<Integer> allCurrentPayableYears = new ArrayList<>();

        for (int j=0; j<adapter.getItems().size(); j++) {
            AnnualDue item = adapter.getItems().get(j);

            String type = item.getAttr("type", "");

            // Only due rows typed current or advance define the payable range. Arrears years can
            // appear among the selected years but never count as missing.
            if(item.getViewType() == 12 && Arrays.asList("current", "advance").contains(type)) {
                try {
                    allCurrentPayableYears.add(Integer.valueOf(Integer.valueOf(item.calendar_year)));
                }catch (Exception e){}
            }
        }

        Collections.sort(currentSelectedYears);
        Collections.sort(allCurrentPayableYears);

        // This guard runs before smallest is read from allCurrentPayableYears, which would fail on
        // an empty list.
        if (allCurrentPayableYears.isEmpty()) {
            UIManager.showError("There are no advance or current dues to pay.");
            return;
        }

        // Both lists are sorted, so the last selected year is the maximum and the first payable
        // year is the minimum.
        int maxValue = currentSelectedYears.get(currentSelectedYears.size() - 1);
        int smallest = allCurrentPayableYears.get(0);

        List<Integer> missingYears = new ArrayList<>();

        // The upper bound is exclusive: the latest selected year is itself selected. Example:
        // payable years 2023, 2024 and 2025 with 2023 and 2025 selected; p runs over 2023 and
        // 2024, and 2024 is reported missing.
        for (int p = smallest; p < maxValue; p++) {
            if (!currentSelectedYears.contains(p) && allCurrentPayableYears.contains(p)) {
                missingYears.add(p);
            }
        }

        if (missingYears.size() > 0){
            UIManager.showError("You must chronologically select preceding years for advance payment.");
        }  else {
            List<AnnualDue> membershipDues = new ArrayList<AnnualDue>();

            for(int i=0; i<adapter.getSelectedItems().size(); i++) {
                AnnualDue item = adapter.getSelectedItems().get(i);

                // Arrears rows are dropped here, so only advance and current dues are passed to
                // billing even though arrears were part of the displayed total.
                if(item.getAttr(getString(R.string.KEY_TYPE)).equals("advance") || item.getAttr(getString(R.string.KEY_TYPE)).equals("current")) {
                    membershipDues.add(item);
                }
            }

            HashMap<String, Serializable> params = new HashMap<>();
            params.put(getString(R.string.KEY_TYPE), Constants.PaymentType.Membership);
            params.put(getString(R.string.KEY_ITEMS), (Serializable)membershipDues);

            // The payment type tells the billing screen to treat the list under KEY_ITEMS as
            // membership dues.
            NavigationManager.pushActivity(FormBillingActivity.class, params);

        }


    }
}
