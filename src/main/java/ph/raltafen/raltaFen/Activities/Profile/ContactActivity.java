/*
 * Shows the contact details form in the shared form activity, with a title, a back button, a save
 * label and its own layout. It sets the inherited resultInterface field to a handler that, on a
 * non-null result, shows a success dialog and then closes the screen with RESULT_OK.
 */
package ph.raltafen.raltaFen.Activities.Profile;

import android.content.DialogInterface;
import android.content.Intent;

import ph.raltafen.raltaFen.Activities.Base.BaseFormActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Forms.FormProfileContactFragment;

public class ContactActivity extends BaseFormActivity<FormProfileContactFragment> {

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_CONTACT));
        appToolbar.applyBackButton();

        // Assigned after super.initializeUI so this screen's handler is the one left in the
        // inherited field; a null result does nothing and the exception argument is ignored.
        resultInterface = new ResultInterface() {
            @Override
            public void onComplete(Object results, Exception e) {
                if (results != null) {
                    UIManager.showOk("Your contact details has been updated", "Success", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Closing only on dismiss lets the user read the message first;
                            // RESULT_OK with an empty Intent tells the calling screen the edit
                            // went through.
                            NavigationManager.popActivity(RESULT_OK, new Intent());
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void initializeData() {
        // super.initializeData is not called here, so the base's own data setup is skipped and the
        // form initializes itself with no arguments.
        formFragment.initializeData();
    }

    @Override
    protected String getSubmitLabel() {
        return  getString(R.string.TITLE_SAVE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_contact_activity;
    }
}
