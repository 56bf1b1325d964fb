/*
 * Lets the user pick one option from a list whose kind comes from the intent, shown by a
 * FormSelectListFragment, and returns the chosen option to the caller. initialize reads the field
 * key, list type and current value; initializeUI sets the toolbar, the title for the type and the
 * result callback; onStart gives the fragment the current value and loads the list. A pick ends
 * the activity with RESULT_OK.
 */
package ph.raltafen.raltaFen.Activities.Form;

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

    /**
     * key is sent back unchanged with the result so the caller can match the answer to its field.
     */
    protected String key, selected;
    protected Constants.SelectList type;

    @Override
    protected int getLayoutId() {
        return R.layout.form_select_list_activity;
    }

    @Override
    protected void initialize() {
        super.initialize();
        Bundle extras = getIntent().getExtras();
        key = extras.getString(getString(R.string.KEY_KEY));
        type = Utilities.getSelectListBy(extras.getString(getString(R.string.KEY_TYPE)));
        selected = extras.getString(getString(R.string.KEY_VALUE));
    }

    @Override
    protected void initializeUI() {

        super.initializeUI();
        appToolbar.applyBackButton();
        renderType();

        // The exception argument is not checked; the result is cast straight to OptionItem.
        componentFragment.setResultInterface(new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception exception) {
                OptionItem item = (OptionItem) result;
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.KEY_KEY), key);
                // The option's key, turned into a string, and its value are packed into one JSON
                // string under KEY_VALUE.
                intent.putExtra(getString(R.string.KEY_VALUE), Utilities.getJsonFromKeyValue(String.valueOf(item.getKey()), item.getValue()));
                NavigationManager.popActivity(Activity.RESULT_OK, intent);
            }
        });

    }

    protected void renderType() {
        componentFragment.setType(type);
        // Only these two types set a title; any other type keeps the toolbar's current title.
        switch (type) {
            case LawSchool:
                appToolbar.setTitle(getString(R.string.TITLE_LAW_SCHOOL));
                break;
            case FieldSpecialization:
                appToolbar.setTitle(getString(R.string.TITLE_FIELD_OF_SPECIALIZATION));
                break;
        }

    }

    /**
     * onStart runs each time the activity becomes visible, so the selection is reapplied and the
     * list reloaded each time, with setSelected called before loadData.
     */
    @Override
    protected void onStart() {
        super.onStart();
        componentFragment.setSelected(selected);
        componentFragment.loadData();
    }

}
