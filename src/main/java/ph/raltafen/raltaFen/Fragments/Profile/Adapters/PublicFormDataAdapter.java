/*
 * Extends the base form adapter so that input rows of view types 100 through 112 use a holder that
 * adds a toggle switch to the standard input row. Other view types keep the holder the base
 * adapter builds. On each bind the holder first lets the base form holder fill the row, then makes
 * sure a switch is present, creating one only when the row has none.
 */
package ph.raltafen.raltaFen.Fragments.Profile.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.FormInputViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import ph.raltafen.raltaFen.R;

public class PublicFormDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder>{

    public PublicFormDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base holder stays in place for any view type outside 100–112.
        BaseListViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch(viewType) {
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
                // Passing viewType lets the base form layout and holder build the matching kind of
                // input.
                holder = new PublicFormInputViewHolder(
                        FormInputViewHolder.getLayout(context, parent, viewType), viewType);
                break;
        }
        return holder;
    }

    /**
     * An inner class rather than a static one, so that it can reach the adapter's context when it
     * creates the switch.
     */
    class PublicFormInputViewHolder extends FormInputViewHolder {

        public PublicFormInputViewHolder(View view, int viewType) {
            super(view, viewType);
        }

        @Override
        public void onBind(ListItem item, int position) {
            super.onBind(item, position);
            // Runs after the base bind so that the switch is added to a row that is already
            // filled.
            renderSwitch(item);
        }

        // Adds the switch to the row only once; recycled rows already have it
        public void renderSwitch(ListItem item) {
            Switch switchButton = itemView.findViewById(R.id.switchButton);
            // The row's root view must be a LinearLayout, because the new switch is appended to
            // it.
            if (switchButton == null) {
                switchButton = new Switch(PublicFormDataAdapter.this.getContext());
                // Giving the switch this id is what lets the findViewById above find it on later
                // binds.
                switchButton.setId(R.id.switchButton);
                ((LinearLayout) itemView).addView(switchButton);
                switchButton = itemView.findViewById(R.id.switchButton);
            }
        }


    }
}
