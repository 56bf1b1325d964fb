/*
 * Contract for a form: validating and clearing it, reading and writing values by key or as a whole
 * map, and reaching individual inputs. It also covers toggling enabled state and switches and
 * receiving activity results.
 */
package ph.raltafen.raltaFen.Models.Interfaces;

import android.content.Intent;

import java.util.Map;

import ph.raltafen.raltaFen.Views.Components.Form.FormInput;

public interface FormInterface {
    void onActivityResult(int requestCode, Intent data);

    boolean validate();
    void clear();

    Map<String, Object> getData();
    Object getData(String formKey);
    void setData(String formKey, Object formValue);
    void setData(Map<String, Object> dataMap);

    FormInput getInput(String formKey);

    void setEnabled(boolean isEnabled);
    void showSwitch(boolean isEnabled);
}
