/*
 * Shows the signed-in user's membership dues as a read-only table of calendar year, amount and
 * late fee, with a total-fee footer below it. loadData requests the dues for the session user's
 * id. On success renderData splits the JSON reply into a dues array and a service-fee object.
 * renderItems then rebuilds the rows and the footer subtotal, and renderFees passes the fee map to
 * the footer. The footer view is only created in initializeColumns, and both render methods write
 * to it, so that setup must run before a reply is rendered.
 */
package ph.raltafen.raltaFen.Views.Fragments.Tables;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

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

public class TableMembershipDueFragment extends TableFragment<TableItem> {
    /**
     * Footer view that holds the dues subtotal and the service fees; it stays null until
     * initializeColumns runs.
     */
    DisplayTotalFee totalFee;
    @Override
    protected TableDataAdapter<TableItem> getInitAdapter() {
        // The adapter reads the shared items list that renderItems refills, and passes false as
        // its editable argument.
        return new TableDataAdapter<TableItem>(getContext(), items, false) {
            @Override
            public LinkedHashMap<String, ColumnItem> getColumns() {
                // A LinkedHashMap keeps insertion order, so the columns appear as year, amount,
                // late fee. The KEY_TOTAL attribute stored by renderItems has no column here.
                LinkedHashMap<String, ColumnItem> columns = new LinkedHashMap<>();
                ColumnItem year = new ColumnItem(getString(R.string.KEY_CALENDAR_YEAR), getString(R.string.TITLE_CALENDAR_YEAR));
                columns.put(year.getKey(), year);

                ColumnItem amount = new ColumnItem(getString(R.string.KEY_AMOUNT), getString(R.string.TITLE_AMOUNT));
                columns.put(amount.getKey(), amount);

                ColumnItem lateFee = new ColumnItem(getString(R.string.KEY_LATE_FEE), getString(R.string.TITLE_LATE_FEE));
                columns.put(lateFee.getKey(), lateFee);

                return columns;
            }
            @Override
            public void renderCellView(int position, View cellItem, ColumnItem column, TableItem row) {
                DisplayItem item = new DisplayItem(row.getKey(), row.getRenderType());
                // Only the year is shown as stored. Amount and late fee are parsed as floats and
                // formatted as currency, which works for null values only because renderItems
                // stored "0" for them.
                if(column.getKey().equals(getString(R.string.KEY_CALENDAR_YEAR))) {
                    item.setValue((String) row.getAttr(column.getKey()));
                } else {
                    item.setValue(Utilities.formatCurrency(Float.parseFloat((String)row.getAttr(column.getKey()))));
                }
                UIManager.renderDisplayView(getContext(), cellItem, item);
            }
            @Override
            public View getCellItem(int position, View convertView, ColumnItem column, TableItem row) {
                return UIManager.getDisplayItemView(getContext(), column);
            }
        };
    }

