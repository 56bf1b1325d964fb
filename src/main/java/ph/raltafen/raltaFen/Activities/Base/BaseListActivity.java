/*
 * Base for list screens: initializeUI finds the list fragment by id listModelFragment, and
 * loadData hands loading, with its callback, to that fragment.
 */
package ph.raltafen.raltaFen.Activities.Base;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;

public abstract class BaseListActivity<M extends Model, F extends ListModelFragment> extends BaseActivity {

    protected F listModelFragment;

    @Override
    protected void initializeUI() {
        super.initializeUI();

        listModelFragment = (F) getSupportFragmentManager().findFragmentById(R.id.listModelFragment);
    }

    @Override
    protected void loadData(final boolean showProgress, final ResultInterface resultInterface) {
        // reload only runs in onStart, after initializeUI, so the fragment has already been looked
        // up. The fragment decides when the caller's callback fires.
        super.loadData(showProgress,resultInterface);

        listModelFragment.loadData(showProgress, resultInterface);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }




}
