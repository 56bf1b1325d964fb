/*
 * Runs the billing flow for one payment type in a navigation host, choosing one of two billing
 * graphs by SessionManager.auth().isBayadOnline(). The PaymentType comes from the intent extra
 * "type", and it is Membership only when there are no extras at all. Successful results from
 * started activities go to the fragment on screen. The back key is intercepted: it does nothing on
 * BayadPaymentFragment, and for UserRequest or IBPID on PaymentMethodFragment it shows a reminder,
 * broadcasts a change event and returns to MainActivity.
 */
package ph.raltafen.raltaFen.Controllers.Form;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.pelvalin.core.Activities.BaseFragmentActivity;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Fragments.Billing.BayadPaymentFragment;
import ph.raltafen.raltaFen.Fragments.Billing.PaymentMethodFragment;
import ph.raltafen.raltaFen.Models.Managers.BroadcastManager;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormBillingActivity extends BaseFragmentActivity {

    protected Constants.PaymentType type;

    @Override
    public void initialize() {
        super.initialize();

        type = Constants.PaymentType.Membership;
        Bundle params = getIntent().getExtras();
        if (params != null) {
            // When extras exist, type is whatever the "type" extra holds, or null if that extra is
            // absent.
            type = (Constants.PaymentType) params.get("type");
        }

        boolean isBayadOnline = SessionManager.auth().isBayadOnline();

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController navController = navHostFragment.getNavController();
        // The intent extras become start arguments of whichever graph is chosen; the other graph
        // is used when isBayadOnline is false.
        navController.setGraph(isBayadOnline ? R.navigation.nav_billing_form : R.navigation.nav_billing_paynamics_form, params);
        // Only the chosen graph's start destination is top-level, so every later step shows an Up
        // arrow.
        NavigationUI.setupActionBarWithNavController(this, navController, new AppBarConfiguration.Builder(navController.getGraph()).build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        // The first child of the host is the destination on screen, and it must exist for the
        // lookup to succeed.
        Fragment fragment = (Fragment) navHostFragment.getChildFragmentManager().getFragments().get(0);
        if (fragment == null) {
            return;
        }

        // Non-OK results are ignored; FormFragment gets its two-argument callback, other fragments
        // the standard one.
        if (resultCode == RESULT_OK) {
            if (fragment instanceof FormFragment) {
                ((FormFragment)fragment).onActivityResult(requestCode, data);
            } else {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        Fragment currentFragment = (Fragment) navHostFragment.getChildFragmentManager().getFragments().get(0);

        // Back does nothing on BayadPaymentFragment, so the key cannot leave that step.
        if (currentFragment instanceof BayadPaymentFragment) {
            return;
        }

        // Only UserRequest and IBPID payments on the payment-method step leave through the
        // reminder dialog. Every other case, including Membership, falls back to the superclass
        // back handling.
        if ((type == Constants.PaymentType.UserRequest || type == Constants.PaymentType.IBPID) &&
                currentFragment != null &&
                currentFragment instanceof PaymentMethodFragment) {
            // The keyboard is hidden before the reminder dialog opens.
            Utilities.hideKeyboard(this);
            dismissBilling();
        } else {
            super.onBackPressed();
        }
    }

    protected void dismissBilling() {
        // All steps wait until the user taps OK. A broadcast goes out, then MainActivity is
        // started with CLEAR_TOP and SINGLE_TOP, so an instance already in the task is reused and
        // the activities above it are cleared. This activity is popped last.
        UIManager.showOk("If you wish to continue with the submission process, you can find this record in the Requests page for 3 days upon initial submission.", "Reminder", (dialog) -> {
            // From onBackPressed only UserRequest or IBPID reach here: UserRequest sends
            // certificate-changed and IBPID sends ibp-id.
            BroadcastManager.sendBroadcast(this, type == Constants.PaymentType.UserRequest ? "certificate-changed" : "ibp-id");
            Intent resultData = new Intent(this, MainActivity.class);
            resultData.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(resultData, 0);
            NavigationManager.popActivity();
        });
    }
}
