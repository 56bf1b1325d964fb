package ph.raltafen.raltaFen.Controllers.Auth;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.R;

/**
 * Hosts the registration navigation graph (passed as "navigation_id", with "destination_id" as
 * the first screen). A "step" extra reopens the form at that step, e.g. when a submitted
 * registration comes back with an error for it.
 */
public class RegistrationFragmentController extends PageFragmentController {

    /**
     * The registration steps in form order. The server reports steps from 1; the error's step
     * minus one is the index into this list, e.g. index 4 is the membership certificate.
     */
    public static final List<Integer> steps = Arrays.asList(
            R.id.memberInfoFormFragment,
            R.id.memberInfoConfirmFragment,
            R.id.personalInfoFormFragment,
            R.id.professionalInfoFormFragment,
            R.id.certificateMembershipFormFragment,
            R.id.validGovernmentFormFragment,
            R.id.selfieFormFragment
    );

    protected LinearLayout vLoader;
    protected boolean loading = false;

    @Override
    public void initialize() {
        // Looked up before super.initialize() so setLoading can toggle the loader during it.
        vLoader = findViewById(R.id.pageLoader);
        super.initialize();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("step")) {
            int destinationId = bundle.getInt("destination_id", R.id.memberInfoFormFragment);
            int step = bundle.getInt("step");
            // Only a step that comes at or after the first screen can be walked to; any other
            // step leaves the form on its first screen.
            if (steps.contains(step) && steps.contains(destinationId)
                    && steps.indexOf(destinationId) <= steps.indexOf(step)) {
                setLoading(true);
                navigateTo(destinationId, step, bundle);
            } else {
                setLoading(false);
            }
        } else {
            setLoading(false);
        }
    }

    /**
     * Pushes each step from destinationId up to step with the same arguments, so Back retraces
     * the earlier steps.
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
        // While loading, the loader is shown and the action bar is hidden.
        this.loading = loading;
        if (vLoader != null) {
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
