/*
 * Builds a name-correction form as a flat list of rows, then validates it and reports the outcome
 * through a ResultInterface callback. loadItems puts the parent's headers first, then four name
 * inputs that show the signed-in user's current name parts as placeholders, a required reason
 * textarea and a required document input, each pre-filled from changeRequest when one exists.
 * validate checks every form-type row against its rules, writes error attributes back into the
 * adapter, and succeeds only when the form is valid and at least one name field holds a non-empty
 * value. getChangeRequestDetailsParams trims submitted data down to its non-empty strings.
 */
package ph.raltafen.raltaFen.Fragments.Correction;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class CorrectionNameFormFragment extends CorrectionFormFragment {
    @Override
    protected void loadItems() {
        adapter.clear();
        List<ListItem> items = new ArrayList<>();
        ListItem item = new ListItem();
        Map<String, Object> attributes = new HashMap();

        // The form is editable only when no change request exists yet or the existing request's
        // status is 2; any other status renders every row read-only.
        enabled = (changeRequest == null || Arrays.asList(Integer.valueOf(2)).contains(changeRequest.status));
        // The user is dereferenced below for each name part with no null check, so a signed-in
        // session must exist before this runs.
        User user = SessionManager.auth();

        items.addAll(getHeaders());

        item = new ListItem();
        item.setId("header_description");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        // When the form is not editable this description is set to null rather than to a different
        // text.
        item.setAttr(getString(R.string.description), (enabled == true ? getString(R.string.correction_name_header_description) : null));
        items.add(item);

        item = new ListItem();
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr(getString(R.string.value), getString(R.string.correction_chapter_header));
        items.add(item);

        item = new ListItem();
        item.setId("given_name");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(getString(R.string.label), getString(R.string.first_name_label));
        // The user's current value is the placeholder in both the editable and disabled states,
        // falling back to "---"; the value itself stays null unless a change request supplies one,
        // so an untouched field means "no change" to validate.
        item.setAttr(getString(R.string.KEY_PLACEHOLDER), (user.given_name != null ? user.given_name : "---"));
        item.setAttr(getString(R.string.disabled_placeholder), (user.given_name != null ? user.given_name : "---"));
        item.setAttr("value", (changeRequest != null ? changeRequest.getValue("given_name") : null));
        items.add(item);

        item = new ListItem();
        item.setId("middle_name");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(getString(R.string.label), getString(R.string.middle_name_label));
        // Unlike given and last name, an absent middle name gets an instructional placeholder when
        // editable but still "---" when disabled.
        item.setAttr(getString(R.string.KEY_PLACEHOLDER), (user.middle_name != null ? user.middle_name : "enter middle name if applicable"));
        item.setAttr(getString(R.string.disabled_placeholder), (user.middle_name != null ? user.middle_name : "---"));
        item.setAttr("value", (changeRequest != null ? changeRequest.getValue("middle_name") : null));
        items.add(item);

        item = new ListItem();
        item.setId("last_name");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(getString(R.string.label), getString(R.string.last_name_label));
        item.setAttr(getString(R.string.KEY_PLACEHOLDER), (user.last_name != null ? user.last_name : "---"));
        item.setAttr(getString(R.string.disabled_placeholder), (user.last_name != null ? user.last_name : "---"));
        item.setAttr("value", (changeRequest != null ? changeRequest.getValue("last_name") : null));
        items.add(item);

        item = new ListItem();
        item.setId("suffix");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr(getString(R.string.label), getString(R.string.post_nominal_initial_label));
        item.setAttr(getString(R.string.KEY_PLACEHOLDER), (user.suffix != null ? user.suffix : "enter initial if applicable (e.g. JR., II, III)"));
        item.setAttr(getString(R.string.disabled_placeholder), (user.suffix != null ? user.suffix : "---"));
        item.setAttr("value", (changeRequest != null ? changeRequest.getValue("suffix") : null));
        items.add(item);

        item = new ListItem();
        // Spacer rows reuse the id "space" and the last row reuses "header"; validate looks rows
        // up by id only for the four name fields.
        item.setId("space");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        items.add(item);

        item = new ListItem();
        item.setId("notes");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA);
        // Setting required here is enough for validate to add a Required rule, since this row
        // carries no explicit rules.
        item.setAttr(getString(R.string.required), true);
        item.setAttr(getString(R.string.label), "Reason for request");
        item.setAttr(getString(R.string.KEY_PLACEHOLDER), getString(R.string.notes_placeholder));
        // Overrides the default validation name, which would otherwise be the lower-cased id
        // "notes".
        item.setAttr("validation_name", "reason for request");
        item.setAttr("value", (changeRequest != null ? changeRequest.notes : null));
        items.add(item);

        item = new ListItem();
        item.setId("space");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        items.add(item);

        item = new ListItem();
        item.setId("supporting_document");
        item.setAttr(getString(R.string.required), true);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        item.setAttr(getString(R.string.label), getString(R.string.supporting_documents_label));
        item.setAttr(getString(R.string.KEY_PLACEHOLDER), getString(R.string.supporting_documents_placeholder));
        item.setAttr("value", (changeRequest != null ? changeRequest.supporting_document : null));
        items.add(item);

        item = new ListItem();
        item.setId("description");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr(getString(R.string.description), (enabled == true ? getString(R.string.correction_name_description) : null));
        items.add(item);

        item = new ListItem();
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        items.add(item);

        // The computed enabled flag is applied only after the rows are added, and the options menu
        // is invalidated last so it is rebuilt.
        addItems(items);
        setEnabled(enabled);
        invalidateOptionsMenu();
    }

    @Override
    HashMap<String, Object> getChangeRequestDetailsParams(HashMap<String, Object> data) {
        HashMap<String, Object> details = new HashMap();
        User user = SessionManager.auth();
        for(Map.Entry<String, Object> entry : data.entrySet()) {
            String value = (String)entry.getValue();
            Boolean valid = true;
            if(value == null) {
                valid = false;
            }
            else if(value.isEmpty()) {
                valid = false;
            }
            if(valid == true) {
                details.put(entry.getKey(), entry.getValue());
            }
        }
        return details;
    }

    @Override
    public void validate(ResultInterface result) {
        // Validation runs in two phases: per-row rule checks over every adapter row, then, only if
        // those pass, a check that some name field was filled in.
        Boolean isValid = true;
        for(int i = 0; i < adapter.getItems().size(); i++) {
            ListItem item = adapter.getItems().get(i);
            // Only rows whose view type is in this list are checked; header and spacer rows fall
            // through untouched.
            List<Integer> validViewTypes = Arrays.asList(100, 101, 103, 104, 105, 106, 107, 102, 110, 108, 109, 111, 112);
            if(validViewTypes.contains(item.getViewType())) {
                boolean enabled = (boolean)item.getAttr(getString(R.string.enabled), true);
                boolean required = (boolean)item.getAttr(getString(R.string.required), false);
                Map<Constants.Validation, Object> rules = (Map)item.getAttr(getString(R.string.rules), new HashMap<>());
                // A row marked required but lacking an explicit Required rule gets one, so
                // "required" alone triggers the check.
                if(rules.containsKey(Constants.Validation.Required) == false && required == true) {
                    rules.put(Constants.Validation.Required, true);
                }
                // Without a validation_name the error text uses the lower-cased id, e.g.
                // "given_name".
                String validationName = (String)item.getAttr("validation_name", item.getId().toLowerCase());
                String errorMessage = Utilities.validateInput(rules, item.getAttr(getString(R.string.value)), validationName);
                if(errorMessage == null) {
                    item.removeAttr(getString(R.string.error));
                }
                else {
                    item.setAttr(getString(R.string.error), errorMessage);
                }
                // Every checked row is written back, so stale errors disappear as well as new ones
                // appearing.
                updateItem(i, item);
                // Only enabled rows with at least one rule can fail the form; once isValid turns
                // false it stays false, yet later rows still get their error attributes refreshed.
                if(rules.size() > 0 && enabled == true) {
                    if(isValid == true) {
                        isValid = (errorMessage == null);
                    }
                }
            }
        }

        if(isValid == true) {
            User user = SessionManager.auth();

            // Rows missing from the adapter are skipped; the first non-empty value among these
            // four keys is enough to count as a change.
            List<String> keys = Arrays.asList("given_name", "last_name", "middle_name", "suffix");
            Boolean hasChanged = false;
            for(int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                ListItem item = adapter.getItemById(key);
                if(item == null) {
                    continue;
                }
                String value = (String)item.getAttr("value");
                if(value != null && value.isEmpty() == false) {
                    hasChanged = true;
                    break;
                }
            }

            if(hasChanged == false) {
                // warn that no changes have been made
                UIManager.showOk(getString(R.string.change_request_form_no_changes), getString(R.string.TITLE_ERROR), (dialogInterface) -> {
                    result.onComplete(false, null);
                });
                return;
            }

            // The success path calls back immediately, with no dialog.
            result.onComplete(true, null);
            return;
        }
        // On invalid input the callback reports false only after the error dialog is dismissed.
        UIManager.showOk(getString(R.string.MESSAGE_ERROR_FORM_INVALID), getString(R.string.TITLE_ERROR), (dialogInterface) -> {
            result.onComplete(false, null);
        });
    }

    @Override
    protected int getType() {
        return 3;
    }
}
