/*
 * Binds a row's edit and confirm buttons to the View.OnClickListener objects stored in the item's
 * "onEdit" and "onConfirm" attributes; a missing attribute passes null, and a value of any other
 * type throws ClassCastException.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import android.view.View;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.android.material.button.MaterialButton;

import ph.raltafen.raltaFen.R;

public class EditOrConfirmViewHolder extends BaseListViewHolder<ListItem> {
    protected MaterialButton vEdit;
    protected MaterialButton vConfirm;

    public EditOrConfirmViewHolder(View view) {
        super(view);
        vEdit = view.findViewById(R.id.edit);
        vConfirm = view.findViewById(R.id.confirm);
    }

    @Override
    public void onBind(ListItem item, int position) {
        vEdit.setOnClickListener((View.OnClickListener) item.getAttr("onEdit"));
        vConfirm.setOnClickListener((View.OnClickListener) item.getAttr("onConfirm"));
    }
}
