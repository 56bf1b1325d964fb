/*
 * Builds and binds one row of a form list, where each row view is itself a form field. getLayout
 * picks a FormField subclass by view type and returns it as the row view. onBind reads attributes
 * from a ListItem and applies the generic properties to that field. It then applies the
 * type-specific settings chosen by the same view type, and sets the value last. The holder's
 * viewType must match the one given to getLayout, because onBind casts itemView to the subclass
 * for that type. Value changes are forwarded to the holder-level listener and to a per-item
 * listener stored as an attribute, while validate and getValue delegate to the field.
 */
package com.pelvalin.core.Fragments.List.Form;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvalin.core.Components.Form.FormField;
import com.pelvalin.core.Components.Form.FormFieldAvatar;
import com.pelvalin.core.Components.Form.FormFieldDate;
import com.pelvalin.core.Components.Form.FormFieldDefault;
import com.pelvalin.core.Components.Form.FormFieldDefaultValueInterface;
import com.pelvalin.core.Components.Form.FormFieldFile;
import com.pelvalin.core.Components.Form.FormFieldFileMultiple;
import com.pelvalin.core.Components.Form.FormFieldIncrement;
import com.pelvalin.core.Components.Form.FormFieldPassword;
import com.pelvalin.core.Components.Form.FormFieldSelect;
import com.pelvalin.core.Components.Form.FormFieldSelectMultiple;
import com.pelvalin.core.Components.Form.FormFieldSwitch;
import com.pelvalin.core.Components.Form.FormFieldText;
import com.pelvalin.core.Components.Form.FormFieldTextarea;
import com.pelvalin.core.Components.Form.FormFieldYear;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class FormInputViewHolder extends BaseListViewHolder<ListItem> {
    /**
     * Overwritten by the constructor; this value picks the branch onBind takes, so it must be the
     * same type used to build itemView.
     */
    protected int viewType = 100;
    public FormInputViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
    }

    /**
     * Any view type without a case here, such as the address type, gets a FormFieldDefault, which
     * is also what the default branch of onBind casts to.
     */
    public static View getLayout(Context context, ViewGroup parent, int viewType){
        FormField c = new FormFieldText(context);
        switch (viewType) {
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT: // text
                c = new FormFieldText(context);
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT: // select
                c = new FormFieldSelect(context);
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT_MULTIPLE: // multiple select
                c = new FormFieldSelectMultiple(context);
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_PASSWORD: // password
                c = new FormFieldPassword(context);
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_INCREMENT: // increment
                c = new FormFieldIncrement(context);
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE: // file
                c = new FormFieldFile(context);
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE_MULTIPLE: // multiple files
                c = new FormFieldFileMultiple(context);
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SWITCH: // switch
                c = new FormFieldSwitch(context);
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA: // text area
                c = new FormFieldTextarea(context);
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_AVATAR: // avatar
                c = new FormFieldAvatar(context);
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE: // date
                c = new FormFieldDate(context);
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_YEAR: // month / year
                c = new FormFieldYear(context);
                break;
            default:
                c = new FormFieldDefault(context);
                break;
            }
        return c;
    }

    @Override
    public void onBind(ListItem item, int position) {
        // Each attribute is read by a string-resource key with a fallback; the casts assume the
        // stored object has the expected type, so a non-Boolean stored under the enabled key would
        // throw ClassCastException.
        boolean enabled             = (boolean)     item.getAttr(getString(R.string.enabled), true);
        boolean required            = (boolean)     item.getAttr(getString(R.string.required), false);
        // Uses the "validation_name" attribute when it is set, otherwise falls back to the "name"
        // attribute; both may be null.
        String validationName       = (String)      item.getAttr(item.getAttr("validation_name", null) == null ? "name" : "validation_name", null);
        String label                = (String)      item.getAttr(getString(R.string.label), null);
        String description          = (String)      item.getAttr(getString(R.string.description), null);
        String error                = (String)      item.getAttr(getString(R.string.error), null);
        String placeholder          = (String)      item.getAttr(getString(R.string.placeholder), null);
        String placeholderDisabled  = (String)      item.getAttr(getString(R.string.disabled_placeholder), null);
        String startIcon            = (String)      item.getAttr("startIcon", null);
        View.OnClickListener startIconClickListener = (View.OnClickListener)      item.getAttr("startIconClick", null);
        String endIcon              = (String)      item.getAttr("endIcon", null);
        View.OnClickListener endIconClickListener = (View.OnClickListener)      item.getAttr("endIconClick", null);
        boolean isVisible           = (boolean)     item.getAttr(getString(R.string.visible), true);
        HashMap rules = (HashMap)item.getAttr(getString(R.string.rules), new HashMap());
        ValueChangeListener change  = (ValueChangeListener) item.getAttr(getString(R.string.change_listener), null);

        // The asterisk is added only when the field is both enabled and required: "Email",
        // required and enabled gives "Email *", the same but disabled gives "Email", and a null
        // label that is required gives " *".
        String finalLabel =
                (label == null ? "" : label) +
                ((!enabled || !required) ? "" : " *");

        // Safe to cast only because getLayout built this view as a FormField for the same
        // viewType.
        FormField field = (FormField)itemView;
        // Hidden rows are set to GONE and given zero height; the params are rebuilt on every bind
        // so a recycled row that was hidden shows again when its new item is visible.
        this.itemView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            isVisible ? LinearLayout.LayoutParams.WRAP_CONTENT : 0
        );
        this.itemView.setLayoutParams(params);


        //set Generic properties
        field.setKey(item.getId());
        field.setLabel(finalLabel);
        field.setRules(rules);
        field.setRequired(required);
        field.setDescription(description);
        field.setPlaceholder(placeholder);
        field.setDisabledPlaceholder(placeholderDisabled);
        field.setEnabled(enabled);
        field.setError(error);
        field.setStartIcon(startIcon, startIconClickListener);
        field.setEndIcon(endIcon, endIconClickListener);
        field.setValidationName(validationName);
        // A new listener is installed on every bind. It calls the holder-level listener first and
        // then the item's own, and it reads onChangeListener at call time, so a listener set after
        // binding is still used.
        field.setOnChangeListener((key, value) -> {
            if (onChangeListener != null) onChangeListener.onValueChange(key, value);
            if (change != null) change.onValueChange(key, value);
        });

        // In each branch the field is configured first and its value is set last.
        switch (viewType) {
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT: // text
                // Defaults to plain text input when the item gives no input type.
                int inputType = (int)item.getAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_TEXT);
                ((FormFieldText)field).setInputType(inputType);
                field.setValue(item.getAttr(getString(R.string.value)));
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA: // text area
                ((FormFieldTextarea)field).setMinLines((int)item.getAttr(getString(R.string.min_lines), 3));
                ((FormFieldTextarea)field).setMaxLines((int)item.getAttr(getString(R.string.max_lines), 6));
                field.setValue(item.getAttr(getString(R.string.value)));
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT: // select
                List options = (List)item.getAttr(getString(R.string.KEY_OPTIONS), new ArrayList());
                // Searchable is false unless the attribute exists and is true; the presence check
                // avoids casting a missing value.
                boolean searchable = item.hasAttr("searchable") && (boolean) item.getAttr("searchable");
                ((FormFieldSelect) field).setOptions(options);
                ((FormFieldSelect) field).setSearchable(searchable);
                ((FormFieldSelect) field).setReturnType((Constants.SelectReturn) item.getAttr(getString(R.string.KEY_RETURN_TYPE), Constants.SelectReturn.Key));
                field.setValue(item.getAttr(getString(R.string.value)));
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT_MULTIPLE: // multiple select
                ((FormFieldSelectMultiple) field).setOptions((List)item.getAttr(getString(R.string.KEY_OPTIONS), new ArrayList()));
                ((FormFieldSelectMultiple) field).setReturnType((Constants.SelectReturn) item.getAttr(getString(R.string.KEY_RETURN_TYPE), Constants.SelectReturn.Key));
                field.setValue(item.getAttr(getString(R.string.value)));
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_PASSWORD: // password
                boolean showToggle = (boolean)item.getAttr(getString(R.string.show_toggle), true);
                boolean showProgress = (boolean)item.getAttr(getString(R.string.show_progress), false);
                ((FormFieldPassword) field).setShowProgress(showProgress);
                ((FormFieldPassword) field).setShowToggle(showToggle);
                field.setValue(item.getAttr(getString(R.string.value)));
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_AVATAR: // avatar
                String initials = (String)item.getAttr(getString(R.string.KEY_INITIALS), null);
                ((FormFieldAvatar) field).setInitials(initials);
                field.setValue(item.getAttr(getString(R.string.value)));
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE: // date
            // Both date and month/year fields are configured through the FormFieldDate cast.
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_YEAR: // month / year
                Date minDate = (Date)item.getAttr(getString(R.string.min_date), null);
                Date maxDate = (Date)item.getAttr(getString(R.string.max_date), null);
                ((FormFieldDate)field).setMinDate(minDate);
                ((FormFieldDate)field).setMaxDate(maxDate);
                field.setValue(item.getAttr(getString(R.string.value)));
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE: // file
                String require_new_value = (String)item.getAttr("require_new", null);
                // Without an explicit placeholder the drawable depends on the enabled state:
                // add_photo when enabled, disabled_add_photo otherwise.
                int placeholder_value = (int)item.getAttr(getString(R.string.KEY_IMAGE_PLACEHOLDER), enabled ? R.drawable.add_photo : R.drawable.disabled_add_photo);
                ((FormFieldFile)field).setRequireNew(require_new_value);
                ((FormFieldFile)field).setImagePlaceholder(placeholder_value);
                ((FormFieldFile)field).setMedias((String[])item.getAttr(getString(R.string.KEY_MEDIAS), new String[]{"image/*"}));
                field.setValue(item.getAttr(getString(R.string.value)));
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE_MULTIPLE: // multiple files
                ((FormFieldFileMultiple)field).setImagePlaceholder((int)item.getAttr(getString(R.string.KEY_IMAGE_PLACEHOLDER), R.drawable.disabled_add_photo));
                ((FormFieldFileMultiple)field).setMedias((String[])item.getAttr(getString(R.string.KEY_MEDIAS), new String[]{"image/*"}));
                field.setValue(item.getAttr(getString(R.string.value)));
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_INCREMENT: // increment
                // Both limits default to 0 when the item does not set them.
                Integer minValue = (Integer)item.getAttr("min", 0);
                Integer maxValue = (Integer)item.getAttr("max", 0);
                ((FormFieldIncrement)field).setMinValue(minValue);
                ((FormFieldIncrement)field).setMaxValue(maxValue);
                // The increment field receives a String, so 5 is passed as "5"; a missing value
                // stays null, so the first step starts from the minimum.
                Object incrementValue = item.getAttr(getString(R.string.value));
                field.setValue(incrementValue == null ? null : String.valueOf(incrementValue));
                break;
            // Address rows get only the generic properties set above and no value.
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_ADDRESS: // nothing to bind
                break;
            case BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SWITCH: // switch
                field.setValue(item.getAttr(getString(R.string.value)));
                break;
            default:
                // The click listener is attached only when the field is enabled; the attribute may
                // be absent, in which case null is passed.
                if (enabled) ((FormFieldDefault)field).setVOnClickListener((View.OnClickListener) item.getAttr("onClickListener", null));
                // Three cases follow: null is passed straight through, a value that already
                // implements FormFieldDefaultValueInterface is used as is, and anything else is
                // wrapped.
                Object value = item.getAttr(getString(R.string.value));
                if (value == null) {
                    field.setValue(null);
                    break;
                }
                if (value instanceof FormFieldDefaultValueInterface) {
                    field.setValue(value);
                    break;
                }
                // The wrapper shows any object as text: a String is returned unchanged, anything
                // else goes through String.valueOf, so 42 becomes "42". getJson and getValue both
                // return that same text.
                field.setValue(new FormFieldDefaultValueInterface() {
                    private Object value;

                    // Returns this so the wrapper can be built and filled in a single expression.
                    public FormFieldDefaultValueInterface setValue(Object value) {
                        this.value = value;
                        return this;
                    }

                    @Override
                    public String getText() {
                        if (value instanceof String) return (String) value;
                        return String.valueOf(value);
                    }

                    @Override
                    public String getJson() {
                        return getText();
                    }

                    @Override
                    public String getValue() {
                        return getJson();
                    }
                }.setValue(value));
                break;
        }
    }

    /**
     * Validation is done entirely by the bound field, using the rules and required flag set in
     * onBind.
     */
    public boolean validate() {
        return ((FormField)itemView).validate();
    }

    /**
     * Returns whatever the field reports, which for select fields depends on the return type set
     * in onBind.
     */
    public Object getValue() {
        return ((FormField)itemView).getValue();
    }

    /**
     * Reads the view's own enabled flag, which onBind sets from the item's enabled attribute.
     */
    public boolean isEnabled() {
        return itemView.isEnabled();
    }

    /**
     * Holder-level listener, called before the item's own change listener for every value change
     * of this row.
     */
    protected ValueChangeListener onChangeListener;
    public void setOnChangeListener(ValueChangeListener listener) {
        this.onChangeListener = listener;
    }
}
