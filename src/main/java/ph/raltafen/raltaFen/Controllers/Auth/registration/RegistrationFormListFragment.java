/*
 * Shared base for the registration step fragments, which keeps the entered values in form and
 * rebuilds them after the view or the process is recreated. onDestroyView snapshots form into
 * savedState, and onCreateView restores form from that snapshot or from the bundle under
 * KEY_STATE. onSaveInstanceState writes whichever snapshot is current. getForm merges the
 * adapter's preSubmit() values into form, and navigateTo walks the ordered steps list to push
 * several step destinations in one call.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;

/**
 * Base for the registration steps. Entered values live in form and survive view teardown and
 * process restore, through savedState and the bundle stored under KEY_STATE.
 */
public abstract class RegistrationFormListFragment extends BaseFormListFragment<ListItem, RegistrationFormListDataAdapter> {
    static public final String KEY_STATE = "state";
    protected UserRegistration request;
    protected Bundle savedState = null;
    /**
     * Mutable map of entered values keyed by field name; getForm adds to this same map, not to a
     * copy, so merged values stay in it.
     */
    HashMap<String, Object> form = new HashMap<>();
    /**
     * Order of the registration screens; navigateTo moves from an id to the one after it in this
     * list, and index 6 is the selfie step.
     */
    protected List<Integer> steps = Arrays.asList(
            R.id.memberInfoFormFragment,
            R.id.memberInfoConfirmFragment,
            R.id.personalInfoFormFragment,
            R.id.professionalInfoFormFragment,
            R.id.certificateMembershipFormFragment,
            R.id.validGovernmentFormFragment,
            R.id.selfieFormFragment
    );

    public void render() {
        applyBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        render();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // An in-memory snapshot from onDestroyView takes priority; the saved bundle is only read
        // when the instance holds none, as after a process restore.
        if (savedInstanceState != null && savedState == null) {
            savedState = savedInstanceState.getBundle(KEY_STATE);
        }
        if (this.savedState != null) {
            this.initializeDataFromState();
        }
        // Cleared once applied so that onSaveInstanceState builds a fresh snapshot from form while
        // the view is alive.
        this.savedState = null;
        return view;
    }

    /**
     * Pushes every step from id up to destination_id in turn. Each push carries data.
     */
    protected void navigateTo(int id, int destination_id, Bundle data) {
        // Example: id is personalInfoFormFragment (index 2) and destination_id is
        // selfieFormFragment (index 6); pushes follow for indices 2 through 6, skipping any id
        // equal to getId(), then loading is turned off.
        if( id != getId() ) {
            NavigationManager.navigateFragmentBundle(rootView, id, data);
        }
        if( id != destination_id ) {
            int index = this.steps.indexOf(id);
            Integer next_id = this.steps.get(index + 1);
            this.navigateTo(next_id, destination_id, data);
        } else {
            this.setLoading(false);
        }
    }

    @Override
    public void initialize() {
        Bundle data = getArguments();
        if (data != null) {
            this.request = (UserRegistration) data.get("data");
        }
        super.initialize();
    }

    public void initializeDataFromState() {
        this.form = (HashMap<String, Object>) savedState.getSerializable("form");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Snapshot taken here so the values outlive the view and can still be written out by
        // onSaveInstanceState while the view is gone.
        savedState = saveState();
    }

    protected HashMap<String, Object> getForm() {
        HashMap<String, Object> form = this.form;
        // Without an adapter there are no on-screen values to read, so form is returned as it
        // stands.
        if( adapter != null ) {
            form.putAll(this.preSubmit());
        }
        return form;
    }

    protected Bundle saveState(){
        Bundle state = new Bundle();
        state.putSerializable("form", this.getForm());
        return state;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = this.savedState == null ? this.saveState() : this.savedState;
        outState.putBundle(KEY_STATE, state);
    }

    @Override
    public ListItem newResource(String json){
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public RegistrationFormListDataAdapter newAdapter() {
        return new RegistrationFormListDataAdapter(this.getContext());
    }
}
