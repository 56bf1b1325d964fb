/*
 * Builds a six-field address form (building name, street, baranggay, city, province, zip code) and
 * fills it from an Address. setAddress stores the address and calls render, which maps each field
 * key to the matching address property and applies them with setValues. When hasValidation is
 * true, render first marks street, city and province as required, so setHasValidation must be
 * called before setAddress to take effect. Submitting sends nothing: onSubmit only reports true to
 * the caller.
 */
package ph.raltafen.raltaFen.Views.Fragments.Forms;

import android.text.InputType;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Address;
import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormAddressFragment extends FormFragment {

    protected Address address;
    /**
     * False by default, which leaves every field optional.
     */
    protected boolean hasValidation = false;

    @Override
    public void initialize(){
        // switchable is set to false before super.initialize() runs.
        switchable = false;
        super.initialize();
    }

    @Override
    protected void initializeItems() {
        // Clearing first keeps a repeated call from adding the six fields twice.
        items.clear();

        FormItem item = new FormItem(getString(R.string.KEY_NAME), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.TITLE_BUILDING_NAME);
        item.placeholder = getString(R.string.MESSAGE_BUILDING_NAME_PLACEHOLDER);
        item.putAttr(getString(R.string.KEY_LINES), 1);
        addItem(item);

        item = new FormItem(getString(R.string.KEY_STREET), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.TITLE_STREET);
        item.placeholder = getString(R.string.MESSAGE_STREET_PLACEHOLDER);
        item.putAttr(getString(R.string.KEY_LINES), 1);
        addItem(item);

        item = new FormItem(getString(R.string.KEY_BARANGGAY), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.TITLE_BARANGGAY);
        item.placeholder = getString(R.string.MESSAGE_BARANGGAY_PLACEHOLDER);
        item.putAttr(getString(R.string.KEY_LINES), 1);
        addItem(item);

        item = new FormItem(getString(R.string.KEY_CITY), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.TITLE_CITY);
        item.placeholder = getString(R.string.MESSAGE_CITY_PLACEHOLDER);
        item.putAttr(getString(R.string.KEY_LINES), 1);
        addItem(item);

        item = new FormItem(getString(R.string.KEY_PROVINCE), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.TITLE_PROVINCE);
        item.placeholder = getString(R.string.MESSAGE_PROVINCE_PLACEHOLDER);
        item.putAttr(getString(R.string.KEY_LINES), 1);
        addItem(item);

        item = new FormItem(getString(R.string.KEY_ZIP_CODE), Constants.ComponentType.FormInputText);
        item.label = getString(R.string.TITLE_ZIP_CODE);
        item.placeholder = getString(R.string.MESSAGE_ZIP_CODE_PLACEHOLDER);
        item.putAttr(getString(R.string.KEY_LINES), 1);
        // The zip code uses a text keyboard with the postal-address variation, not a numeric one.
        item.putAttr(getString(R.string.KEY_INPUT_TYPE), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        addItem(item);
    }

    protected void render(){
        Map<String, Object> map = new HashMap<String, Object>();
        // With a null address the map stays empty, so setValues receives no values.
        if (address != null){
            map.put(getString(R.string.KEY_NAME), address.name);
            map.put(getString(R.string.KEY_STREET), address.street);
            map.put(getString(R.string.KEY_BARANGGAY), address.baranggay);
            map.put(getString(R.string.KEY_CITY), address.city);
            map.put(getString(R.string.KEY_PROVINCE), address.province);
            map.put(getString(R.string.KEY_ZIP_CODE), address.zip_code);
        }

        if (hasValidation) {
            for (int i = 0; i < items.size(); i++) {
                // The cast holds because initializeItems adds only FormItems.
                FormItem item = (FormItem) items.get(i);
                if (item.getKey().equals(getString(R.string.KEY_STREET))
                        || item.getKey().equals(getString(R.string.KEY_CITY))
                        || item.getKey().equals(getString(R.string.KEY_PROVINCE))) {
                    // Required entries are written into the items themselves, so they stay after
                    // hasValidation is later set back to false.
                    item.validations.put(Constants.Validation.Required, true);
                }
            }
        }
        setValues(map);
    }

    @Override
    protected void onSubmit(ResultInterface resultInterface) {
        if (resultInterface != null) {
            // Reports true with no error and saves nothing.
            resultInterface.onComplete(true, null);
        }
    }

    public void setAddress(Address _address){
        address = _address;
        render();
    }

    public void setHasValidation(boolean _hasValidation){
        hasValidation = _hasValidation;
    }
}
