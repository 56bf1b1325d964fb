/*
 * Builds a form screen on the sticky-header list: ModelFragment's initialize() creates a
 * FormDataAdapter over the shared items, and this class routes reads, validation and submission
 * through that adapter. Value and switch writes first update the component items and are then
 * posted to the list view's queue, so the adapter applies them after pending UI work. A shimmer
 * placeholder hides the form while it loads, and submitForm reaches the subclass's onSubmit only
 * when adapter.validateAll() passes.
 */
package ph.raltafen.raltaFen.Views.Fragments.Base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.FormDataAdapter;

public abstract class FormFragment extends ComponentsFragment<FormDataAdapter> {
    protected boolean enabled;
    /**
     * Read by getAdapter, so it must be set before onCreateView builds the adapter.
     */
    protected boolean switchable;
    protected boolean hasSubmitButton = false;
    protected boolean hasResetButton = false;

    ShimmerFrameLayout pageLoader;
    View mainContent;

    public void startLoading() {
        if (mainContent != null && pageLoader != null) {
            mainContent.setVisibility(View.GONE);
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        }
    }

    /**
     * Reveals the form after a fixed 800 ms delay and then reports success to the callback with a
     * true result.
     */
    public void stopLoading(final ResultInterface resultInterface) {
        Utilities.setTimeout(() -> {
            mainContent.setVisibility(View.VISIBLE);
            pageLoader.setVisibility(View.GONE);
            if (resultInterface != null) {
                resultInterface.onComplete(true, null);
            }
        }, 800);
    }

    protected abstract void onSubmit(ResultInterface resultInterface);

    @Override
    public FormDataAdapter getAdapter() {
        if (adapter != null) {
            return adapter;
        } else {
            return new FormDataAdapter(getContext(), items, switchable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and initialize() runs before the loader views are looked up, so a
        // startLoading call made from initialize() finds them null and does nothing.
        convertView = inflater.inflate(R.layout.fragment_display_list_2, container, false);
        initialize();

        pageLoader = convertView.findViewById(R.id.pagePlaceholder);
        mainContent = convertView.findViewById(R.id.mainContent);
        return convertView;
    }

    /**
     * Hooks with empty bodies for subclasses; this overload returns its argument unchanged.
     */
    public <T extends Model> T initializeData(T resource) {
        return resource;
    }

    public void initializeData(ResultInterface resultInterface) {
    }

    public void initializeData() {
    }

    public void initializeData(Object result) {
    }

    public void submitForm(ResultInterface resultInterface) {
        // With no callback, an invalid form is dropped without notice; otherwise the callback gets
        // a null result and an exception carrying the invalid-form message.
        if (this.validateAll()) {
            this.onSubmit(resultInterface);
        } else {
            if (resultInterface != null) {
                resultInterface.onComplete(null, new Exception(getString(R.string.MESSAGE_ERROR_FORM_INVALID)));
            }
        }
    }

    public boolean validateAll() {
        return adapter.validateAll();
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
        // Only FormItem entries carry an enabled flag; other component items are left as they are.
        for (int i = 0; i < items.size(); i++) {
            ComponentItem item = items.get(i);
            if (item instanceof FormItem) {
                ((FormItem) item).enabled = enabled;
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void post(Runnable run) {
        listView.post(run);
    }

    public void setSwitchValues(final Map<String, Boolean> values) {
        listView.post(new Runnable() {
            public void run() {
                adapter.setSwitchValues(values);
            }
        });
    }

    public void setSwitchValue(final String key, final Boolean value) {
        listView.post(new Runnable() {
            public void run() {
                adapter.setSwitchValue(key, value);
            }
        });
    }

    /**
     * The base call updates the items and notifies the adapter; the posted call then pushes the
     * same map into the adapter.
     */
    @Override
    public void setValues(final Map<String, Object> values) {
        super.setValues(values);

        listView.post(new Runnable() {
            public void run() {
                adapter.setValues(values);
            }
        });
    }

    @Override
    public void setValue(final String key, final Object value, boolean updateComponent) {
        // The posted adapter update runs even when the base call found no item for the key.
        super.setValue(key, value, updateComponent);

        listView.post(new Runnable() {
            public void run() {
                adapter.setValue(key, value);
            }
        });
    }

    public void onActivityResult(int requestCode, Intent data) {
        // Only results for request code 1092 are handled; their key and value extras are applied
        // with an immediate refresh.
        if (requestCode == 1092) {
            String key = data.getStringExtra(getString(R.string.KEY_KEY));
            String value = data.getStringExtra(getString(R.string.KEY_VALUE));
            this.setValue(key, value, true);
        }
    }

}
