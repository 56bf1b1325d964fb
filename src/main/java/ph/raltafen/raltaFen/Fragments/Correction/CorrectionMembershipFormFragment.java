/*
 * Form for switching membership between annual and lifetime. getType picks the direction from the
 * existing request or, for a new one, from the signed-in user's membership type. loadItems then
 * builds different input rows for each direction, followed by the shared notes and supporting
 * document rows. As in the chapter form, inputs are editable only for a new or rejected request,
 * and the parent form handles submission.
 */
package ph.raltafen.raltaFen.Fragments.Correction;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.util.Log;

import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class CorrectionMembershipFormFragment extends CorrectionFormFragment {
    /**
     * An existing request keeps its stored type, so reopening it shows the same direction even if
     * the user's membership has changed since.
     */
    protected int getType() {
        User user = SessionManager.auth();

        // A lifetime member (membership_type 1) requests lifetime to annual, anyone else annual to lifetime
        return this.changeRequest != null ? changeRequest.type : (user.membership_type == User.USER_MEMBERSHIP_TYPE_LIFETIME ? ChangeRequest.CHANGE_REQUEST_TYPE_MEMBER_LIFETIME_TO_ANNUAL : ChangeRequest.CHANGE_REQUEST_TYPE_MEMBER_ANNUAL_TO_LIFETIME);
    }

    protected void loadItems() {
        // Clears the old rows because loadItems runs again on each data load.
        adapter.clear();

        List<ListItem> items = new ArrayList<>();
        ListItem item;
        HashMap rules = new HashMap();
        // Editable only for a new request or one with REJECTED status; every other status renders
        // read-only.
        enabled = this.changeRequest == null || Arrays.asList(ChangeRequest.CHANGE_REQUEST_STATUS_REJECTED).contains(this.changeRequest.status);

        // The signed-in user, used to prefill the lifetime number placeholder and the lifetime
        // date for a new request.
        User user = SessionManager.auth();


        items.addAll(getHeaders());

        item = new ListItem();
        item.setId("header_description");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr(this.getString(R.string.description), enabled ? getString(R.string.correction_membership_header_description) : null);
        items.add(item);
        item = new ListItem();
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr(this.getString(R.string.value), getString(R.string.correction_chapter_header));
        items.add(item);

        Log.e("Change Request", getType() + " - ");
        // Lifetime-to-annual asks only for the last annual payment date; the other direction asks
        // for the lifetime roll number and membership date.
        if (getType() == ChangeRequest.CHANGE_REQUEST_TYPE_MEMBER_LIFETIME_TO_ANNUAL) {
            item = new ListItem();
            // Display row with no input view type that shows the fixed direction text.
            item.setId("membership_type");
            item.setAttr(this.getString(R.string.label), getString(R.string.membership_type_label));
            item.setAttr(this.getString(R.string.KEY_PLACEHOLDER), getString(R.string.membership_type_placeholder));
            item.setAttr(this.getString(R.string.value), "Lifetime to Annual");
            items.add(item);

            item = new ListItem();
            item.setId("payment_date");
            item.setAttr(this.getString(R.string.required), true);
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
            item.setAttr(this.getString(R.string.label), getString(R.string.last_payment_date_annual_label));
            item.setAttr(this.getString(R.string.KEY_PLACEHOLDER), getString(R.string.last_payment_date_annual_placeholder));
            // Prefilled from the existing request's payment_date detail through
            // ChangeRequest.getValue, which yields null when it is absent.
            item.setAttr("value", changeRequest != null ? changeRequest.getValue("payment_date") : null);
            items.add(item);
        }
        else {
            item = new ListItem();
            item.setId("membership_type");
            item.setAttr(this.getString(R.string.label), getString(R.string.membership_type_label));
            item.setAttr(this.getString(R.string.KEY_PLACEHOLDER), getString(R.string.membership_type_placeholder));
            item.setAttr(this.getString(R.string.value), "Annual to Lifetime");
            items.add(item);

            item = new ListItem();
            item.setId("lifetime_roll_number");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
            item.setAttr(this.getString(R.string.label), getString(R.string.lifetime_member_number_label));
            item.setAttr(this.getString(R.string.required), true);
            // A roll number the user already has on file is shown only as the placeholder hint;
            // for a new request the field value stays empty.
            item.setAttr(this.getString(R.string.KEY_PLACEHOLDER), user.lifetime_roll_number !=null ? user.lifetime_roll_number : "enter lifetime membership number");
            item.setAttr("value", changeRequest != null ? changeRequest.getValue("lifetime_roll_number") : null);
            items.add(item);

            item = new ListItem();
            item.setId("lifetime_membership_date");
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
            item.setAttr(this.getString(R.string.label), getString(R.string.lifetime_member_date_label));
            item.setAttr(this.getString(R.string.KEY_PLACEHOLDER), getString(R.string.lifetime_member_date_placeholder));
            item.setAttr(this.getString(R.string.required), true);
            // Unlike the roll number, a new request prefills the user's stored lifetime membership
            // date as the actual value.
            item.setAttr("value", changeRequest != null ? changeRequest.getValue("lifetime_membership_date") : user.lifetime_membership_date);
            items.add(item);
        }

        item = new ListItem();
        item.setId("space");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        items.add(item);


        item = new ListItem();
        item.setId("notes");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA);
        item.setAttr(this.getString(R.string.label), getString(R.string.notes_label));
        item.setAttr(this.getString(R.string.KEY_PLACEHOLDER), getString(R.string.notes_placeholder));
        item.setAttr("value", changeRequest != null ? changeRequest.notes : null);
        items.add(item);


        item = new ListItem();
        item.setId("space");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        items.add(item);


        item = new ListItem();
        // Required file row. preSubmit splits its value off, and requestSubmit uploads it when it
        // is a local path.
        item.setId("supporting_document");
        item.setAttr(this.getString(R.string.required), true);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        item.setAttr(this.getString(R.string.label), getString(R.string.supporting_documents_label));
        item.setAttr(this.getString(R.string.KEY_PLACEHOLDER), getString(R.string.supporting_documents_placeholder));
        item.setAttr("value", changeRequest != null ? changeRequest.supporting_document : null);
        items.add(item);

        item = new ListItem();
        item.setId("description");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        // The footer text follows the direction chosen by getType and is hidden when the form is
        // read-only.
        item.setAttr(this.getString(R.string.description), enabled ? (getType() == ChangeRequest.CHANGE_REQUEST_TYPE_MEMBER_LIFETIME_TO_ANNUAL ? getString(R.string.correction_membership_lifetime_to_annual_description) : getString(R.string.correction_membership_annual_to_lifetime_description)) : null);
        items.add(item);

        // Refreshing the menu after setEnabled lets the parent show the submit action only for an
        // editable form.
        addItems(items);
        setEnabled(enabled);
        invalidateOptionsMenu();
    }
}
