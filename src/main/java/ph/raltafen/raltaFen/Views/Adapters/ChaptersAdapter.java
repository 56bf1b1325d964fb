/*
 * Renders each Chapter as a single-line list row that shows its name on the primary-color
 * background, inside a sticky-header list base adapter, and supplies a null header value for every
 * position.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import ph.raltafen.raltaFen.Models.Chapter;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.BaseStickyListAdapter;

public class ChaptersAdapter extends BaseStickyListAdapter<Chapter> {

    public ChaptersAdapter(Context context, List<Chapter> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int position, Chapter object) {
        // Every position uses the same platform layout, whose root is one TextView, which is why
        // renderView can cast the row view straight to TextView.
        return android.R.layout.simple_list_item_1;
    }

    @Override
    protected void renderView(int position, View v, Chapter chapter) {
        ((TextView) v).setText(chapter.name);
        v.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected Object getHeaderValue(int position) {
        return null;
    }
}
