/*
 * Shows the signed-in user's shopping cart as an editable table of item, price, quantity and an
 * action column, with a footer for item count and subtotal. loadData fetches the cart, and
 * renderData parses it. renderItems then refills the rows and sets the footer, after which the
 * footer recalculates its fees. An empty cart shows a message that closes the screen. Tapping a
 * row opens OrderActivity for that row. A long press asks before deleting the row through
 * removeOrder, and the cart is reloaded once the success message is dismissed.
 */
package ph.raltafen.raltaFen.Views.Fragments.Tables;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Order.OrderActivity;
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

public class TableOrderFragment extends TableFragment<TableItem> {
    DisplayTotalFee totalFee;
    /**
     * Raw length of the last shopping_cart_items array, including rows that failed to parse. The
     * footer's item count uses only the rows actually added.
     */
    protected int countTotalItems = 0;
    protected float subtotal;
    protected float total;


    @Override
    protected void initialize() {
        // Set before super.initialize(). getInitAdapter passes this flag to the adapter, so it
        // must already be true when the adapter is built.
        this.editable = true;

        super.initialize();
    }

    @Override
    protected TableDataAdapter<TableItem> getInitAdapter() {
        return new TableDataAdapter<TableItem>(getContext(), items, editable) {
            @Override
            public LinkedHashMap<String, ColumnItem> getColumns() {
                LinkedHashMap<String, ColumnItem> columns = new LinkedHashMap<>();
                // Column weights of 1.5, default, 0.5 and 0.35 give the item column the most width
                // and the action column the least. The action column's title is the FA_COG string,
                // and rows store no attribute for it.
                ColumnItem item = new ColumnItem(getString(R.string.KEY_ITEM), 1.5F, getString(R.string.TITLE_ITEM));
                columns.put(item.getKey(), item);

                ColumnItem price = new ColumnItem(getString(R.string.KEY_PRICE), getString(R.string.TITLE_PRICE));
                columns.put(price.getKey(), price);

                ColumnItem qty = new ColumnItem(getString(R.string.KEY_QUANTITY), 0.5F, getString(R.string.TITLE_QUANTITY));
                columns.put(qty.getKey(), qty);

                columns.put(getString(R.string.KEY_ACTION), new ColumnItem(getString(R.string.KEY_ACTION), 0.35F,
                        getString(R.string.FA_COG)));

                return columns;
            }

            @Override
            public View getCellItem(int position, View convertView, ColumnItem column, TableItem row) {
                return UIManager.getDisplayItemView(getContext(), column);
            }

            @Override
            public void renderCellView(int position, View cellItem, ColumnItem column, TableItem row) {
                DisplayItem item = new DisplayItem(row.getKey(), row.getRenderType());

                // The item cell also shows the ticket title as its description, and the validity
                // text that renderItems stored under "error".
                if(column.getKey().equals(getString(R.string.KEY_ITEM))) {
                    item.description = (String)row.getAttr(getString(R.string.KEY_DESCRIPTION));
                    item.error = (String)row.getAttr("error");
                }

                // Price is formatted as currency (total too, though this table has no total
                // column). Every other column shows its stored value.
                if(column.getKey().equals(getString(R.string.KEY_PRICE)) ||
                column.getKey().equals(getString(R.string.KEY_TOTAL))) {
                    item.setValue(Utilities.formatCurrency(Float.parseFloat((String)row.getAttr(column.getKey()))));
                } else {
                    item.setValue((String) row.getAttr(column.getKey()));
                }

                UIManager.renderDisplayView(getContext(), cellItem, item);
            }
        };
    }

