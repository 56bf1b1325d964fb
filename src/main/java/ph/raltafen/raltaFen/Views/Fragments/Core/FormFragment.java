/*
 * A form screen on top of a component fragment. Its rows are held by a FormDataAdapter over the
 * shared items, which validates them before the subclass's onSubmit runs and answers all value and
 * switch reads. Writes go to the superclass state at once and are also posted to the list view's
 * queue, which applies them to the adapter.
 */
package ph.raltafen.raltaFen.Views.Fragments.Core;

import android.content.Intent;

import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Core.FormDataAdapter;

public abstract class FormFragment extends ComponentFragment<FormDataAdapter> {
    protected boolean switchable;
    protected boolean enabled;

    protected abstract void onSubmit(ResultInterface ri);

    @Override
    protected FormDataAdapter getInitAdapter() {
        // switchable is read only here, so it must be set before the adapter is first requested.
        return new FormDataAdapter(getContext(), items, switchable);
    }

    public void submitForm(ResultInterface ri) {
        // For an invalid form, the callback gets a null result and an exception with the localized
        // invalid-form message. With a null callback the failure is not reported.
        if (validateAll()) {
            onSubmit(ri);
        } else {
            if (ri != null)
                ri.onComplete(null, new Exception(getString(R.string.MESSAGE_ERROR_FORM_INVALID)));
        }
    }

    public boolean validateAll() {
        return adapter.validateAll();
    }

    public void onActivityResult(int requestCode, Intent data) {
        // Only request code 1092 is handled. The field key and value are read from the intent
        // extras named by KEY_KEY and KEY_VALUE and applied with rendering.
        if (requestCode == 1092) {
            setValue(
                    data.getStringExtra(getString(R.string.KEY_KEY)),
                    data.getStringExtra(getString(R.string.KEY_VALUE)),
                    true
            );
        }
    }

    public Map<String, Object> getValues() {
        return adapter.getValues();
    }

    public String getValue(String key) {
        return adapter.getValue(key);
    }

    public Map<String, Boolean> getSwitchValues() {
        return adapter.getSwitchValues();
    }

    public Boolean getSwitchValue(String key) {
        return adapter.getSwitchValue(key);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        // Sets the flag on every FormItem and leaves other component types unchanged. The refresh
        // afterwards makes the rows redraw with the new state.
        for (int i = 0; i < items.size(); i++) {
            ComponentItem item = items.get(i);
            if (item instanceof FormItem) {
                ((FormItem) item).enabled = enabled;
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void setSwitchValues(Map<String, Boolean> values) {
        // The update runs later from listView's queue, so listView must already be set when this
        // is called.
        listView.post(() -> adapter.setSwitchValues(values));
    }

    public void setSwitchValue(String key, Boolean status) {
        listView.post(() -> adapter.setSwitchValue(key, status));
    }

    @Override
    public void setValues(Map<String, Object> values) {
        // The superclass copy changes immediately, but the adapter only changes when the posted
        // runnable runs.
        super.setValues(values);

        listView.post(() -> adapter.setValues(values));
    }

    @Override
    public void setValue(String key, Object value, boolean render) {
        super.setValue(key, value, render);

        listView.post(() -> adapter.setValue(key, value));
    }
}
