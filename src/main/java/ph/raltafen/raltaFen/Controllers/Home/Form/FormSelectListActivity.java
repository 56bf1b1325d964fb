/*
 * Shows a selectable list in FormSelectListFragment and returns the picked option to the caller.
 * initialize reads the field key, the list type and the current value. initializeUI titles the
 * toolbar by type and waits for the fragment's result, and onStart hands the current value to the
 * fragment and loads its data.
 */
package ph.raltafen.raltaFen.Controllers.Home.Form;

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
    protected String selected;

    @Override
    protected void initialize(){
        super.initialize();

        Bundle extras = getIntent().getExtras();
        key = extras.getString(getString(R.string.KEY_KEY));
        // Maps the type string from the extras to a Constants.SelectList value, which picks both
        // the fragment's data and the toolbar title.
        type = Utilities.getSelectListBy(extras.getString(getString(R.string.KEY_TYPE)));
        selected = extras.getString(getString(R.string.KEY_VALUE));
    }

    @Override
    protected void initializeUI(){
        super.initializeUI();

        appToolbar.applyBackButton();
        renderType();

        componentFragment.setResultInterface(new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception error) {
                // The result is cast to OptionItem, its key and value are packed as JSON under
                // KEY_VALUE, and the field key is echoed under KEY_KEY.
                OptionItem item = (OptionItem) result;
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.KEY_KEY), key);
                intent.putExtra(getString(R.string.KEY_VALUE), Utilities.getJsonFromKeyValue(item.getKey() + "", item.getValue()));
                NavigationManager.popActivity(RESULT_OK, intent);
            }
        });

    }

    protected void renderType(){
        this.componentFragment.setType(type);
        // Only LawSchool and FieldSpecialization set a title; other types keep the toolbar's
        // existing title.
        switch(this.type){
            case LawSchool:
                this.appToolbar.setTitle(getString(R.string.TITLE_LAW_SCHOOL));
                break;
            case FieldSpecialization:
                this.appToolbar.setTitle(getString(R.string.TITLE_FIELD_OF_SPECIALIZATION));
                break;
        }
    }

    @Override
    protected void onStart(){
        // Runs on every start, so the selection is set again and the data reloaded whenever the
        // screen returns to the foreground.
        super.onStart();
        componentFragment.setSelected(selected);
        componentFragment.loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.form_select_list_activity;
    }
}
