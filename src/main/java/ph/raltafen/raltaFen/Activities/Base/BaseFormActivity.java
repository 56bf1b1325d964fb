/*
 * Base for form screens backed by a FormFragment found by id formFragment. With enabledMode on,
 * the form starts read-only: the toolbar's right button first switches to edit mode, then submits,
 * and a successful submit returns to read-only. With enabledMode off, every press submits. Clicks
 * and back presses are ignored while loading is true, which ends when the fragment's stopLoading
 * callback has filled in the data.
 */
package ph.raltafen.raltaFen.Activities.Base;

import android.content.Intent;
import android.view.View;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public abstract class BaseFormActivity<F extends FormFragment> extends BaseActivity {

    /**
     * When true, the toolbar's right and left buttons are wired and relabelled by renderSubmit.
     */
    protected boolean useDefaultSubmit = true;
    protected F formFragment;

    protected boolean enabled = false;
    /**
     * When false, there is no read-only state and the button submits straight away.
     */
    protected boolean enabledMode = true;

    /**
     * When true, stopLoading is not called here, so loading stays true until a subclass sets it
     * false.
     */
    protected boolean hasLoading = false;
    protected boolean loading = true;
    protected boolean canWarn = false;

    protected ResultInterface resultInterface;

    @Override
    protected void initializeUI() {
        super.initializeUI();

        formFragment = (F) getSupportFragmentManager().findFragmentById(R.id.formFragment);
        // Without the fragment the toolbar is not wired and loading stays true, so button clicks
        // and back presses are ignored.
        if(formFragment == null) return;

        if(useDefaultSubmit){
            appToolbar.setBtnRightOnClick(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onButtonClick(v);
                }
            });

            renderSubmit();
        }

        if(!hasLoading){
            formFragment.stopLoading(new ResultInterface() {
                @Override public void onComplete(Object result, Exception exception) {

                    initializeData();
                    loading = false;
                }
            });
        }

    }

    protected void onButtonClick(View view){
        if(loading) return;

        if((!enabled) && enabledMode) {
            // The first press in read-only mode only makes the form editable.
            renderSubmit(true);
        }else{
            formFragment.submitForm(new ResultInterface() {
                @Override public void onComplete(Object result, Exception exception) {

                    if(resultInterface != null)
                        resultInterface.onComplete(result, exception);

                    // A non-null result counts as success and returns the form to read-only; a
                    // null result leaves it editable.
                    if(result != null && enabledMode)
                        renderSubmit(false);

                }
            });
        }

    }

    protected void renderSubmit(){
        renderSubmit(enabled);
    }

    /**
     * Sets the right button to Submit or Edit and hides the back button while editing. In edit
     * mode the left Cancel button goes through onBackPressed, which reverts the data.
     */
    protected void renderSubmit(boolean _enabled){
        this.setEnabled(_enabled);

        if(useDefaultSubmit){
            appToolbar.setButtonRight(_enabled ? getSubmitLabel() : getEditLabel());
            appToolbar.applyBackButton(!_enabled);

            if(_enabled){
                appToolbar.setButtonLeft(getString(R.string.TITLE_CANCEL), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }else{
                appToolbar.setButtonLeft(null, null);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are forwarded to the form fragment, along with their request
        // code.
        if(resultCode == RESULT_OK && formFragment != null) formFragment.onActivityResult(requestCode, data);

    }

    /**
     * This does not call super, so BaseActivity's drawer handling does not apply. While editing,
     * back reloads the fragment's data and leaves edit mode; otherwise the screen is popped.
     */
    @Override
    public void onBackPressed() {
        if(loading) return;

        Utilities.hideKeyboard(this);

        if((enabledMode) && enabled){

            initializeData();
            renderSubmit(false);

        }else{
            NavigationManager.popActivity();
        }

    }

    /**
     * Keeps the enabled flag and the fragment's input state in step.
     */
    protected void setEnabled(boolean _enabled){
        this.enabled = _enabled;
        formFragment.setEnabled(_enabled);

    }

    protected void initializeData(){
        formFragment.initializeData();
    }

    protected String getEditLabel(){
        return getString(R.string.TITLE_EDIT);
    }

    protected String getSubmitLabel(){
        return getString(R.string.TITLE_SUBMIT);
    }

    public void setResultInterface(ResultInterface resultInterface) {
        this.resultInterface = resultInterface;
    }

}
