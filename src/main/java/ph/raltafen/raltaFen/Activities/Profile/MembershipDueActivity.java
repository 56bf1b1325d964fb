/*
 * Shows the membership dues table with a back button and a Dispute button in the toolbar. Tapping
 * Dispute opens the dispute form, passing it a dispute type of 0 in the extras map.
 */
package ph.raltafen.raltaFen.Activities.Profile;

import android.view.View;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Activities.Base.BaseFragmentActivity;
import ph.raltafen.raltaFen.Activities.Form.FormDisputeActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Tables.TableMembershipDueFragment;

public class MembershipDueActivity extends BaseFragmentActivity<TableMembershipDueFragment> {
    @Override
    protected void initialize() {
        super.initialize();
        // Set after super.initialize so it overrides whatever value the base gave it.
        showNotify = false;
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.applyBackButton();
        appToolbar.setTitle(getString(R.string.TITLE_MEMBERSHIP_DUES));
        appToolbar.setButtonRight("Dispute", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values must be Serializable because they are passed to the next activity through
                // this map.
                HashMap<String, Serializable> dataMap = new HashMap<>();
                dataMap.put(getString(R.string.KEY_DISPUTE_TYPE), 0);
                // Pushed on top of this screen, so leaving the dispute form returns to the dues
                // table.
                NavigationManager.pushActivity(FormDisputeActivity.class, dataMap);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_membership_due_activity;
    }
}
