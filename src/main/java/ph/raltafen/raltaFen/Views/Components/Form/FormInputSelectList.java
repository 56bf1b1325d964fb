/*
 * Field that opens FormSelectListActivity to pick an entry of the set type. The pick arrives as a
 * JSON string whose key and value fields are split into objectKey, the value that getValue()
 * reports, and objectValue, the text shown.
 */
package ph.raltafen.raltaFen.Views.Components.Form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Home.Form.FormSelectListActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class FormInputSelectList extends FormInputDefault<String> implements View.OnClickListener {
    protected Object objectKey;
    protected Object objectValue;
    protected Constants.SelectList type;

    public FormInputSelectList(Context context) {
        super(context);
    }

    public FormInputSelectList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize() {
        super.initialize();

        setOnClickListener(this);
    }

    @Override
    public String getValue() {
        // Returns the selected key rather than the stored JSON; a null or malformed value gives
        // null.
        return (String) objectKey;
    }

    @Override
    public void setValue(String value) {
        // The base setValue shows the raw JSON for a moment; the branches below replace that text.
        super.setValue(value);

        if (value == null) {
            objectKey = null;
            objectValue = null;
            inputValue.setText(null);
        } else {
            try {
                JSONObject object = new JSONObject(value);
                // Both fields must be present, since JSONObject.get throws JSONException for a
                // missing one, which lands in the catch.
                objectKey = object.get(getContext().getString(R.string.KEY_KEY));
                objectValue = object.get(getContext().getString(R.string.KEY_VALUE));

                // objectValue must be a String, because it is cast for display.
                inputValue.setText((String) objectValue);
            } catch (JSONException ex) {
                // With malformed JSON the raw string is still stored in value, and objectKey,
                // objectValue and the text are cleared.
                ex.printStackTrace();
                objectKey = null;
                objectValue = null;
                inputValue.setText(null);
            }
        }
    }

    public void setType(Constants.SelectList type) {
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, Serializable> bundles = new HashMap<>();
        bundles.put(getContext().getString(R.string.KEY_KEY), getKey());
        // Sends the current key, or null when nothing has been chosen.
        bundles.put(getContext().getString(R.string.KEY_VALUE), (Serializable) objectKey);
        // setType must be called before the first tap, since the type's name is sent in the
        // bundle.
        bundles.put(getContext().getString(R.string.KEY_TYPE), type.toString());
        NavigationManager.pushActivity(FormSelectListActivity.class, bundles, 1092);
    }
}
