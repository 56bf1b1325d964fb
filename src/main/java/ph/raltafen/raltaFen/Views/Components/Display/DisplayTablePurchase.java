/*
 * Renders a purchase as a three-column table (item, quantity, amount): a header row, one row per
 * order entry with a divider line under each, and a footer row holding the summed amount.
 * initialize finds the header, items and footer containers and draws the header plus a footer
 * built from the starting total of 0. setPurchase stores the purchase and calls render, which
 * rebuilds the item rows and recomputes total before redrawing the footer, so the footer shows the
 * sum from the latest item pass. initializeArgs reads the theme's list divider that renderItems
 * puts between rows.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Purchase;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class DisplayTablePurchase extends DisplayDefault {
    public LinearLayout displayTable, displayTableHeader, displayTableItems, displayTableFooter;

    public ArrayList<String> headers = new ArrayList<>();
    public ArrayList<Object> items = new ArrayList<>();
    /**
     * Sum of the parsed item amounts; renderItems resets and refills it and renderFooter only
     * reads it, so the footer must be drawn after the items to show the current sum.
     */
    protected float total = 0;
    /**
     * Taken from the theme's listDivider attribute; it is null if the theme defines no such
     * drawable, which leaves the divider views without a background.
     */
    protected Drawable divider;
    public Purchase purchase;

    public DisplayTablePurchase(Context context) {
        super(context);
    }

    public DisplayTablePurchase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void inflateLayout() {
        inflater.inflate(R.layout.display_table, this, true);
    }

    public void initialize() {
        super.initialize();
        displayTable = findViewById(R.id.displayTable);
        displayTableHeader = findViewById(R.id.displayTableHeader);
        displayTableItems = findViewById(R.id.displayTableItems);
        displayTableFooter = findViewById(R.id.displayTableFooter);

        renderHeader();
        renderFooter();
    }

    public void initializeArgs() {
        super.initializeArgs();
        // The array holds only listDivider, so index 0 below refers to it; recycle must come after
        // the read because the array is returned for reuse.
        TypedArray attrsArray = getContext().obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attrsArray.getDrawable(0);
        attrsArray.recycle();
    }

    protected void renderHeader() {
        displayTableHeader.removeAllViews();
        // attachToRoot is false so the row is not added to this view; this is used only to build
        // its layout params, and the row is added to the header container below.
        View layoutHeader = LayoutInflater.from(getContext()).inflate(R.layout.purchase_table_header_view_holder, this, false);

        TextView textName = layoutHeader.findViewById(R.id.name);
        TextView textQuantity = layoutHeader.findViewById(R.id.quantity);
        TextView textAmount = layoutHeader.findViewById(R.id.amount);

        textName.setText("Item");
        textQuantity.setText("Qty");
        textAmount.setText("Amount");

        // The 20dp start inset on the name matches the 20dp horizontal padding that item rows put
        // on the whole row, so the first column lines up.
        textName.setPadding(Utilities.dpToPixel(20), textName.getPaddingTop(), 0, textName.getPaddingBottom());
        textQuantity.setPadding(Utilities.dpToPixel(5), textQuantity.getPaddingTop(), Utilities.dpToPixel(5), textQuantity.getPaddingBottom());
        textAmount.setPadding(0, textAmount.getPaddingTop(), 0, textAmount.getPaddingBottom());

        displayTableHeader.addView(layoutHeader);
    }

    protected void renderItems() {
        // The table replaces the inherited value text, so that view is hidden.
        displayValue.setVisibility(GONE);

        // Clearing first keeps repeated setPurchase calls from stacking duplicate rows.
        displayTableItems.removeAllViews();
        int paddingHorizontal = Utilities.dpToPixel(20);
        int paddingVertical = Utilities.dpToPixel(0);
        // Reset so a second render does not add the same amounts again.
        total = 0;
        // purchase and its order must be set before this runs; the loop itself is outside the try,
        // so only per-entry failures are caught.
        for (Object order: purchase.order) {
            try {
                // Each entry goes through Gson to JSON text and back into a JSONObject, so it can
                // be read by key whatever its Java type.
                JSONObject orderData = new JSONObject(new Gson().toJson(order));
                String name = orderData.getString("name");
                String quantity = orderData.getString("quantity");
                // The amount is read as a string and parsed, e.g. "150.50" gives 150.5; a missing
                // key or a non-numeric string throws here, before total changes, so that entry
                // adds neither a row nor an amount.
                float amount = Float.parseFloat(orderData.getString("amount"));
                total += amount;

                View layoutItem = LayoutInflater.from(getContext()).inflate(R.layout.purchase_table_item_view_holder, this, false);
                TextView textName = layoutItem.findViewById(R.id.name);
                TextView textQuantity = layoutItem.findViewById(R.id.quantity);
                TextView textAmount = layoutItem.findViewById(R.id.amount);

                textName.setText(name);
                textQuantity.setText(quantity);
                textAmount.setText(Utilities.formatCurrency(amount));

                layoutItem.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                textName.setPadding(0, textName.getPaddingTop(), 0, textName.getPaddingBottom());
                textQuantity.setPadding(Utilities.dpToPixel(5), textQuantity.getPaddingTop(), Utilities.dpToPixel(5), textQuantity.getPaddingBottom());
                textAmount.setPadding(0, textAmount.getPaddingTop(), 0, textAmount.getPaddingBottom());

                // Zero width with weights 2:1:1 gives the name half the row and quantity and
                // amount a quarter each.
                textName.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
                textQuantity.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                textAmount.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

                displayTableItems.addView(layoutItem);

                View topicDivider = new View(getContext());
                topicDivider.setPadding(0, 0, 0, 0);
                topicDivider.setBackground(divider);
                // The height is 2 pixels, not dp; a divider follows every row, including the last
                // one.
                topicDivider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
                displayTableItems.addView(topicDivider);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(getClass().getSimpleName(), "" + e.getMessage());
            }
        }
    }

    protected void renderFooter() {
        displayTableFooter.removeAllViews();
        // The footer reuses the header layout so its columns are styled and spaced like the
        // header.
        View layoutFooter = LayoutInflater.from(getContext()).inflate(R.layout.purchase_table_header_view_holder, this, false);

        TextView textName = layoutFooter.findViewById(R.id.name);
        TextView textQuantity = layoutFooter.findViewById(R.id.quantity);
        TextView textAmount = layoutFooter.findViewById(R.id.amount);

        textName.setText(Constants.BLANK);
        // The quantity column carries the total label so the sum sits in the amount column beside
        // it.
        textQuantity.setText(getString(R.string.TITLE_TOTAL));
        textAmount.setText(Utilities.formatCurrency(total));

        textName.setPadding(Utilities.dpToPixel(20), textName.getPaddingTop(), 0, textName.getPaddingBottom());
        textQuantity.setPadding(Utilities.dpToPixel(5), textQuantity.getPaddingTop(), Utilities.dpToPixel(5), textQuantity.getPaddingBottom());
        textAmount.setPadding(0, textAmount.getPaddingTop(), 0, textAmount.getPaddingBottom());

        displayTableFooter.addView(layoutFooter);
    }

    /**
     * Items come first because they compute the total the footer shows.
     */
    public void render() {
        renderItems();
        renderFooter();
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
        render();
    }
}
