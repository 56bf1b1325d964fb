/*
 * Caches one inflated root view across view recreations, so a fragment's layout is built once and
 * its initialize() hook runs only on the first inflation after attachment; subclasses supply the
 * layout through getLayoutId().
 */
package ph.raltafen.raltaFen.Views.Fragments.Base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    /**
     * The root fragment view
     */
    protected View rootView;
    /**
     * Instantiation state: 1 once attached, incremented after initialize() has run
     */
    protected int instantiated = 0;

    public void onAttach(Context context) {
        super.onAttach(context);
        instantiated = 1;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // On later view creations, such as coming back from the back stack, the cached view is
        // returned without being inflated or initialized again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), parent, false);

            if (instantiated == 1) {
                initialize();
                instantiated++;
            }
        }
        return rootView;
    }

    public void onDestroyView() {
        // Detaching the cached view from its old parent lets onCreateView hand it out again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    protected abstract int getLayoutId();

    protected void initialize() {
        // Override and make calls to initialize vitals
    }

    /**
     * Usable only once onCreateView has set rootView.
     */
    public View findViewById(int resId) {
        return rootView.findViewById(resId);
    }
}
