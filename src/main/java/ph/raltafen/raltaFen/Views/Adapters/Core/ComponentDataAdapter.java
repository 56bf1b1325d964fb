/*
 * Sticky-header list adapter for component items: each row becomes a display view or a form view
 * depending on the item's type, and rows are grouped under headers by the item's render group. Row
 * creation and binding are delegated to UIManager, with the binding branch chosen by the view's
 * class rather than the item's. Header views are inflated from a header layout and their text is
 * set to the group value.
 */
package ph.raltafen.raltaFen.Views.Adapters.Core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayBase;
import ph.raltafen.raltaFen.Views.Components.Form.FormInput;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ComponentDataAdapter extends BaseDataAdapter<ComponentItem> implements StickyListHeadersAdapter {
    public ComponentDataAdapter(Context context, List<ComponentItem> data) {
        super(context, data);
    }

    @Override
    protected View getItemView(int position, ViewGroup parent, ComponentItem item) {
        // Items that are neither DisplayItem nor FormItem get an empty plain View, which
        // renderView then leaves untouched because it is neither DisplayBase nor FormInput.
        View view = new View(getContext());
        if (item instanceof DisplayItem) view = UIManager.getDisplayItemView(getContext(), item);
        else if (item instanceof FormItem) view = UIManager.getFormItemView(getContext(), item);
        return view;
    }

    @Override
    protected void renderView(int position, View convertView, ComponentItem item) {
        if (convertView instanceof DisplayBase) {
            UIManager.renderDisplayView(getContext(), convertView, (DisplayItem) item);
        } else if (convertView instanceof FormInput) {
            UIManager.renderFormView(getContext(), convertView, (FormItem) item);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        Object headerValue = getHeaderValue(position);
        if (convertView == null) {
            convertView = getGroupView(position, parent);
            // The tag is set only when the header view is first created; a reused convertView
            // keeps its earlier tag while its text is refreshed below.
            convertView.setTag(headerValue);
        }
        renderHeaderView(position, convertView, parent);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        Object headerValue = getHeaderValue(position);
        // Rows whose render groups are equal get the same id and so share a header; a null group
        // maps to id 0, so all ungrouped rows share one header.
        if (headerValue != null) return headerValue.hashCode();
        else return 0;
    }

    protected View getGroupView(int position, ViewGroup parent) {
        return inflater.inflate(R.layout.display_segment_header, parent, false);
    }

    protected Object getHeaderValue(int position) {
        ComponentItem item = data.get(position);
        return item.getRenderGroup();
    }

    protected void renderHeaderView(int position, View convertView, ViewGroup parent) {
        Object headerValue = getHeaderValue(position);
        TextView headerView = convertView.findViewById(R.id.header);
        // The render group is cast to String, so groups are expected to be strings or null.
        UIManager.setText(headerView, (String) headerValue);
    }
}
