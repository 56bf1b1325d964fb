/*
 * Builds a billing form with three required fields: first name, last name and a billing address
 * that uses the address input component. onSubmit sends nothing and only reports true to the
 * caller.
 */
package ph.raltafen.raltaFen.Views.Fragments.Forms;

import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormBillingFragment extends FormFragment {

    @Override
    public void initialize(){
        super.initialize();
    }

    @Override
    protected void initializeItems() {
        // Clearing first keeps a repeated call from duplicating the fields.
        items.clear();

        FormItem item = new FormItem(getString(R.string.KEY_REAL_FIRST_NAME), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.TITLE_FIRST_NAME);
        item.placeholder = getString(R.string.MESSAGE_FIRST_NAME_PLACEHOLDER);
        item.putAttr(getString(R.string.KEY_LINES), 1);
        item.validations.put(Constants.Validation.Required, true);
        addItem(item);

        item = new FormItem(getString(R.string.KEY_LAST_NAME), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.TITLE_LAST_NAME);
        item.placeholder = getString(R.string.MESSAGE_LAST_NAME_PLACEHOLDER);
        item.putAttr(getString(R.string.KEY_LINES), 1);
        item.validations.put(Constants.Validation.Required, true);
        addItem(item);

        // Unlike the name fields, the address field uses FormInputAddress and gets no KEY_LINES
        // attribute.
        item = new FormItem(getString(R.string.KEY_ADDRESS), Constants.ComponentType.FormInputAddress);
        item.label = getString(R.string.TITLE_BILLING_ADDRESS);
        item.placeholder = getString(R.string.MESSAGE_BILLING_ADDRESS_PLACEHOLDER);
        item.validations.put(Constants.Validation.Required, true);
        addItem(item);
    }

    @Override
    protected void onSubmit(ResultInterface resultInterface) {
        // Reports true with no error and makes no request.
        if (resultInterface != null) {
            resultInterface.onComplete(true, null);
        }
    }
}