    @Override
    protected void initializeColumns() {
        super.initializeColumns();

        this.totalFee = new DisplayTotalFee(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.totalFee.setLayoutParams(layoutParams);
        // This footer uses the Tickets payment type, whereas the membership table uses Membership.
        this.totalFee.setType(Constants.PaymentType.Tickets);
        this.tableFooter.addView(this.totalFee);
        this.tableFooter.setVisibility(View.VISIBLE);

        this.listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row is looked up by position in the shared list at click time. Its id,
                    // ticket id and quantity are passed to OrderActivity as Serializable
                    // parameters.
                    final TableItem item = items.get(position);

                    HashMap<String, Serializable> params = new HashMap<>();
                    params.put(getString(R.string.KEY_ID), item.getKey());
                    params.put(getString(R.string.KEY_TICKET_ID), (Serializable)item.getAttr(getString(R.string.KEY_TICKET_ID)));
                    params.put(getString(R.string.KEY_QUANTITY), (Serializable)item.getAttr(getString(R.string.KEY_QUANTITY)));
                    NavigationManager.pushActivity(OrderActivity.class, params, 1095);
                }
            }
        );

        this.listView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Buttons are keyed by their titles. Yes uses the Negative type and
                        // removes the row, while No has an empty handler.
                        HashMap<String, HashMap<Constants.AlertDialogButtonType, DialogInterface.OnClickListener>> buttons =
                                new HashMap<>();
                        buttons.put(getString(R.string.TITLE_YES),
                                UIManager.createAlertDialogButton(Constants.AlertDialogButtonType.Negative, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // position was captured at the long press, but the item is
                                        // read from items only when Yes is pressed.
                                        removeItem(position, items.get(position));
                                    }
                                }));
                        buttons.put(getString(R.string.TITLE_NO),
                                UIManager.createAlertDialogButton(Constants.AlertDialogButtonType.Neutral, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }));
                        UIManager.showMessage(getString(R.string.MESSAGE_REMOVE_ITEM),
                        getString(R.string.TITLE_DELETE), null, buttons, null);
                        // Returning true consumes the long press, so the click listener does not
                        // also open OrderActivity.
                        return true;
                    }
                }
        );
    }

    protected void onEmptyItems() {
        // Dismissing this message pops the activity, so an empty cart does not stay on screen.
        UIManager.showError("You don't have any items in your shopping cart.", new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                NavigationManager.popActivity();
            }
        });
    }

    protected void removeItem(final int position, final TableItem item) {
        // A progress indicator shows while the request runs. The server removes the row by its
        // key, which renderItems took from the cart item's "id".
        UIManager.showProgress();
        HttpClientApi.removeOrder(item.getKey(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                UIManager.showSuccess(getString(R.string.MESSAGE_SUCCESS_REMOVE), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The list reloads from the server only after the success message is
                        // dismissed; the row is not removed locally.
                        startLoadData();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UIManager.showError(volleyError);
            }
        });
    }

    @Override
    public void loadData(final ResultInterface resultInterface) {
        HashMap<String, Object> params = new HashMap<>();
        User user = SessionManager.auth();
        params.put(getString(R.string.KEY_USER_ID), user.id );
        HttpClientApi.loadOrders(params,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                renderData(response);
                // If no row was added, including when every row failed to parse, onEmptyItems runs
                // and the callback is not called.
                if(items.size() <= 0) {
                    onEmptyItems();
                } else {
                    if(resultInterface != null) {
                        resultInterface.onComplete(response, null);
                    }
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
            final JSONObject responseJSON = new JSONObject(data);
            // Only the item array is read here. totalFee.renderFees() runs after renderItems has
            // set the item count and subtotal. A missing array or a reply that is not JSON is only
            // logged, and the old rows stay in place.
            JSONArray shoppingCartItems = (JSONArray)responseJSON.get("shopping_cart_items");
            renderItems(shoppingCartItems);
            totalFee.renderFees();
        }
        catch(Exception ex) {
            Log.e(Constants.TAG, ex.getMessage());
        }
    }

    protected void renderItems(JSONArray shoppingCartItems) {
        items.clear();
        countTotalItems = shoppingCartItems.length();

        float grandTotal = 0F;
        for(int i = 0; i < shoppingCartItems.length(); i++)
        {
            try
            {
                JSONObject item = new JSONObject(shoppingCartItems.getString(i));
                // Any missing field throws JSONException, and the row is skipped without adding to
                // the grand total, since the total is added only after every read succeeds. The
                // "id" key becomes the row key used by removeOrder and the click handler.
                TableItem tableItem = new TableItem(item.getString("id"));
                tableItem.putAttr(getString(R.string.KEY_ITEM), item.getString("event_title"));
                tableItem.putAttr(getString(R.string.KEY_DESCRIPTION), item.getString("ticket_title"));
                tableItem.putAttr("error", item.getString("valid_until_description"));
                tableItem.putAttr(getString(R.string.KEY_TICKET_ID), item.getString("ticket_id"));
                // Quantity and price are stored as the types the JSON holds, not converted to
                // strings.
                tableItem.putAttr(getString(R.string.KEY_QUANTITY), item.get("quantity"));
                tableItem.putAttr(getString(R.string.KEY_PRICE), item.get("price"));

                int quantity = item.getInt("quantity");
                double price = item.getDouble("price");
                // Each row adds quantity times price, computed in double and narrowed to float at
                // every step. For example, 2 × 150.0 plus 1 × 99.5 gives 399.5.
                grandTotal = (float)(grandTotal + quantity * price);

                addItem(tableItem);
            } catch (JSONException ex) {
                ex.printStackTrace();
                Log.e(Constants.TAG, ex.getMessage());
            }
        }
        adapter.notifyDataSetChanged();
        // The item count is the number of rows added. With 3 rows where one lacks "ticket_id",
        // countTotalItems is 3 but the footer gets 2.
        this.totalFee.setItemCount(items.size());
        this.totalFee.setSubtotal(grandTotal);
    }

    protected void renderFees(JSONObject serviceFeesJSON) {
        // Parses fees the same way as the membership table: each entry needs name and value, a
        // repeated name keeps the later entry, and entries with a missing field are dropped
        // without logging.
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
