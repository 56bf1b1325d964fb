/*
 * Adds only a Context constructor to BaseFormListDataAdapter, so ListItem rows render exactly as
 * in the inherited form adapter.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer;

import android.content.Context;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.ListItem;

public class LawyerConventionItemDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder> {
    public LawyerConventionItemDataAdapter(Context context)
    {
        super(context);
    }
}
