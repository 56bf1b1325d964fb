/*
 * Shared base for the lawyer lifetime-membership form steps. The form map of answers gathered so
 * far arrives through the fragment arguments with the application. It is replaced from saved
 * instance state when the view is recreated and written back into that state on save. Loading data
 * renders the back action and the subclass items, then clears the loading flag and rebuilds the
 * options menu. navigateTo walks forward through the ordered steps list, pushing intermediate
 * screens with the same bundle.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Fragments.LifetimeMembership.LifetimeMembershipApplication;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;

public abstract class BaseLawyerRequestFormFragment extends BaseFormListFragment<ListItem, LawyerRequestDataAdapter> {

    public static final String KEY_STATE = "state";

    protected LifetimeMembershipApplication application;

    protected Bundle savedState = null;
    HashMap<String, Object> form = new HashMap<>();
    /**
     * Order of the wizard screens. navigateTo moves to the entry after navFrom, so navTo must sit
     * at or after navFrom in this list.
     */
    protected List<Integer> steps = Arrays.asList(R.id.lawyerRequirementsFormFragment, R.id.lawyerClearanceFormFragment, R.id.lawyerLegalAidFormFragment, R.id.lawyerConventionFormFragment, R.id.lifetimeMember);
    @Override
    public void initialize()
    {
        Bundle bundle = getArguments();

        form        = (bundle != null) ? (HashMap<String, Object>) bundle.get("form") : null;
        application = (bundle != null) ? (LifetimeMembershipApplication) bundle.get("application") : null;

        // A missing "form" argument starts with an empty map, so subclasses can call form.get
        // without a null check.
        if (form == null) form = new HashMap<String, Object>();
        super.initialize();
    }

    @Override
    public void onLoadData(Object data)
    {
        render();
        renderItems();
        super.onLoadData(data);
        setLoading(false);
        invalidateOptionsMenu();
    }

    public void render()
    {
        applyBack();

    }
    @Override
    public void onResume()
    {
        super.onResume();
        render();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);

        // The bundle under KEY_STATE is taken only once. Clearing savedState afterwards makes
        // later saves rebuild state from the live form.
        if (bundle != null && savedState == null)
            savedState = bundle.getBundle(KEY_STATE);

        if (savedState != null)
            initializeDataFromState();

        savedState = null;
        return view;
    }

    public void initializeDataFromState()
    {
        form = (HashMap<String, Object>) savedState.getSerializable("form");
    }

    protected HashMap<String, Object> getForm()
    {
        HashMap<String, Object> form = this.form;
        // Adapter values are merged into the field map itself, so the returned map is the same
        // object and later reads of form see them too.
        if (adapter != null) form.putAll(preSubmit());
        return form;
    }

    protected Bundle saveState()
    {
        Bundle bundle = new Bundle();

        bundle.putSerializable("form", getForm());

        return bundle;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // A state bundle still waiting to be applied is passed on as is; otherwise a new one is
        // built from getForm.
        outState.putBundle(KEY_STATE, (savedState != null) ? savedState : saveState());
    }

    protected void navigateTo(int navFrom, int navTo, Bundle data) {
        if (navFrom != getId()) NavigationManager.navigateFragmentBundle(rootView, navFrom, data);
        if (navFrom != navTo)
        {
            // Example: from the clearance step to the convention step, this recurses through legal
            // aid, then convention. There navFrom equals navTo and loading is switched off. Each
            // step whose id differs from this fragment's id is pushed with data.
            int index = steps.indexOf(navFrom);
            navigateTo(steps.get(index + 1), navTo, data);
        } else {
            setLoading(false);
        }
    }

    @Override
    public ListItem newResource(String content) {
        return (ListItem) ListItem.initWithJson(content, ListItem.class);
    }

    @Override
    public LawyerRequestDataAdapter newAdapter() {
        return new LawyerRequestDataAdapter(getContext());
    }

    protected boolean isEnabled()
    {
        return true;
    }

    public void renderItems()
    {

    }
}
