/*
 * Shows a list of options for one form field inside FormSelectListFragment and returns the pick.
 * initialize reads the field key, the list type parsed from its string name by
 * Utilities.getSelectListBy, and the current value. initializeUI sets up the toolbar and registers
 * the fragment's result callback, and onStart passes the current value and triggers loading. The
 * chosen OptionItem goes back as a JSON key-value string with RESULT_OK.
 */
package ph.raltafen.raltaFen.Controllers.Form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ph.raltafen.raltaFen.Activities.Base.BaseFragmentActivity;
import ph.raltafen.raltaFen.Models.Components.OptionItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Forms.FormSelectListFragment;

public class FormSelectListActivity extends BaseFragmentActivity<FormSelectListFragment> {

    protected Constants.SelectList type;
    protected String key;
    /**
     * Current value of the field, handed to the fragment on every onStart before data is loaded.
     */
    protected String selected;

    @Override
    protected void initialize() {
        super.initialize();

        Bundle bundle = getIntent().getExtras();
        key = bundle.getString(getString(R.string.KEY_KEY));
        type = Utilities.getSelectListBy(bundle.getString(getString(R.string.KEY_TYPE)));
        selected = bundle.getString(getString(R.string.KEY_VALUE));
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.applyBackButton();
        renderType();

        componentFragment.setResultInterface(new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception e) {
                OptionItem item = (OptionItem) result;
                Intent i = new Intent();
                i.putExtra(getString(R.string.KEY_KEY), key);
                // The option key is stringified; for example, key 3 with value "Law" becomes
                // getJsonFromKeyValue("3", "Law"). The result is stored under KEY_VALUE next to
                // the echoed field key.
                i.putExtra(getString(R.string.KEY_VALUE), Utilities.getJsonFromKeyValue(String.valueOf(item.getKey()), item.getValue()));
                NavigationManager.popActivity(Activity.RESULT_OK, i);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.form_select_list_activity;
    }

    protected void renderType() {
        componentFragment.setType(type);

        // Only the two listed types set a title; any other type keeps the toolbar's existing
        // title.
        switch (type) {
            case LawSchool:
                appToolbar.setTitle(getString(R.string.TITLE_LAW_SCHOOL));
                break;
            case FieldSpecialization:
                appToolbar.setTitle(getString(R.string.TITLE_FIELD_OF_SPECIALIZATION));
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The selection is set before loadData is called. Because this runs in onStart, the data
        // is requested again each time the activity becomes visible.
        componentFragment.setSelected(selected);
        componentFragment.loadData();
    }

}
