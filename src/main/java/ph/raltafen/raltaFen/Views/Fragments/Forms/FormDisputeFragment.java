/*
 * Collects a single required dispute message (Min validation 10) and submits it. onSubmit takes
 * the form values, adds the signed-in user's id and disputeType, shows progress and sends them
 * with HttpClientApi.sendDispute. The caller receives the response on success, or null and the
 * error on failure. setDisputeType must be called before submitting, or 0 is sent.
 */
package ph.raltafen.raltaFen.Views.Fragments.Forms;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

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

    /**
     * Stays 0 unless setDisputeType is called, and is sent as KEY_DISPUTE_TYPE.
     */
    protected int disputeType;

    @Override
    public void initialize(){
        switchable = false;
        super.initialize();
    }

    @Override
    protected void initializeItems() {
        items.clear();

        FormItem item = new FormItem(getString(R.string.KEY_DISPUTE), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.MESSAGE_TELL_US_WHY);
        item.placeholder = getString(R.string.MESSAGE_DISPUTE_PLACEHOLDER);
        item.validations.put(Constants.Validation.Required, true);
        item.validations.put(Constants.Validation.Min, 10);
        addItem(item);
    }

    protected void render(){
        // An empty map is passed, so render sets no values in the form.
        setValues(new HashMap<String, Object>());
    }

    @Override
    protected void onSubmit(final ResultInterface resultInterface) {
        // The cast requires getValues to return a HashMap, because extra keys are added to that
        // same map.
        HashMap<String, Object> values = (HashMap<String, Object>)getValues();
        // SessionManager.auth() must return a user here, since its id is read without a null
        // check.
        values.put(getString(R.string.KEY_USER_ID), SessionManager.auth().id);
        values.put(getString(R.string.KEY_DISPUTE_TYPE), disputeType);
        UIManager.showProgress();
        HttpClientApi.sendDispute(values, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UIManager.hideProgress();

                if (resultInterface != null) {
                    resultInterface.onComplete(response, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // On failure the error is shown and the callback gets a null result with the
                // error.
                UIManager.showError(e);

                if (resultInterface != null) {
                    resultInterface.onComplete(null, e);
                }
            }
        });
    }

    public void setDisputeType(int _disputeType){
        disputeType = _disputeType;
    }
}
