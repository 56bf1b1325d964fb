/*
 * Adds a name row to the base form list adapter: a row type that shows a User and opens a separate
 * activity for editing the name. onCreateViewHolder lets the base class build every holder and
 * swaps in UserViewHolder only for LIST_ITEM_FORM_INPUT_USER. On bind the holder shows the row's
 * User, puts a right-angle icon in the suffix container, and sets a click handler. The handler
 * starts FormBillingUserActivity with the current first and last names and the row id. Request
 * code 1092 ties the returned value to BillingFormFragment.onActivityResult.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvalin.core.Components.Form.FormFieldDefault;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.FormInputViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingUserActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class BillingFormDataAdapter extends BaseFormListDataAdapter<ListItem, BaseListViewHolder<ListItem>> {

    /**
     * View type for the name row; BillingFormFragment uses the same constant to build, enable and
     * validate that row.
     */
    static public final int LIST_ITEM_FORM_INPUT_USER = 2001;

    public BillingFormDataAdapter(Context context) {

        super(context);

    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The base holder is always built first and is kept for every view type except
        // LIST_ITEM_FORM_INPUT_USER.
        BaseListViewHolder<ListItem> holder = super.onCreateViewHolder(parent, viewType);

        holder = viewType == LIST_ITEM_FORM_INPUT_USER ?
                new UserViewHolder(new FormFieldDefault(getContext()), viewType) : holder;

        return holder;

    }

    public final class UserViewHolder extends FormInputViewHolder {

        protected LinearLayout suffixContainer;

        public UserViewHolder(final View itemView, int viewType) {

            super(itemView, viewType);

            // Looked up in the FormFieldDefault layout; onBind relies on this container being
            // present.
            suffixContainer = itemView.findViewById(R.id.suffixContainer);

        }

        @Override
        public void onBind(ListItem itemObj, int index) {

            super.onBind(itemObj, index);

            FormFieldDefault itemView = (FormFieldDefault) this.itemView;

            // The row value may be null; the click handler then sends null for both names.
            final User attr = (User) itemObj.getAttr("value", null);

            itemView.setValue(attr);

            IconTextView v = (IconTextView) LayoutInflater.from(context)
                    .inflate(R.layout.icon_layout, (ViewGroup) this.itemView, false);

            v.setText(getString(R.string.FA_ANGLE_RIGHT));

            suffixContainer.setVisibility(View.VISIBLE);
            // Clearing before adding means a recycled holder shows one icon, not one more per
            // bind.
            suffixContainer.removeAllViews();
            suffixContainer.addView(v);

            itemView.setVOnClickListener(v1 -> {

                HashMap<String, Serializable> data = new HashMap<>();

                HashMap<String, String> formData = new HashMap<>();

                formData.put("given_name", attr != null ? attr.getFirstName() : null);
                formData.put("last_name", attr != null ? attr.getLastName() : null);

                data.put("form", formData);
                // The row id (for example "user") comes back as the result key, so the fragment
                // can find the row with getItemById.
                data.put("key", itemObj.getId());

                // request code handled in BillingFormFragment.onActivityResult
                NavigationManager.pushActivity(FormBillingUserActivity.class, data, 1092);

            });

        }

    }

}
