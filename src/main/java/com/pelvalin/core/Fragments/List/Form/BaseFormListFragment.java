/*
 * Treats a list fragment's adapter items as form fields, where getFieldTypes decides which view
 * types count as fields. validate checks each field's value attribute against its rules and stores
 * an error attribute on it. preSubmit collects field values into a map keyed by item id, and
 * requestSubmit hands that map back after a delay. Values reach the items through the adapter's
 * change listener or through onActivityResult for request code 1092. When read, file values held
 * as content or file URIs are converted to paths.
 */
package com.pelvalin.core.Fragments.List.Form;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.pelvalin.core.Fragments.Interfaces.FormInterface;
import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItemInterface;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.pelvalin.core.Services.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public abstract class BaseFormListFragment<MODEL extends ListItemInterface, ADAPTER extends BaseFormListDataAdapter> extends BaseListFragment<MODEL, ADAPTER> implements FormInterface {

    /**
     * This holds the last value passed to setEnabled. Each field item also carries its own copy in
     * its enabled attribute.
     */
    protected boolean enabled = true;

    public BaseFormListFragment() {
    }

    @Override
    public void initialize() {
        // It is assigned before super.initialize() so the parent already sees the refresh layout
        // disabled while it sets itself up.
        this.enableRefreshLayout = false;
        super.initialize();
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        // The options menu is rebuilt on every loading change so menu items can reflect the
        // loading state.
        invalidateOptionsMenu();
    }

    /**
     * A new list is returned on each call. validate, preSubmit and setEnabled skip any item whose
     * view type is not in it.
     */
    public List<Integer> getFieldTypes() {
        return new ArrayList<>(Arrays.asList(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DEFAULT, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_AVATAR, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_PASSWORD, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_YEAR, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT_MULTIPLE, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_INCREMENT, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_ADDRESS, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SWITCH, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE_MULTIPLE));
    }

    @Override
    public void validate(ResultInterface result) {
        // Once a counted field fails, isValid stays false. Later fields are still checked, so
        // every field's error attribute is refreshed in one pass.
        boolean isValid = true;
        boolean defaultEnabled = true;
        boolean defaultRequired = false;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            ListItemInterface item = (ListItemInterface) adapter.getItems().get(i);
            if (this.getFieldTypes().contains(item.getViewType())) {
                // A field without an enabled attribute counts as enabled, and one without a
                // required attribute counts as optional.
                boolean isFieldEnabled = (boolean) item.getAttr(getString(R.string.enabled), defaultEnabled);
                boolean isRequired = (boolean) item.getAttr(getString(R.string.required), defaultRequired);
                Map<Constants.Validation, Object> rules = (Map<Constants.Validation, Object>) item.getAttr(getString(R.string.rules), new HashMap<Constants.Validation, Object>());
                // The name passed to validateInput defaults to the item id in lower case.
                String validationName = (String) item.getAttr("validation_name", item.getId().toLowerCase());

                // The required flag adds a Required rule only when the rules have none. An
                // explicit Required entry in rules therefore takes precedence over the flag.
                if (!rules.containsKey(Constants.Validation.Required) && isRequired) {
                    rules.put(Constants.Validation.Required, true);
                }
                Object value = item.getAttr("value");
                String validationResult = Utilities.validateInput(rules, value, validationName);
                if(item.getViewType() == BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE && value != null) {
                    String requireNew = (String) item.getAttr("require_new");
                    String val = (String) value;
                    if(requireNew != null) {
                        if(val.contains("https://") || val.contains("http://")) {
                            validationResult = requireNew;
                        }
                    }
                }
                // A null result means the field passed, so any earlier error attribute is removed.
                if (validationResult == null) {
                    item.removeAttr(getString(R.string.error));
                } else {
                    item.setAttr(getString(R.string.error), validationResult);
                }

                // updateItem lets the row rebind and show or clear the error.
                updateItem(i, (MODEL) item);
                // Fields with no rules or that are disabled never make the form invalid, although
                // their error attribute is still set from the result.
                if (rules.size() > 0 && isFieldEnabled && isValid) {
                    isValid = (validationResult == null);
                }
            }
        }

        // On success the callback fires at once with true. On failure it fires with false only
        // from the error dialog's callback.
        if (isValid) {
            result.onComplete(isValid, null);
        } else {
            UIManager.showOk(getString(R.string.MESSAGE_ERROR_FORM_INVALID), getString(R.string.TITLE_ERROR), dialog -> {
                result.onComplete(false, null);
            });
        }
    }

    protected Object getItemValueByKey(String id) {
        return getItemValueByKey(id, false);
    }

    /**
     * When force is true, the method returns null without reading the item, and it also returns
     * null when no item has the id. Items outside the field types return their raw value
     * attribute.
     */
    protected Object getItemValueByKey(String id, boolean force) {
        ListItemInterface item = adapter.getItemById(id);
        Object value = null;
        if (item != null && !force) {
            value = item.getAttr(getString(R.string.value));

            if (this.getFieldTypes().contains(item.getViewType())) {
                if (Arrays.asList(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE, BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_AVATAR).contains(item.getViewType())) {
                    String file = (String) item.getAttr(getString(R.string.value));
                    // For file and avatar fields, null becomes an empty string. Content or file
                    // URIs are turned into paths through FileUtils, and any other string, such as
                    // an http address, is returned unchanged.
                    if(file == null) {
                        file = "";
                    } else {
                        if (URLUtil.isContentUrl(file) || URLUtil.isFileUrl(file)) {
                            final String path = FileUtils.getPath(Uri.parse(file), getContext());
                            file = path;
                        }
                    }
                    value = file;
                } else if (Arrays.asList(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE_MULTIPLE).contains(item.getViewType())) {
                    List<String> filesFormatted = new ArrayList<>();
                    List<String> files = (List<String>) item.getAttr(getString(R.string.value));

                    // A null list stays null. Each content or file URI is converted, and entries
                    // that are null or whose path comes back null are dropped. For example,
                    // [content URI, null] becomes [its path] when the path resolves.
                    if (files != null) {
                        for (int i = 0; i < files.size(); i++) {
                            String file = files.get(i);
                            if(file == null) {
                                file = null;
                            } else {
                                if (URLUtil.isContentUrl(file) || URLUtil.isFileUrl(file)) {
                                    final String path = FileUtils.getPath(Uri.parse(file), getContext());
                                    file = path;
                                }
                            }
                            if(file != null) {
                                filesFormatted.add(file);
                            }
                        }
                        value = filesFormatted;
                    }
                } else {
                    value = item.getAttr(getString(R.string.value));
                }
            }


        }
        return value;
    }

    @Override
    public HashMap<String, Object> preSubmit() {
        HashMap<String, Object> map = new HashMap<>();

        for (int i = 0; i < adapter.getItems().size(); i++) {
            ListItemInterface item = (ListItemInterface) adapter.getItems().get(i);
            // The value is read for every item, but only field-type items go into the map. Because
            // the map is keyed by item id, a repeated id keeps the value of the later item.
            Object value = getItemValueByKey(item.getId());
            if (this.getFieldTypes().contains(item.getViewType())) {
                map.put(item.getId(), value);
            }
        }

        return map;
    }

    @Override
    public void requestSubmit(HashMap<String, Object> data, ResultInterface result) {
        // After 1000 ms the same map is passed to onComplete unchanged. Nothing else happens to
        // the data here.
        Utilities.setTimeout(() -> {
            result.onComplete(data, null);
        }, 1000);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only request code 1092 with RESULT_OK is handled. The intent carries the item id under
        // KEY_KEY and the value under KEY_VALUE.
        if (requestCode == 1092) {
            if (resultCode == Activity.RESULT_OK) {
                final String key = data.getStringExtra(getString(R.string.KEY_KEY));
                final Serializable value = data.getSerializableExtra(getString(R.string.KEY_VALUE));

                final ListItemInterface itemById = adapter.getItemById(key);

                // For a multi-file field with a String value, the value is appended unless the
                // list already contains it. For example, [a] plus b gives [a, b], and [a] plus a
                // stays [a]. Every other case replaces the value, even with null.
                if (itemById.getViewType() == BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE_MULTIPLE && value != null && value instanceof String) {
                    List<String> values = (List<String>) itemById.getAttr("value");
                    if(values == null) {
                        values = new ArrayList<>();
                    }
                    if(!values.contains(value)) {
                        values.add((String) value);
                    }
                    itemById.setAttr(getString(R.string.value), values);
                } else {
                    itemById.setAttr(getString(R.string.value), value);
                }

                // The position is found from the key so that the changed row rebinds.
                updateItem(adapter.getPositionById(key), (MODEL) itemById);
            }
        }
    }

    /**
     * The flag is stored, and only field-type items receive the enabled attribute and are rebound.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        for (int i = 0; i < adapter.getItems().size(); i++) {
            ListItemInterface item = (ListItemInterface) adapter.getItems().get(i);
            if (this.getFieldTypes().contains(item.getViewType())) {
                item.setAttr(getString(R.string.enabled), enabled);
                updateItem(i, (MODEL) item);
            }
        }
    }
}
