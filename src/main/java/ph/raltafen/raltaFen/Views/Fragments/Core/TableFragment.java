/*
 * A table list fragment. It inflates a table layout and builds one bold header cell for each
 * column the adapter reports. On start it shows a shimmer placeholder while the subclass's
 * loadData runs. Once loadData calls back, whether with a result or an error, the placeholder is
 * hidden and the content shown after a delay of 500 passed to Utilities.setTimeout. The subclass
 * must invoke the callback, or the placeholder stays up.
 */
package ph.raltafen.raltaFen.Views.Fragments.Core;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.ColumnItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Core.TableDataAdapter;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public abstract class TableFragment<M extends Model>
        extends BaseListFragment<M, TableDataAdapter<M>> {

    protected ShimmerFrameLayout pageLoader;
    protected View mainContent;
    protected View contentView;
    protected LinearLayout tableHeader;
    protected LinearLayout tableFooter;
    protected boolean editable;
    /**
     * When true, onStart triggers a load each time the fragment starts, not only the first time.
     */
    protected boolean loadOnStart = true;

    public abstract void loadData(ResultInterface ri);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_table_list, container, false);
        return contentView;
    }

    @Override
    protected void initialize() {
        // super.initialize assigns adapter, and initializeColumns reads its columns, so this order
        // is required.
        super.initialize();
        initializeColumns();

        if (getView() == null) return;

        pageLoader = getView().findViewById(R.id.pagePlaceholder);
        mainContent = getView().findViewById(R.id.mainContent);
    }

    protected void initializeColumns() {
        // Header cells are appended to whatever the header already holds, so a second call would
        // add each column again.
        tableHeader = getView().findViewById(R.id.tableHeader);

        tableFooter = getView().findViewById(R.id.tableFooter);

        // Header cells appear in the iteration order of the map returned by getColumns.
        for (Map.Entry<String, ColumnItem> item : adapter.getColumns().entrySet()) {
            ColumnItem column = item.getValue();
            tableHeader.addView(getHeaderView(item.getKey(), column));
        }

        tableHeader.setVisibility(View.VISIBLE);
        // These padding values are raw pixels, not scaled by screen density.
        tableHeader.setPadding(30, 10, 30, 10);
        tableFooter.setPadding(30, 10, 30, 10);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Because onStart runs again whenever the fragment restarts, data reloads on every return
        // to it while loadOnStart is true.
        if (loadOnStart) {
            startLoadData();
        }
    }

    public void startLoadData() {
        // pageLoader and mainContent are found in initialize, so this must not run before the view
        // exists.
        mainContent.setVisibility(View.GONE);
        pageLoader.setVisibility(View.VISIBLE);
        pageLoader.startShimmer();

        loadData(new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception e) {
                // The result and error are ignored here. Success and failure both end with the
                // content shown after the delay.
                Utilities.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        pageLoader.stopShimmer();
                        mainContent.setVisibility(View.VISIBLE);
                        pageLoader.setVisibility(View.GONE);
                    }
                }, 500);
            }
        });
    }

    protected View getHeaderView(String key, ColumnItem column) {
        LinearLayout container = new LinearLayout(getContext());
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width 0 with a weight shares the row by weight. A weight of 0 or less becomes 1, so
        // columns weighted 2 and 0 split the width 2:1.
        layout.weight = column.getWeight() > 0. ? column.getWeight() : 1.f;

        // Only in editable tables is the action column's container centered.
        if (editable && key.equals(getString(R.string.KEY_ACTION))) {
            container.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        container.setLayoutParams(layout);

        IconTextView textView = new IconTextView(getContext());
        textView.setText(column.getValue());
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.FONT_T3));
        textView.setTextColor(getContext().getResources().getColor(R.color.black));

        container.setPadding(30, 10, 30, 10);
        container.addView(textView);
        return container;
    }
}
