/*
 * Files a dispute whose kind comes from the launch extras. initializeUI sets the toolbar title and
 * passes the dispute type number to the fragment. When the form reports a non-null result, a
 * success dialog is shown, and the screen closes with RESULT_OK once that dialog is dismissed.
 */
package ph.raltafen.raltaFen.Activities.Form;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import ph.raltafen.raltaFen.Activities.Base.BaseFormActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Forms.FormDisputeFragment;

public class FormDisputeActivity extends BaseFormActivity<FormDisputeFragment> {
    @Override
    protected void initialize() {
        super.initialize();
        this.enabledMode = false;
        this.enabled = true;

        this.resultInterface = new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception error) {
               // A null result leaves the screen open with no message.
               if (result != null) {
                   UIManager.showOk(getString(R.string.MESSAGE_DISPUTE_SUCCESS_MESSAGE),
                           getString(R.string.MESSAGE_DISPUTE_SUCCESS),
                           new DialogInterface.OnDismissListener() {
                               @Override
                               public void onDismiss(DialogInterface dialog) {
                                   // An empty intent is returned, so the caller gets only the
                                   // RESULT_OK code.
                                   NavigationManager.popActivity(RESULT_OK, new Intent());
                               }
                           });
               }
            }
        };
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_DISPUTE));

        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the caller sends no dispute type.
        formFragment.setDisputeType(
                bundle.getInt(
                        getString(R.string.KEY_DISPUTE_TYPE)
                )
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.form_dispute_activity;
    }
}