    @Override
    protected void initializeColumns() {
        super.initializeColumns();

        // Built after super.initializeColumns(), with full width and the membership payment type,
        // and the footer container is made visible to show it.
        this.totalFee = new DisplayTotalFee(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.totalFee.setLayoutParams(layoutParams);
        this.totalFee.setType(Constants.PaymentType.Membership);
        this.tableFooter.addView(this.totalFee);
        this.tableFooter.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData(final ResultInterface resultInterface) {
        HashMap<String, Object> params = new HashMap<>();
        User user = SessionManager.auth();
        params.put(getString(R.string.KEY_USER_ID), user.id);

        HttpClientApi.loadMembershipDues(params,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                renderData(response);
                // The callback is optional. On success it gets the raw reply, and on failure it
                // gets the Volley error after the error has been shown.
                if(resultInterface != null) {
                    resultInterface.onComplete(response, null);
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.showError(error);
                if(resultInterface != null) {
                    resultInterface.onComplete(null, error);
                }
            }
        });
    }

    protected void renderData(String data) {
        try
        {
            // Both keys are read before either render method runs, so a reply without
            // "service_fees" throws here and leaves the table unchanged. Any exception is only
            // logged, including a wrong-type cast or a NumberFormatException from a render method.
            final JSONObject responseJSON = new JSONObject(data);
            JSONArray membershipDueItems = (JSONArray)responseJSON.get("membership_dues_items");
            JSONObject serviceFees = (JSONObject)responseJSON.get("service_fees");
            renderItems(membershipDueItems);
            renderFees(serviceFees);
        }
        catch(Exception ex) {
            Log.e(getClass().getSimpleName(), "" + ex.getMessage());
        }
    }

    protected void renderItems(JSONArray membershipDueItems) {
        // Rows are rebuilt from scratch. Each row key is the array index as a string ("0", "1",
        // ...), so a skipped row leaves a gap in the keys.
        items.clear();
        float grandTotal = 0F;
        for(int i = 0; i < membershipDueItems.length(); i++) {
            try {
                // A row missing the year, amount or late fee key throws JSONException. That row is
                // skipped and adds nothing to the grand total, and the loop goes on with the next
                // row.
                JSONObject item = new JSONObject(membershipDueItems.getString(i));
                TableItem tableItem = new TableItem(String.valueOf(i));
                tableItem.putAttr(getString(R.string.KEY_CALENDAR_YEAR), item.getString(getString(R.string.KEY_CALENDAR_YEAR)));
                tableItem.putAttr(getString(R.string.KEY_AMOUNT), item.get(getString(R.string.KEY_AMOUNT)) == JSONObject.NULL ? "0" : item.getString(getString(R.string.KEY_AMOUNT)));
                tableItem.putAttr(getString(R.string.KEY_LATE_FEE), item.get(getString(R.string.KEY_LATE_FEE)) == JSONObject.NULL ? "0" : item.getString(getString(R.string.KEY_LATE_FEE)));

                // A null amount or late fee counts as 0, so the cell shows 0.00 instead of failing to
                // parse. The row total is amount plus late fee. For example, "500" and "50" give
                // 550.0, and that is added to the grand total shown as the footer subtotal.
                float total = 0F;
                if(!item.isNull(getString(R.string.KEY_AMOUNT))) {
                    total = total + Float.parseFloat(item.getString(getString(R.string.KEY_AMOUNT)));
                }
                if(!item.isNull(getString(R.string.KEY_LATE_FEE))) {
                    total = total + Float.parseFloat(item.getString(getString(R.string.KEY_LATE_FEE)));
                }
                tableItem.putAttr(getString(R.string.KEY_TOTAL), String.valueOf(total));

                grandTotal = grandTotal + total;

                addItem(tableItem);
            } catch (JSONException ex) {
                ex.printStackTrace();
                Log.e(getClass().getSimpleName(), "" + ex.getMessage());
            }
        }
        // The adapter refresh and the subtotal run once, after the loop. A NumberFormatException
        // inside the loop escapes to renderData and skips both.
        adapter.notifyDataSetChanged();
        this.totalFee.setSubtotal(grandTotal);
    }

    protected void renderFees(JSONObject serviceFeesJSON) {
        // Each entry must be an object with name and value fields. The map is keyed by name, so a
        // repeated name keeps the later entry in iteration order. Entries with a missing field are
        // dropped without logging.
        Iterator<String> keys = serviceFeesJSON.keys();
        Map<String, Float> fees = new HashMap<String, Float>();
        while(keys.hasNext()) {
            String key = keys.next();
            try {
                JSONObject feeJSON = (JSONObject)serviceFeesJSON.get(key);
                fees.put(feeJSON.getString(getString(R.string.KEY_NAME)), Float.parseFloat(feeJSON.getString(getString(R.string.KEY_VALUE))));
            }
            catch(JSONException ex) {
            }
        }
        this.totalFee.setFees(fees);
    }
}
