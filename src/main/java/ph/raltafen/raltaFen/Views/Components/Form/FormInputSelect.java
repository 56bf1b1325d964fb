/*
 * Dropdown field wrapping a Spinner whose options feed a SelectItemAdapter. The stored value is
 * either the chosen option's position as a string or the option text itself, depending on
 * returnType. User selections flow through onItemSelected into setValue and then to the value
 * change listener, and setValue also moves the Spinner to the matching position.
 */
package ph.raltafen.raltaFen.Views.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.SelectItemAdapter;

public class FormInputSelect extends FormInput<String, Spinner> implements AdapterView.OnItemSelectedListener {
    protected SelectItemAdapter adapter;
    protected List<String> options;
    /**
     * Defaults to Key, meaning the value is the index. It is assigned only after the base
     * constructor returns.
     */
    protected Constants.SelectReturn returnType = Constants.SelectReturn.Key;

    public FormInputSelect(Context context) {
        super(context);
    }

    public FormInputSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.form_item_select, this, true);
    }

    @Override
    public void initialize() {
        super.initialize();

        // Starts with an empty list, so the Spinner has no items until setOptions is called.
        options = new ArrayList<>();
        adapter = new SelectItemAdapter(getContext(), options);
        inputValue.setAdapter(adapter);
        inputValue.setOnItemSelectedListener(this);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        setReturnValue(value);
    }

    public void setOptions(ArrayList options) {
        this.options = options;

        if (this.adapter == null) return;

        // Replaces the adapter's items with the new list and refreshes the Spinner.
        this.adapter.clear();
        this.adapter.addAll(options);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void setPlaceholder(String placeholder) {
        super.setPlaceholder(placeholder);

        inputValue.setPrompt(placeholder);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // setValue also calls setSelection with the same position before the listener is told.
        setValue(getReturnValue(position));

        if (valueChangeListener != null) this.valueChangeListener.onValueChange(this.key, this.value);
    }

    protected String getReturnValue(int position) {
        // Example: with options Red and Green and position 1, Value mode returns Green and Key
        // mode returns 1.
        return this.returnType == Constants.SelectReturn.Value ?
             options.get(position) :
             String.valueOf(position);
    }

    public void setReturnType(Constants.SelectReturn returnType) {
        this.returnType = returnType;
    }

    protected void setReturnValue(String value) {
        if (returnType == Constants.SelectReturn.Value) {
            inputValue.setSelection(getReturnValuePosition(value));
        } else {
            // Key mode parses the value as an index. Null selects 0, and a non-numeric string
            // throws NumberFormatException.
            inputValue.setSelection(value == null ? 0 : Integer.parseInt(value));
        }
    }

    private int getReturnValuePosition(String value) {
        // Null, empty or unmatched values fall back to position 0; when options repeat, the first
        // equal one wins.
        if (value == null || value.isEmpty()) return 0;

        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equals(value)) return i;
        }

        return 0;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
