/*
 * Base for single-fragment screens: after the toolbar and drawers are built, it looks up the
 * fragment with id componentFragment.
 */
package ph.raltafen.raltaFen.Activities.Base;

import androidx.fragment.app.Fragment;

import ph.raltafen.raltaFen.R;

public abstract class BaseFragmentActivity<F extends Fragment> extends BaseActivity {

    protected F componentFragment;

    @Override
    protected void initializeUI() {
        super.initializeUI();

        componentFragment = (F) getSupportFragmentManager().findFragmentById(R.id.componentFragment);

    }

}
