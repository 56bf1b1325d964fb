/*
 * Reopens a multi-step form at a requested step by navigating through each earlier step in order,
 * showing a loader and hiding the action bar while it does so. The extras "destination_id" and
 * "step" set where the walk starts and where it ends.
 */
package ph.raltafen.raltaFen.Controllers.Services;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.R;

public class LifetimeMembershipFragmentController extends PageFragmentController {

    /**
     * The walk moves from each entry to the next one by index, so the order of this list decides
     * which screens are pushed and in what sequence.
     */
    public static final List<Integer> steps = Arrays.asList(
            R.id.lawyerRequirementsFormFragment,
            R.id.lawyerClearanceFormFragment,
            R.id.lawyerLegalAidFormFragment,
            R.id.lawyerConventionFormFragment
    );

    protected LinearLayout vLoader;
    protected boolean loading = false;

    @Override
    public void initialize() {
        vLoader = findViewById(R.id.pageLoader);
        super.initialize();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("step")) {
            int destinationId = bundle.getInt("destination_id", R.id.lawyerRequirementsFormFragment);
            int step = bundle.getInt("step");
            // If "step" is not in the list, the method neither navigates nor calls setLoading.
            if (steps.contains(step)) {
                setLoading(true);
                navigateTo(destinationId, step, bundle);
            }
        } else {
            setLoading(false);
        }
    }

    /**
     * Example: destinationId = requirements, step = legal aid; the method navigates to
     * requirements (unless it is already current), then to clearance, then to legal aid, which
     * equals step, so loading ends. step must not come before destinationId in steps.
     */
    protected void navigateTo(int destinationId, int step, Bundle bundle) {
        if (navController.getCurrentDestination() != null && destinationId != navController.getCurrentDestination().getId()) {
            navController.navigate(destinationId, bundle);
        }
        if (destinationId != step) {
            navigateTo(steps.get(steps.indexOf(destinationId) + 1), step, bundle);
        } else {
            setLoading(false);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        // The null check lets setLoading run when the layout has no pageLoader view.
        if (vLoader!=null){
            vLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (getSupportActionBar() != null) {
            if (loading) {
                getSupportActionBar().hide();
            } else {
                getSupportActionBar().show();
            }
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.registration_fragment_controller;
    }
}
