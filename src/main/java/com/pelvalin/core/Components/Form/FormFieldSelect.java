/*
 * A single-choice select field. A read-only text view shows the chosen option's label, while value
 * holds either the option id or its label, depending on returnType. Clicking the container, which
 * is wired only while enabled, opens one of two dialogs. A searchable list backed by
 * FormFieldSelectAdapter is used when searchable is set; a plain single-choice AlertDialog is used
 * otherwise. Both turn the chosen row back into an index into options, call setValue and notify
 * the listener. Values are matched to options through getIndexOfValue and getTextFromValue, so
 * options should be set before a value for the label to resolve.
 */
package com.pelvalin.core.Components.Form;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.SelectItemAdapter;
import ph.raltafen.raltaFen.Views.Components.CustomSearchView;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class FormFieldSelect extends FormField<String, TextView> implements View.OnClickListener
{

    protected IconTextView vIndicator;
    /**
     * The list order defines the row indices used by both dialogs and by selectedPosition.
     */
    protected List<ListItem> options = new ArrayList<>();
    /**
     * Key makes the field store and return an option's id; Value makes it use the option's "value"
     * attribute, which is also its display label.
     */
    protected Constants.SelectReturn returnType = Constants.SelectReturn.Key;

    /**
     * setOptions refreshes this adapter only when it is non-null; the searchable dialog builds its
     * own local adapter instead.
     */
    protected SelectItemAdapter adapter;

    /**
     * An index into options, not into the filtered rows, or -1 for no choice. It is shared by the
     * searchable dialog's click, filter and button callbacks.
     */
    int selectedPosition = -1;
    protected boolean searchable = false;

    public FormFieldSelect(Context context)
    {
        super(context);
    }

    public FormFieldSelect(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FormFieldSelect(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public FormFieldSelect(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initialize()
    {
        super.initialize();
    }

    @Override
    public void initializeArgs()
    {
        options = new ArrayList<>();

        // The indicator is looked up before setPlaceholder runs, because setPlaceholder calls
        // setEnabled, which changes the indicator's visibility.
        vIndicator = findViewById(R.id.indicator);

        args = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldSelect, 0, 0);
        setLabel(args.getString(R.styleable.FormField_String_Label_value));
        setDescription(args.getString(R.styleable.FormField_String_Description_value));
        setPlaceholder(args.getString(R.styleable.FormField_String_Placeholder_value));
        setDisabledPlaceholder(args.getString(R.styleable.FormField_String_DisabledPlaceholder_value));
    }

    public void setReturnType(Constants.SelectReturn returnType)
    {
        this.returnType = returnType;
    }

    /**
     * Only swaps the list and refreshes an existing adapter with the new labels. The stored value
     * and the shown text are not re-resolved against the new options.
     */
    public void setOptions(List<ListItem> options)
    {
        this.options = options;

        if (this.adapter == null) {
            return;
        }

        this.adapter.clear();
        this.adapter.addAll(getOptionsAsList());
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void setPlaceholder(String placeholder)
    {
        super.setPlaceholder(placeholder);

        vValue.setHint(placeholder);
        // Re-running setEnabled picks between the placeholder and the disabled placeholder as the
        // hint.
        this.setEnabled(this.isEnabled());
    }

    @Override
    public void setValue(String value)
    {
        super.setValue(value);

        this.setEnabled(this.isEnabled());
        // The shown text is the label resolved from value, or null when nothing matches, which
        // empties the view.
        vValue.setText(this.getTextFromValue());
    }

    public void setSearchable(boolean flag)
    {
        searchable = flag;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // When disabled, the field shows the disabled placeholder, removes the click listener so
        // no dialog can open, and hides the indicator.
        vValue.setHint(enabled ? placeholder : disabledPlaceholder);
        vValue.setEnabled(enabled);
        vContainer.setEnabled(enabled);
        vContainer.setOnClickListener(enabled ? this : null);

        // Show or hide indicator
        vIndicator.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        setError(null);

        if (searchable) {
            // Preselects the row whose id or label matches the stored value, or none when the
            // result is -1.
            selectedPosition = getIndexOfValue();

            // The adapter's full data is getOptionsAsList, so a full-data index equals an options
            // index as long as labels are unique.
            FormFieldSelectAdapter adapter = new FormFieldSelectAdapter(getContext(), getOptionsAsList());
            View view = LayoutInflater.from(getContext()).inflate(R.layout.form_field_select_list_search, null);
            ListView list = view.findViewById(R.id.List);
            list.setEmptyView(view.findViewById(R.id.listEmpty));
            list.setAdapter(adapter);

            if (selectedPosition > -1) {
                list.setSelection(selectedPosition);
                list.smoothScrollToPosition(selectedPosition);
                list.setItemChecked(selectedPosition, true);
            }

            list.setOnItemClickListener((parent, view1, position, id) -> {
                String v1 = adapter.getData().get(position);
                // Clicked positions index the filtered rows, so the label is mapped back to its
                // full-list index. For example, with full data [A, B, C] and filter "c", the rows
                // are [C]; clicking row 0 gives C and index 2. With duplicate labels, indexOf
                // picks the first one.
                selectedPosition = adapter.getFullData().indexOf(v1);
            });

            CustomSearchView searchView = view.findViewById(R.id.searchView);
            MaterialButton btnClose = view.findViewById(R.id.btnClose);
            MaterialButton btnClear = view.findViewById(R.id.btnClear);
            MaterialButton btnSelect = view.findViewById(R.id.btnSelect);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    _applyQuery(query);

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // An empty query resets the filter, which then re-checks the chosen row.
                    if (! TextUtils.isEmpty(newText)) {
                        _applyQuery(newText);
                    } else {
                        _applyQuery(newText);
                    }

                    return false;
                }

                private void _applyQuery(String query)
                {
                    // Filtering runs asynchronously, so the chosen row is re-checked once the
                    // filter has published its results.
                    adapter.getFilter().filter(query, count -> {
                        if (selectedPosition > -1) {
                            String val = null;
                            String val2 = null;
                            int selectedIndex = -1;

                            if (adapter.getData().size() > selectedPosition) {
                                val = adapter.getData().get(selectedPosition);
                            }

                            // The chosen label is taken from the full list and searched for in the
                            // filtered rows. For example, with C chosen (index 2) and filter "b",
                            // the rows are [B], so indexOf gives -1 and only clearChoices takes
                            // effect.
                            if (adapter.getFullData().size() > selectedPosition) {
                                val2 = adapter.getFullData().get(selectedPosition);
                            }

                            if (val2 != null) {
                                selectedIndex = adapter.getData().indexOf(val2);
                            }

                            // Manually highlight the row
                            list.clearChoices();
                            list.setItemChecked(selectedIndex, selectedIndex > -1);
                        }
                    });
                }
            });

            // Select dialog
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setCancelable(true)
                    .setView(view)
                    .setTitle(placeholder)
                    .show();

            // Closing leaves value unchanged.
            btnClose.setOnClickListener(v1 -> dialog.dismiss());
            // Clear only drops the pending choice; value and the listener are untouched until
            // Select is pressed.
            btnClear.setOnClickListener(v1 -> {
                if (selectedPosition > -1) {
                    list.setItemChecked(selectedPosition, false);
                }

                selectedPosition = -1;
            });
            btnSelect.setOnClickListener(v1 -> {
                ListItem item = null;
                if (selectedPosition > -1) {
                    item = options.get(selectedPosition);
                }
                String returnVal = null;
                if (item != null) {
                    // Pressing Select with no row chosen sets value to null and still notifies the
                    // listener with null.
                    returnVal = (returnType == Constants.SelectReturn.Value) ? ((String) item.getAttr("value", "")) : (item.getId());
                }

                setValue(returnVal);

                if (listener != null) {
                    listener.onValueChange(getKey(), returnVal);
                }

                dialog.dismiss();
            });

        } else {
            // The checked position in this dialog indexes getOptionsAsArray, which follows the
            // order of options, so it can index options directly.
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setCancelable(true)
                    .setTitle(placeholder)
                    .setSingleChoiceItems(getOptionsAsArray(), getIndexOfValue(), null)
                    .setNeutralButton("Clear", null)
                    .setNegativeButton("Close", (dialog1, which) -> dialog1.dismiss())
                    .setPositiveButton("Select", (dialog1, which) -> {
                        ListItem item = null;
                        // getCheckedItemPosition returns -1 (INVALID_POSITION) when no row is
                        // checked, so item stays null.
                        if (((AlertDialog) dialog1).getListView().getCheckedItemPosition() > -1) {
                            item = options.get(((AlertDialog) dialog1).getListView().getCheckedItemPosition());
                        }
                        String returnVal = null;
                        if (item != null) {
                            returnVal = (returnType == Constants.SelectReturn.Value) ? ((String) item.getAttr("value", "")) : (item.getId());
                        }
                        setValue(returnVal);

                        if (listener != null) {
                            listener.onValueChange(getKey(), returnVal);
                        }

                        dialog1.dismiss();
                    })
                    .show();
            // A listener attached to the shown dialog's button replaces the default one, so Clear
            // unchecks every row without dismissing the dialog.
            Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

            neutralButton.setOnClickListener(view -> {
                ListView lw = dialog.getListView();
                for (int i = 0; i < lw.getCount(); i++) {
                    lw.setItemChecked(i, false);
                }
            });
        }
    }

    /**
     * Returns the labels in option order, with "" for options that lack a "value" attribute; both
     * dialogs rely on this order.
     */
    public List<String> getOptionsAsList()
    {
        List<String> strings = new ArrayList<>();

        for (int i = 0; i < options.size(); i++) {
            strings.add((String) options.get(i).getAttr("value", ""));
        }

        return strings;
    }

    public String[] getOptionsAsArray()
    {
        String[] strings = new String[options.size()];

        for (int i = 0; i < options.size(); i++) {
            strings[i] = (String) options.get(i).getAttr("value", "");
        }

        return strings;
    }

    /**
     * Compares value with each option's id or label, according to returnType, and returns the
     * label of the first match. It returns null for a null or empty value or when nothing matches.
     * For example, under Key with value "7", an option with id "7" and label "Red" yields "Red".
     */
    public String getTextFromValue()
    {
        String value = this.value;

        if (this.value != null && ! this.value.isEmpty()) {
            for (int i = 0; i < options.size(); i++) {
                ListItem option = options.get(i);
                String cur = (returnType == Constants.SelectReturn.Value) ? ((String) option.getAttr("value", "")) : (option.getId());

                if (value.equals(cur)) {
                    return ((String) option.getAttr("value", ""));
                }
            }
        }

        return null;
    }

    /**
     * Uses the same matching as getTextFromValue but returns the first matching index, or -1,
     * which is the preselected row in both dialogs.
     */
    public int getIndexOfValue()
    {
        String value = this.value;
        int index = -1;

        if (this.value != null && ! this.value.isEmpty()) {
            for (int i = 0; i < options.size(); i++) {
                ListItem option = options.get(i);
                String cur = (returnType == Constants.SelectReturn.Value) ? ((String) option.getAttr("value", "")) : (option.getId());

                if (value.equals(cur)) {
                    index = i;

                    break;
                }
            }
        }

        return index;
    }

    @Override
    public int getLayoutId()
    {
        // This layout must provide the indicator id looked up in initializeArgs.
        return R.layout.form_input_select_layout;
    }
}
