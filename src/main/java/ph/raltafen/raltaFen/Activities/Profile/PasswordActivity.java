/*
 * Shows the change-password form in the shared form activity, with a title, a save label and its
 * own layout. It forces enabledMode off and enabled on after the base setup, and sets a
 * resultInterface handler that, on a non-null result, shows a success dialog and closes with
 * RESULT_OK.
 */
package ph.raltafen.raltaFen.Activities.Profile;

import android.content.DialogInterface;
import android.content.Intent;

import ph.raltafen.raltaFen.Activities.Base.BaseFormActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Forms.FormProfilePasswordFragment;

public class PasswordActivity extends BaseFormActivity<FormProfilePasswordFragment> {

    @Override
    protected void initialize() {
        super.initialize();
        // Both assignments come after super.initialize, so they replace any values the base set
        // there.
        enabledMode = false;
        enabled = true;
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_CHANGE_PASSWORD));

        resultInterface = new ResultInterface() {
            @Override
            public void onComplete(Object results, Exception e) {
                if (results != null) {
                    // The dialog title comes from a string resource here, while the other profile
                    // screens pass a literal "Success".
                    UIManager.showOk("Your password details has been updated", getString(R.string.TITLE_SUCCESS), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            NavigationManager.popActivity(RESULT_OK, new Intent());
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void initializeData() {
        // super.initializeData is not called, and the form is initialized without any user data.
        formFragment.initializeData();
    }

    @Override
    protected String getSubmitLabel() {
        return  getString(R.string.TITLE_SAVE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_password_activity;
    }
}
