/*
 * Edits one Address in a FormAddressFragment and returns the result to the caller as JSON.
 * initialize reads the key, type, title, validation flag and optional JSON value from the extras.
 * It also installs a callback that, on a non-null result, sends the fragment's values back under
 * the same key. initializeUI sets the toolbar title, and initializeData hands the validation flag
 * and address to the fragment.
 */
package ph.raltafen.raltaFen.Controllers.Home.Form;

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

    protected int type;
    protected String key;
    protected String title;
    protected Address value;
    protected boolean hasValidation = false;

    @Override
    protected void initialize() {
        super.initialize();
        // These flags belong to BaseFormActivity and are set before the extras are read.
        enabledMode = false;
        enabled = true;
        showNotify = false;

        Bundle extras = getIntent().getExtras();

        // getExtras() is dereferenced directly, so this activity must be started with extras.
        key = extras.getString(this.getString(R.string.KEY_KEY));
        type = extras.getInt(this.getString(R.string.KEY_TYPE));
        title = extras.getString(this.getString(R.string.KEY_TITLE));
        // The "validations" extra uses a literal key, not a string resource, and defaults to false
        // when absent.
        hasValidation = extras.getBoolean("validations",false);
        String valueJson = extras.getString(this.getString(R.string.KEY_VALUE));

        // With no KEY_VALUE extra, value stays null and the fragment receives a null address,
        // which is the new-address case.
        if(valueJson != null) {
            value = Address.initWithJson(valueJson);
        }

        resultInterface = new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception error) {
                // A null result ends the callback without returning anything, so the activity
                // stays open. The error argument is not consulted.
                if(result != null){
                    // The returned data is built from the fragment's current values, not from the
                    // Address loaded at start.
                    Map<String,Object> values = (formFragment).getValues();
                    String data = new Gson().toJson(values);

                    Intent returnIntent = new Intent();

                    // The caller's own key is echoed back so it can tell which field this result
                    // belongs to.
                    returnIntent.putExtra(getString(R.string.KEY_KEY), key);
                    returnIntent.putExtra(getString(R.string.KEY_VALUE), data);

                    NavigationManager.popActivity(RESULT_OK, returnIntent);
                }
            }
        };
    }

    @Override
    protected void initializeUI(){
        super.initializeUI();

        appToolbar.setTitle(title);
    }

    @Override
    protected void initializeData(){
        super.initializeData();
        formFragment.setHasValidation(hasValidation);
        formFragment.setAddress(value);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.form_address_activity;
    }

}
