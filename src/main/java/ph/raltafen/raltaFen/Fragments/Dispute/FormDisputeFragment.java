/*
 * Collects a free-text dispute reason and sends it with the signed-in user's id and a dispute
 * type. initialize reads the type from the fragment arguments and enables the options menu;
 * initializeItems builds one required text field with a minimum rule of 10; onViewCreated then
 * calls loadData. The Submit menu item calls submitForm, and onSubmit posts the form values
 * through HttpClientApi.sendDispute, showing a success dialog whose dismissal navigates back up.
 */
package ph.raltafen.raltaFen.Fragments.Dispute;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormDisputeFragment extends FormFragment {
    protected int disputeType;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loadData();
    }

    @Override
    public void initialize() {
        setHasOptionsMenu(true);
        switchable = false;
        super.initialize();
        Bundle bundle = getArguments();
        // Without arguments the type is 0; Bundle.getInt also returns 0 when the key is absent.
        // This assignment replaces any value given earlier through setDisputeType.
        disputeType = (bundle != null ? bundle.getInt(getString(R.string.KEY_DISPUTE_TYPE)) : 0);
    }

    @Override
    protected void initializeItems() {
        items.clear();
        FormItem item = new FormItem(getString(R.string.KEY_DISPUTE), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.MESSAGE_TELL_US_WHY);
        item.placeholder = getString(R.string.MESSAGE_DISPUTE_PLACEHOLDER);
        item.validations.put(Constants.Validation.Required, true);
        item.validations.put(Constants.Validation.Min, 10);
        this.addItem(item);
    }

    protected void render() {
        HashMap<String, Object> data = new HashMap<>();
        setValues(data);
    }

    @Override
    protected void onSubmit(ResultInterface result) {
        // The user id and dispute type are added to the collected values under their own keys; the
        // signed-in user is dereferenced without a null check.
        HashMap<String, Object> data = (HashMap<String, Object>)getValues();
        User user = SessionManager.auth();
        data.put(getString(R.string.KEY_USER_ID), user.id);
        data.put(getString(R.string.KEY_DISPUTE_TYPE), disputeType);
        UIManager.showProgress();
        HttpClientApi.sendDispute(data, (response) -> {
            UIManager.hideProgress();
            UIManager.showOk(getString(R.string.MESSAGE_DISPUTE_SUCCESS_MESSAGE), getString(R.string.MESSAGE_DISPUTE_SUCCESS),
                    (dialogInterface) -> {
                        // The nav controller is looked up from convertView only when the success
                        // dialog is dismissed, so navigating up happens after the user
                        // acknowledges the message.
                        NavController controller = Navigation.findNavController(convertView);
                        controller.navigateUp();
                    });
        }, (error) -> {
            UIManager.showError(error);
        });
    }

    /**
     * Calling this before initialize has no lasting effect, because initialize always overwrites
     * disputeType from the arguments.
     */
    public void setDisputeType(int disputeType) {
        this.disputeType = disputeType;
    }


    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        // The parent's loading state is updated first, then the visible indicator is started or
        // stopped to match.
        if(loading == true) {
            startLoading();
        } else {
            stopLoading(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Item id 0 is the value onOptionsItemSelected tests for to trigger submission.
        menu.add(0, 0, 0, getString(R.string.TITLE_SUBMIT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == 0) {
            // Submission passes no result callback, and the selection still goes on to the parent
            // handler.
            this.submitForm(null);
        }
        return super.onOptionsItemSelected(item);
    }
}
