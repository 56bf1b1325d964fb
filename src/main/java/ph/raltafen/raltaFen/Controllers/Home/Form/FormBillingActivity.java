/*
 * Hosts the billing navigation graph and controls how leaving the payment flow behaves. initialize
 * takes the payment type and a cancel-message flag from the extras, with Membership and false as
 * defaults. It then loads nav_billing_form with those extras. onActivityResult forwards successful
 * results to the visible fragment. onBackPressed picks one of three exits depending on that
 * fragment, the payment type and the flag.
 */
package ph.raltafen.raltaFen.Controllers.Home.Form;

import android.app.Activity;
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
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants.PaymentType;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormBillingActivity extends BaseFragmentActivity {

    protected PaymentType type;
    /**
     * When true, backing out of the payment method screen skips the reminder dialog and uses the
     * default back behaviour.
     */
    protected boolean disableCancelMessage = false;

    @Override
    public void initialize() {
        super.initialize();

        // Membership is the default when the activity has no intent or no extras.
        type = PaymentType.Membership;

        Bundle bundle = null;

        if(getIntent() != null) {
            bundle = getIntent().getExtras();
            if(bundle != null){
                // When extras exist but lack "type", Bundle.get returns null, and the cast then
                // replaces the Membership default with null.
                type = (PaymentType)bundle.get("type");
                disableCancelMessage = bundle.getBoolean("disable_cancel_message",false);
            }
        }

        NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        NavController navController = navHostFragment.getNavController();
        // bundle is null when there were no extras, so the start destination then gets no
        // arguments.
        navController.setGraph(R.navigation.nav_billing_form,bundle);

        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).build();

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        // Index 0 of the host's child fragments is taken as the current destination. Only
        // RESULT_OK results are passed on.
        Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
        if(fragment != null) {
            if (resultCode == Activity.RESULT_OK) {
                if(fragment instanceof FormFragment){
                    ((FormFragment) fragment).onActivityResult(requestCode, data);
                }else {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
        Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);

        // BayadPaymentFragment handles back itself, and the activity does nothing more in that
        // case.
        if(fragment instanceof BayadPaymentFragment){
            ((BayadPaymentFragment)fragment).onBackPress();
        }else {
            // The reminder appears only for UserRequest or IBPID payments, only on the payment
            // method screen, and only when the cancel message is not disabled. For example, a
            // UserRequest on PaymentMethodFragment with the flag false shows the dialog, while a
            // Membership payment there just goes back.
            if(disableCancelMessage == false && (type == PaymentType.UserRequest || type == PaymentType.IBPID) && fragment != null && fragment instanceof PaymentMethodFragment) {
                // The keyboard is hidden before the dialog opens, so it does not stay over the
                // reminder.
                Utilities.hideKeyboard(this);
                dismissBilling();
            }else{
                super.onBackPressed();
            }
        }
    }

    protected void dismissBilling(){
        // Everything happens in the dialog's callback, so the user leaves only after the reminder
        // closes.
        UIManager.showOk("If you wish to continue with the submission process, you can find this record in the Services page for 3 days upon initial submission.", "Reminder",dialogInterface -> {
            // UserRequest sends "certificate-changed". Every other type reaching this point, which
            // is IBPID from onBackPressed, sends "ibp-id".
            BroadcastManager.sendBroadcast(this, type == PaymentType.UserRequest ? "certificate-changed" : "ibp-id");
            Intent intent = new Intent(FormBillingActivity.this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes the
            // activities above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent,0);
            NavigationManager.popActivity();
        });
    }
}
