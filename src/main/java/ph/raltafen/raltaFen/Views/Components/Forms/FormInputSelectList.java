/*
 * Lets the user pick a model item on a separate selection screen, and shows the chosen item's
 * label. setValue parses JSON holding a key and a display value. The key is kept in objectKey and
 * returned by getValue, and the label goes into the text field. A click pushes
 * FormSelectListActivity with the key, model type, current key and label title under request code
 * 1092, the code FormListView.onActivityResult checks for.
 */
package ph.raltafen.raltaFen.Views.Components.Forms;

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

public class FormInputSelectList extends FormInputDefault {
    protected Constants.ModelType type = Constants.ModelType.FieldSpecialization;
    protected Object objectKey;
    protected Object objectValue;

    public FormInputSelectList(Context context) {
        super(context);
    }

    public FormInputSelectList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initialize() {
        super.initialize();

        // The listener is kept in onClickListener so setEnabled can attach it to or detach it from
        // the container.
        onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Serializable> params = new HashMap<>();
                params.put(getContext().getString(R.string.KEY_KEY), getKey());
                params.put(getContext().getString(R.string.KEY_TYPE), type.toString());
                // Passes the currently chosen key, which is null when nothing has been chosen.
                params.put(getContext().getString(R.string.KEY_VALUE), (Serializable) objectKey);
                params.put(getContext().getString(R.string.KEY_TITLE), inputLabel.getText().toString());
                NavigationManager.pushActivity(FormSelectListActivity.class, params, 1092);
            }
        };

        setOnClickListener(onClickListener);
    }

    public void setType(Constants.ModelType type) {
        this.type = type;
    }

    @Override
    public String getValue() {
        // An Integer key becomes text, so 7 gives "7". Any other key is cast to String, and a null
        // key returns null.
        return (objectKey instanceof Integer)? String.valueOf(objectKey) : (String) objectKey;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);

        // A null value clears the key, the label and the displayed text.
        if (value == null) {
            objectKey = null;
            objectValue = null;
            inputField.setText(null);
            return;
        }

        try {
            JSONObject specializationData = new JSONObject(value);
            objectKey = specializationData.get(getContext().getString(R.string.KEY_KEY));
            objectValue = specializationData.get(getContext().getString(R.string.KEY_VALUE));

            // The display value must be a String for this cast to succeed.
            inputField.setText((String) objectValue);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure clears everything, just as a null value does.
            objectKey = null;
            objectValue = null;
            inputField.setText(null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // When disabled, the container drops its listener, so taps no longer open the selection
        // screen.
        inputContainer.setOnClickListener((enabled)? onClickListener : null);
    }
}
