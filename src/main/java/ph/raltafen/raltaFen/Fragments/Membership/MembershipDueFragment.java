/*
 * Shows the signed-in user's membership dues as a table of calendar year, amount and late fee,
 * with a total-fee footer and a dispute action in the menu. loadData requests the dues for the
 * session user's id. renderData splits the reply in two: renderItems turns "membership_dues_items"
 * into rows and a subtotal, and renderFees turns "service_fees" into a name-to-amount map. Both
 * write into the DisplayTotalFee footer that initializeColumns creates, so initializeColumns must
 * run before any reply is rendered.
 */
package ph.raltafen.raltaFen.Fragments.Membership;

import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Components.ColumnItem;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Components.TableItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Core.TableDataAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayTotalFee;
import ph.raltafen.raltaFen.Views.Fragments.Core.TableFragment;

public class MembershipDueFragment extends TableFragment<TableItem> {
    /**
     * Footer showing the subtotal and service fees; it stays null until initializeColumns runs.
     */
    DisplayTotalFee totalFee;

    @Override
    protected TableDataAdapter<TableItem> getInitAdapter() {
        TableDataAdapter<TableItem> adapter = new TableDataAdapter<TableItem>(getContext(), items, false) {
            @Override
            public LinkedHashMap<String, ColumnItem> getColumns() {
                LinkedHashMap<String, ColumnItem> columns = new LinkedHashMap<>();
                ColumnItem calendar_year = new ColumnItem(getString(R.string.KEY_CALENDAR_YEAR), getString(R.string.TITLE_CALENDAR_YEAR));
                columns.put(calendar_year.getKey(), calendar_year);
                ColumnItem amount = new ColumnItem(getString(R.string.KEY_AMOUNT), getString(R.string.TITLE_AMOUNT));
                columns.put(amount.getKey(), amount);
                ColumnItem late = new ColumnItem(getString(R.string.KEY_LATE_FEE), getString(R.string.TITLE_LATE_FEE));
                columns.put(late.getKey(), late);
                return columns;
            }

            @Override
            public void renderCellView(int position, View convertView, ColumnItem column, TableItem item) {
                // The year is shown as it is. The other columns are parsed as floats and formatted
                // as currency, which works because renderItems stores "0" in place of a JSON null.
                DisplayItem cell = new DisplayItem(item.getKey(), item.getRenderType());
                if (column.getKey().equals(getString(R.string.KEY_CALENDAR_YEAR))) {
                    cell.setValue((String) item.getAttr(column.getKey()));
                } else {
                    cell.setValue(Utilities.formatCurrency(Float.parseFloat((String) item.getAttr(column.getKey()))));
                }
                UIManager.renderDisplayView(getContext(), convertView, cell);
            }

            @Override
            public View getCellItem(int position, View convertView, ColumnItem column, TableItem item) {
                return UIManager.getDisplayItemView(getContext(), column);
            }
        };
        return adapter;
    }

    @Override
    protected void initialize() {
        // Without setHasOptionsMenu(true), onCreateOptionsMenu is not called and the dispute item
        // does not appear.
        setHasOptionsMenu(true);
        super.initialize();
    }

