/*
 * Shows the personal details form in the shared form activity, with a title, a back button, a save
 * label and its layout. On a non-null save result it shows a progress indicator, asks
 * SessionManager to update the stored user, and only in that update's callback shows the success
 * dialog, whose dismissal closes the screen with RESULT_OK.
 */
package ph.raltafen.raltaFen.Activities.Profile;

import android.content.DialogInterface;
import android.content.Intent;

import ph.raltafen.raltaFen.Activities.Base.BaseFormActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Forms.FormPersonalFragment;

public class PersonalActivity extends BaseFormActivity<FormPersonalFragment> {

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_PERSONAL));
        appToolbar.applyBackButton();

        resultInterface = new ResultInterface() {
            @Override
            public void onComplete(Object results, Exception e) {
                if (results != null) {
                    // The progress indicator covers the wait for updateUser to call back.
                    UIManager.showProgress();
                    // The session user is refreshed before success is reported, so the caller only
                    // gets RESULT_OK after this update's callback has run.
                    SessionManager.updateUser(new ResultInterface() {
                        @Override
                        public void onComplete(Object results, Exception e) {
                            // The inner callback does not check its results or exception; the
                            // dialog is shown once updateUser calls back.
                            UIManager.showOk("Your profile has been updated", "Success", new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    NavigationManager.popActivity(RESULT_OK, new Intent());
                                }
                            });
                        }
                    });

                }
            }
        };
    }

    @Override
    protected void initializeData() {
        // Unlike the contact and password screens, the base's data setup runs before the form
        // initializes itself.
        super.initializeData();
        formFragment.initializeData();
    }

    @Override
    protected String getSubmitLabel() {
        return  getString(R.string.TITLE_SAVE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_personal_activity;
    }
}
