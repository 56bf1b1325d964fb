/*
 * Runs the read-only review step of registration, showing the member details from the form map in
 * disabled inputs on a primary-coloured background. initialize resolves the form from the
 * arguments and turns off editing. requestData loads the chapter list through HttpClientApi and
 * reports it to the given callback. onLoadData parses a String result into chapters, renders, and
 * rebuilds the rows, whose last entry depends on request: a plain Next button when one exists,
 * otherwise an edit-or-confirm pair. Both forward paths go to personalInfoFormFragment.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Chapter;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class MemberInfoConfirmFragment extends RegistrationFormListFragment {
    /**
     * Holds the parsed chapter list; it stays this fresh Chapter until a String response has been
     * parsed.
     */
    Chapter resource = new Chapter();

    @Override
    public void initialize() {
        Bundle bundle = getArguments();
        // A missing bundle or missing "form" key leaves an empty map, as in the other registration
        // steps.
        form = bundle != null ? (HashMap<String, Object>) bundle.get("form") : null;

        if (form == null) {
            form = new HashMap<String, Object>();
        }

        // Turned off before the base initialization; every input built in renderItems copies this
        // flag, so all fields here are read-only.
        enabled = false;
        super.initialize();
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    @Override
    public void requestData(ResultInterface resultInterface) {
        // Both the success and error paths report through onComplete with the other argument null,
        // so the callback tells them apart by which one is set.
        HttpClientApi.loadChapters((Response.Listener<String>) response -> {
            resultInterface.onComplete(response, null);
        }, error -> {
            resultInterface.onComplete(null, error);
        });
    }

    @Override
    public void onLoadData(Object data) {
        // The background colour is applied again on every load as well as in initialize.
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        super.onLoadData(data);

        // Null data from the error path, or any other non-String, leaves resource unchanged, so
        // the chapter options come from whatever it held before.
        if(data instanceof String) {
            resource = Chapter.initWithJson((String) data);
        }

        // render() runs before the rows are rebuilt, and loading is cleared only after the rows
        // are in the adapter.
        render();

        renderItems();
        this.setLoading(false);
        invalidateOptionsMenu();
    }

    protected void renderItems() {
        // Cleared first so that each load replaces the rows instead of adding a second set.
        adapter.clear();
        List<ListItem> items = new ArrayList<>();
        ListItem item = new ListItem<>();

        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        // Every row in this list carries reverseColor because the list is drawn on the
        // primary-coloured background.
        item.setAttr("reverseColor", true);
        item.setAttr("value", getString(R.string.MESSAGE_MEMBER_INFO_CONFIRM_TITLE));
        item.setAttr("description", getString(R.string.MESSAGE_MEMBER_INFO_CONFIRM_DESCRIPTION));
        items.add(item);

        item = new ListItem<>();
        item.setId("roll_number");
        // Label, required, placeholder and enabled are keyed by string resources, while value,
        // startIcon and reverseColor use literal keys; both kinds must match what the form adapter
        // reads.
        item.setAttr(getString(R.string.label), "Roll Number");
        item.setAttr(getString(R.string.required), true);
        item.setAttr(getString(R.string.placeholder), "12345");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(getString(R.string.enabled), this.enabled);
        item.setAttr("startIcon", getString(R.string.FA_GAVEL));
        item.setAttr("reverseColor", true);
        // Each value is read from the form map under the same key as the item id, so a field
        // missing from the map gives a null value.
        item.setAttr("value", form.get("roll_number"));
        items.add(item);

        item = new ListItem<>();
        item.setId("given_name");
        item.setAttr(getString(R.string.label), "First Name");
        item.setAttr(getString(R.string.required), true);
        item.setAttr(getString(R.string.placeholder), "your first name");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(getString(R.string.enabled), this.enabled);
        item.setAttr("startIcon", getString(R.string.FA_USER));
        item.setAttr("reverseColor", true);
        item.setAttr("value", form.get("given_name"));
        items.add(item);

        item = new ListItem<>();
        // Middle name and suffix carry no required flag; every other input row here is marked
        // required.
        item.setId("middle_name");
        item.setAttr(getString(R.string.label), "Middle Name");
        item.setAttr(getString(R.string.placeholder), "your middle name");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(getString(R.string.enabled), this.enabled);
        item.setAttr("startIcon", getString(R.string.FA_USER));
        item.setAttr("value", form.get("middle_name"));
        item.setAttr("reverseColor", true);
        items.add(item);

        item = new ListItem<>();
        item.setId("last_name");
        item.setAttr(getString(R.string.label), "Last Name");
        item.setAttr(getString(R.string.required), true);
        item.setAttr(getString(R.string.placeholder), "your last name");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(getString(R.string.enabled), this.enabled);
        item.setAttr("startIcon", getString(R.string.FA_USER));
        item.setAttr("value", form.get("last_name"));
        item.setAttr("reverseColor", true);
        items.add(item);

        item = new ListItem<>();
        item.setId("suffix");
        item.setAttr(getString(R.string.label), "Suffix");
        item.setAttr(getString(R.string.placeholder), "ex. I, II, III, Jr., leave blank if not applicable");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(getString(R.string.enabled), this.enabled);
        item.setAttr("startIcon", getString(R.string.FA_USER));
        item.setAttr("value", form.get("suffix"));
        item.setAttr("reverseColor", true);
        items.add(item);

        item = new ListItem<>();
        item.setId("birth_date");
        item.setAttr(getString(R.string.label), "Date of Birth");
        item.setAttr(getString(R.string.required), true);
        item.setAttr(getString(R.string.placeholder), getString(R.string.MESSAGE_DATE_OF_BIRTH_PLACEHOLDER));
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
        item.setAttr(getString(R.string.enabled), this.enabled);
        item.setAttr("startIcon", getString(R.string.FA_CALENDAR));
        item.setAttr("value", form.get("birth_date"));
        item.setAttr("reverseColor", true);
        items.add(item);

        // This rule map enables the Email check from Constants.Validation, and email is the only
        // row here that carries rules.
        Map<Constants.Validation, Boolean> rules = new HashMap<>();
        rules.put(Constants.Validation.Email, true);
        item = new ListItem<>();
        item.setId("email");
        item.setAttr(getString(R.string.label), "Email");
        item.setAttr(getString(R.string.required), true);
        item.setAttr(getString(R.string.placeholder), "your email address");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(getString(R.string.enabled), this.enabled);
        item.setAttr("startIcon", getString(R.string.FA_ENVELOPE));
        item.setAttr("rules", rules);
        item.setAttr("reverseColor", true);
        item.setAttr("value", form.get("email"));
        items.add(item);

        item = new ListItem<>();
        item.setId("admitted_date");
        item.setAttr(getString(R.string.label), "Date Admitted to Bar");
        item.setAttr(getString(R.string.required), true);
        item.setAttr(getString(R.string.placeholder), "MMM DD YYY");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
        item.setAttr(getString(R.string.enabled), this.enabled);
        item.setAttr("startIcon", getString(R.string.FA_CALENDAR));
        item.setAttr("value", form.get("admitted_date"));
        item.setAttr("reverseColor", true);
        items.add(item);

        Chapter chapter;
        List<ListItem> options = new ArrayList<>();

        // Each chapter becomes an option built from its getId() and name, in the order the parsed
        // list holds them.
        for (int i = 0; i < resource.getItems().size(); i++) {
            chapter = resource.getItems().get(i);
            options.add((ListItem) ListItem.newInstance(chapter.getId(), chapter.name));
        }

        item = new ListItem<>();
        item.setId("chapter_id");
        item.setAttr(getString(R.string.label), "IBP Chapter");
        item.setAttr(getString(R.string.required), true);
        item.setAttr("searchable", true);
        item.setAttr(getString(R.string.placeholder), "Select your IBP Chapter");
        item.setAttr("options", new ArrayList<ListItem>());
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        item.setAttr(getString(R.string.enabled), this.enabled);
        item.setAttr("startIcon", getString(R.string.FA_SITEMAP));
        item.setAttr("options", options);
        item.setAttr("reverseColor", true);
        // The stored chapter_id is the value the select shows among the options built above.
        item.setAttr("value", form.get("chapter_id"));
        items.add(item);

        // With a request present the step shows a single Next button; otherwise it shows an
        // edit-or-confirm pair, and both forward paths send the same arguments.
        if (request != null) {
            item = new ListItem<>();
            item.setId("submit");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_BUTTON);
            item.setAttr("text", "Next");
            item.setAttr("enabled", true);
            item.setAttr("onClick", (View.OnClickListener) (v) -> {
                HashMap<String, Serializable> args = new HashMap<>();
                args.put("form", this.getForm());

                if (request != null) {
                    args.put("data", request);
                }

                // Navigation starts from the clicked view rather than from rootView.
                NavigationManager.navigateFragment(v, R.id.personalInfoFormFragment, args);
            });
            items.add(item);
        } else {
            item = new ListItem<>();
            item.setId("submit");
            // The onEdit and onConfirm attributes set below use the same keys that
            // EditOrConfirmViewHolder reads.
            item.setViewType(3000);
            item.setAttr("onEdit", (View.OnClickListener) (v) -> {
                // Edit goes back to the previous screen, since the fields on this step stay
                // disabled.
                getActivity().onBackPressed();
            });
            item.setAttr("onConfirm", (View.OnClickListener) (v) -> {
                HashMap<String, Serializable> args = new HashMap<>();
                args.put("form", this.getForm());

                if (request != null) {
                    args.put("data", request);
                }

                NavigationManager.navigateFragment(v, R.id.personalInfoFormFragment, args);
            });
            items.add(item);
        }

        RegistrationFormListDataAdapter formAdapter = adapter;
        // The rows reach the adapter only after the whole list is built, in a single addItems
        // call.
        formAdapter.addItems(items);
    }
}
