/*
 * Edits one Address in a FormAddressFragment and hands it back to the caller as JSON. initialize
 * reads the key, title, type, validation flag and optional JSON value from the intent extras, then
 * installs a resultInterface. initializeUI and initializeData rely on those fields to set the
 * toolbar title and pass the flag and address to formFragment. When the result callback gets a
 * non-null result, the fragment's current values go through Gson and are returned with RESULT_OK
 * under the caller's key.
 */
package ph.raltafen.raltaFen.Controllers.Form;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.Map;

import ph.raltafen.raltaFen.Activities.Base.BaseFormActivity;
import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Forms.FormAddressFragment;

public class FormAddressActivity extends BaseFormActivity<FormAddressFragment> {

    /**
     * Caller's key, echoed back unchanged under KEY_KEY in the result.
     */
    protected String key;
    protected String title;
    protected int type;
    protected Address value;
    protected boolean hasValidation = false;

    @Override
    protected void initialize() {
        super.initialize();

        enabledMode = false;
        enabled = true;
        showNotify = false;

        Bundle params = getIntent().getExtras();
        key = params.getString(getString(R.string.KEY_KEY));
        type = params.getInt(getString(R.string.KEY_TYPE));
        title = params.getString(getString(R.string.KEY_TITLE));
        // The validation flag uses the literal key "validations" rather than a string resource,
        // and it is false when absent.
        hasValidation = params.getBoolean("validations", false);

        String jvalue = params.getString(getString(R.string.KEY_VALUE));
        // Without a KEY_VALUE extra, value stays null and setAddress receives null.
        if (jvalue != null) {
            value = Address.initWithJson(jvalue);
        }

        resultInterface = new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception error) {
                // A null result ends the callback without popping or sending anything back.
                if (result == null) {
                    return;
                }

                // The returned JSON comes from the fragment's current field values, not from the
                // result object or the original value.
                Map<String, Object> values = formFragment.getValues();
                String jvalue = new Gson().toJson(values);

                Intent resultData = new Intent();
                resultData.putExtra(getString(R.string.KEY_KEY), key);
                resultData.putExtra(getString(R.string.KEY_VALUE), jvalue);
                NavigationManager.popActivity(RESULT_OK, resultData);
            }
        };

    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(title);
    }

    @Override
    protected void initializeData() {
        super.initializeData();
        formFragment.setHasValidation(hasValidation);
        formFragment.setAddress(value);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.form_address_activity;
    }
}