    @Override
    protected void initializeColumns() {
        super.initializeColumns();

        this.totalFee = new DisplayTotalFee(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.totalFee.setLayoutParams(params);
        this.totalFee.setType(Constants.PaymentType.Membership);
        tableFooter.addView(this.totalFee);
        tableFooter.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData(ResultInterface ri) {
        Map<String, Object> params = new HashMap<>();
        // Dues are requested for the logged-in user from the session, not for an id from the
        // arguments.
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().id);
        HttpClientApi.loadMembershipDues(params, response -> {
            // The table is rendered before ri is called, so the caller sees the new rows. On
            // failure the error is shown and ri still receives it.
            renderData((String) response);
            if (ri != null) {
                ri.onComplete(response, null);
            }
        }, error -> {
            UIManager.showError(error);
            if (ri != null) {
                ri.onComplete(null, error);
            }
        });
    }

    protected void renderData(String response) {
        // Any parse problem, such as a missing key or a value of the wrong type, ends here and is
        // only logged. If the items fail, the fees are not rendered either.
        try {
            JSONObject json = new JSONObject(response);
            JSONArray itemsJson = (JSONArray) json.get("membership_dues_items");
            JSONObject feesJson = (JSONObject) json.get("service_fees");
            renderItems(itemsJson);
            renderFees(feesJson);
        } catch (Exception e) {
            Log.e(Constants.TAG, e.getMessage());
        }
    }

    protected void renderItems(JSONArray fees) {
        // Rows are rebuilt from scratch on every reply, and each row's key is its index in the
        // array.
        items.clear();
        float total = 0;
        for (int i = 0; i < fees.length(); i++) {
            try {
                // Each entry is read with getString and parsed again, so it may be a JSON object
                // or a string that holds one.
                JSONObject fee = new JSONObject(fees.getString(i));
                TableItem item = new TableItem(String.valueOf(i));
                // A missing calendar year throws JSONException, so that row is skipped and the
                // loop goes on. The remaining rows keep their original indices as keys, which
                // leaves a gap.
                item.putAttr(getString(R.string.KEY_CALENDAR_YEAR), fee.getString(getString(R.string.KEY_CALENDAR_YEAR)));
                item.putAttr(getString(R.string.KEY_AMOUNT), fee.get(getString(R.string.KEY_AMOUNT)) == JSONObject.NULL ? "0" : fee.getString(getString(R.string.KEY_AMOUNT)));
                item.putAttr(getString(R.string.KEY_LATE_FEE), fee.get(getString(R.string.KEY_LATE_FEE)) == JSONObject.NULL ? "0" : fee.getString(getString(R.string.KEY_LATE_FEE)));

                // Row total is amount plus late fee, e.g. "500" and "50" give 550.0, stored as
                // "550.0". A null amount or late fee counts as 0.
                float sum = 0;
                if (!fee.isNull(getString(R.string.KEY_AMOUNT))) {
                    // A non-numeric amount throws NumberFormatException, which the catch below
                    // does not handle. It stops renderItems and is logged by renderData.
                    sum += Float.parseFloat(fee.getString(getString(R.string.KEY_AMOUNT)));
                }
                if (!fee.isNull(getString(R.string.KEY_LATE_FEE))) {
                    sum += Float.parseFloat(fee.getString(getString(R.string.KEY_LATE_FEE)));
                }

                item.putAttr(getString(R.string.KEY_TOTAL), String.valueOf(sum));
                // total adds every row that parsed; for example, rows totalling 550.0 and 300.0
                // give a subtotal of 850.0.
                total += sum;
                addItem(item);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(Constants.TAG, e.getMessage());
            }
        }

        adapter.notifyDataSetChanged();
        this.totalFee.setSubtotal(total);
    }

    protected void renderFees(JSONObject fees) {
        // Each value in "service_fees" should be an object with a name and a numeric value. The
        // map is keyed by name, so if two fees share a name, the one read last is kept.
        Iterator<String> keys = fees.keys();
        Map<String, Float> values = new HashMap<>();
        while(keys.hasNext()) {
            String key = keys.next();
            try {
                // A missing name or value skips that fee silently, while an entry that is not an
                // object throws ClassCastException out to renderData.
                JSONObject fee = (JSONObject) fees.get(key);
                values.put(fee.getString(getString(R.string.KEY_NAME)), Float.parseFloat(fee.getString(getString(R.string.KEY_VALUE))));
            } catch (JSONException e) {
            }
        }
        this.totalFee.setFees(values);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item gets id 0, which onOptionsItemSelected checks for. SHOW_AS_ACTION_ALWAYS keeps
        // it in the app bar.
        MenuItem mi = menu.add(Menu.NONE, 0, Menu.NONE, getString(R.string.TITLE_DISPUTE));
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            HashMap<String, Serializable> params = new HashMap<>();
            // The dispute screen receives KEY_DISPUTE_TYPE 0 and is opened from contentView. Every
            // selection still passes to super, and its result is returned.
            params.put(getString(R.string.KEY_DISPUTE_TYPE), 0);
            NavigationManager.navigateFragment(contentView, R.id.disputeFragment, params);
        }
        return super.onOptionsItemSelected(item);
    }

}
