/*
 * Inflates the layout named by getLayoutId once and keeps it in rootView, so later onCreateView
 * calls hand back the same view tree. initialize runs only on the inflation that follows onAttach,
 * and onDestroyView detaches the kept tree from its old parent so it can be added to a new
 * container.
 */
package ph.raltafen.raltaFen.Views.Fragments.Core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseComponentFragment extends Fragment {
    protected int instantiated = 0;
    protected View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        instantiated = 1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            // instantiated is 1 only between onAttach and the first inflation. The step to 2 keeps
            // initialize from running twice, and a reused rootView skips this block anyway.
            if (instantiated == 1) {
                initialize();
                instantiated++;
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The same rootView is returned on the next onCreateView, and a view that still has a
        // parent cannot be added to another container.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected void initialize() {

    }

    protected abstract int getLayoutId();
}
