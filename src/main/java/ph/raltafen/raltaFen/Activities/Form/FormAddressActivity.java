/*
 * Edits one address and hands the edited values back to the screen that opened it. initialize
 * reads the key, type, title, validation flag and an optional JSON address from the launch extras.
 * initializeUI shows the title, and initializeData gives the flag and the parsed address to the
 * fragment. When the form reports a non-null result, the fragment's values are turned into JSON
 * and returned with RESULT_OK under the caller's key.
 */
package ph.raltafen.raltaFen.Activities.Form;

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

    protected String title;
    protected Address value;
    protected String key;
    protected int type;
    protected boolean hasValidation = false;

    @Override
    protected void initialize() {
        super.initialize();
        this.enabledMode = false;
        this.enabled = true;
        this.showNotify = false;

        Bundle bundle = getIntent().getExtras();
        this.key = bundle.getString(getString(R.string.KEY_KEY));
        this.type = bundle.getInt(getString(R.string.KEY_TYPE));
        this.title = bundle.getString(getString(R.string.KEY_TITLE));
        // The validation flag uses a literal "validations" key, not a string resource, and is
        // false when the caller omits it.
        this.hasValidation = bundle.getBoolean("validations", false);

        // When no value extra is sent, this.value stays null and the fragment gets null as its
        // address.
        String value = bundle.getString(getString(R.string.KEY_VALUE));
        if(value != null)
            this.value = Address.initWithJson(value);

        this.resultInterface = new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception error) {
                // A null result ends here, so the screen stays open and nothing is returned.
                if(result == null)
                    return;

                Map<String, Object> values = formFragment.getValues();
                String content = new Gson().toJson(values);
                Intent intent = new Intent();
                // Sending the caller's key back lets one caller route several address fields
                // through this screen.
                intent.putExtra(getString(R.string.KEY_KEY), key);
                intent.putExtra(getString(R.string.KEY_VALUE), content);
                NavigationManager.popActivity(RESULT_OK, intent);
            }
        };
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(this.title);
    }

    @Override
    protected void initializeData() {
        super.initializeData();

        formFragment.setHasValidation(this.hasValidation);
        formFragment.setAddress(this.value);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.form_address_activity;
    }
}
