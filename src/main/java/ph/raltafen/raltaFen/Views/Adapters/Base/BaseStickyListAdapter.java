/*
 * Supplies sticky-header list rows whose item views are built once per position and cached, while
 * header views are recycled through a holder. Subclasses pick a layout per item, fill it in
 * renderView, and return a header value for each position. Rows with equal header values get the
 * same header id and so sit under one header. Every row gets page-margin padding after rendering,
 * and replacing the data through setData discards the cached rows.
 */
package ph.raltafen.raltaFen.Views.Adapters.Base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Base StickyList Adapter
 */
public abstract class BaseStickyListAdapter<T> extends GenericArrayAdapter<T> implements StickyListHeadersAdapter {

    /**
     * Views are cached per position and built once. convertView is ignored, so each row keeps its
     * own view, and whatever the user entered in it, until the data is replaced.
     */
    protected Map<Integer, View> views = new HashMap<>();
    protected boolean applyPadding = true;

    public BaseStickyListAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T u = data.get(position);

        View view = null;
        if (!views.containsKey(position)) {
            view = inflater.inflate(getLayoutId(position, u), parent,false);
            view.setTag(u);
            views.put(position, view);
        } else {
            view = views.get(position);
        }
        // The tag is set on every call, not only on inflation, so a cached view always carries the
        // item now at its position.
        view.setTag(u);
        // renderView runs on each call, cache hits included, so it must be safe to repeat on a
        // view that is already filled.
        renderView(position, view, u);
        applyPadding(view);
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Object headerValue = getHeaderValue(position);

        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.display_segment_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header value must be a String or null; null hides the header text through
        // HeaderViewHolder.setText.
        holder.setText((String) headerValue);
        renderHeader(position, convertView);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        Object headerValue = getHeaderValue(position);
        if (headerValue == null) {
            return 0;
        } else {
            return headerValue.hashCode();
        }
    }

    public void setData(List<T> data) {
        // Cached rows are dropped before new data arrives, otherwise a position would keep showing
        // the view built for its old item.
        if (views != null) {
            views.clear();
        }
        setData(data, true);
    }

    protected String getString(int id) { return context.getString(id); }

    protected abstract void renderView(int position, View view, T u);
    protected abstract Object getHeaderValue(int position);
    protected abstract int getLayoutId(int position, T u);
    protected void renderHeader(int position, View view) {}

    protected void applyPadding(View view) {
        // Horizontal padding uses PAGE_MARGIN, while top and bottom both use PAGE_MARGIN_BOTTOM.
        int pagePadding = getContext().getResources().getDimensionPixelOffset(R.dimen.PAGE_MARGIN);
        int pagePaddingBottom = getContext().getResources().getDimensionPixelOffset(R.dimen.PAGE_MARGIN_BOTTOM);
        view.setPadding(pagePadding, pagePaddingBottom, pagePadding, pagePaddingBottom);
    }

    public static class HeaderViewHolder {
        public TextView text;

        public void setText(String text) {
            // A null text hides the view entirely rather than leaving an empty line.
            this.text.setVisibility(text == null ? View.GONE : View.VISIBLE);
            this.text.setText(text);
        }
    }
}
