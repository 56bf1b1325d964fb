/*
 * A drop-down form field backed by a Spinner and an adapter over an options list. Its value is
 * either the selected position as text or, when string return is on, the selected option's text.
 * onItemSelected stores that value and notifies the change listener. setValue maps a stored value
 * back to a position against the current options, so options should be set before the value.
 */
package ph.raltafen.raltaFen.Views.Components.Forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.SelectItemAdapter;

public class FormInputSelect extends FormInput implements AdapterView.OnItemSelectedListener {
    protected Spinner inputField;
    protected ArrayAdapter<String> adapter;
    protected ArrayList<String> options = new ArrayList<>();
    protected boolean isStringReturn = false;

    public FormInputSelect(Context context) {
        super(context);
    }

    public FormInputSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initialize() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.form_input_select, this, true);

        // The adapter starts over a fresh, empty list and is filled later by setOptions.
        options = new ArrayList<>();
        adapter = new SelectItemAdapter(context, options);

        inputField = findViewById(R.id.inputField);
        inputField.setAdapter(adapter);
        inputField.setOnItemSelectedListener(this);

        super.initialize();
    }

    @Override
    protected void render() {
        super.render();
    }

    public void setOptions(ArrayList options) {
        // The field now refers to the caller's list, which _getReturnValue and
        // _getReturnValuePosition read; the adapter is then refilled from that list and redrawn.
        this.options = options;

        adapter.clear();
        adapter.addAll(options);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // In position mode the value is read as a position, otherwise it is matched against the
        // option text. An empty value or a value with no match selects position 0.
        inputField.setSelection(_getReturnValuePosition(value));
    }

    @Override
    public void setInputPlaceholder(String text) {
        super.setInputPlaceholder(text);
        inputField.setPrompt(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        inputField.setEnabled(enabled);
    }

    @Override
    public void clear() {
        setError(null);
        inputField.setSelection(0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // For position 2, the value becomes "2", or options.get(2) when string return is on.
        value = _getReturnValue(position);
        if (valueChangeListener != null) {
            valueChangeListener.onValueChange(key, value);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void setStringReturn(boolean isStringReturn) {
        this.isStringReturn = isStringReturn;
    }

    @Override
    public boolean validate() {
        return true;
    }

    private String _getReturnValue(int position) {
        return (isStringReturn)? options.get(position) : String.valueOf(position);
    }

    private int _getReturnValuePosition(String value) {
        int position = 0;

        if (value == null || value.isEmpty()) return position;

        // In position mode, " 1 " with three options trims to position 1. "5" is out of range and
        // falls through to text matching, and a value with no match keeps position 0.
        if (!isStringReturn) {
            try {
                int index = Integer.parseInt(value.trim());
                if (index >= 0 && index < options.size()) return index;
            } catch (NumberFormatException ignored) {
            }
        }

        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equals(value)) {
                position = i;
                break;
            }
        }

        return position;
    }
}
