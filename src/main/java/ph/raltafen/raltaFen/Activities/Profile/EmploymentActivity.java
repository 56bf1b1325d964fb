/*
 * Shows the employment details form in the shared form activity, seeded from the inherited user's
 * employment data. It sets the inherited resultInterface field to a handler that, on a non-null
 * result, shows a success dialog and then closes with RESULT_OK.
 */
package ph.raltafen.raltaFen.Activities.Profile;

import android.content.DialogInterface;
import android.content.Intent;

import ph.raltafen.raltaFen.Activities.Base.BaseFormActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Forms.FormProfileEmploymentFragment;

public class EmploymentActivity extends BaseFormActivity<FormProfileEmploymentFragment> {

    @Override
    protected void initializeUI() {
        super.initializeUI();
        // No applyBackButton call here, unlike the contact and personal screens.
        appToolbar.setTitle(getString(R.string.TITLE_EMPLOYMENT));

        // A null result leaves the screen open with no message; the exception argument is not
        // read.
        resultInterface = new ResultInterface() {
            @Override
            public void onComplete(Object results, Exception e) {
                if (results != null) {
                    UIManager.showOk("Your employment details has been updated", "Success", new DialogInterface.OnDismissListener() {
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
        // The base's data setup runs first, then the form is filled from user.employment; a null
        // user here would throw a NullPointerException.
        super.initializeData();
        formFragment.initializeData(user.employment);
    }

    @Override
    protected String getSubmitLabel() {
        return  getString(R.string.TITLE_SAVE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_employment_activity;
    }
}
