/*
 * Lists chapters by hosting a chapters fragment in a fixed layout under a titled toolbar with a
 * back button. Each data load runs the inherited loadData and then asks the fragment to load the
 * chapter list.
 */
package ph.raltafen.raltaFen.Activities.Chapter;

import ph.raltafen.raltaFen.Activities.Base.BaseFragmentActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Displays.DisplayChaptersFragment;

public class ChaptersActivity extends BaseFragmentActivity<DisplayChaptersFragment> {

    @Override
    protected int getLayoutId() {
        return R.layout.chapters_activity;
    }

    @Override
    protected void initialize() {
        super.initialize();

    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_CHAPTERS));
        appToolbar.applyBackButton();
    }

    @Override
    protected void loadData(boolean isReset, final ResultInterface resultInterface) {
        super.loadData(isReset, resultInterface);
        // The fragment call gets neither isReset nor resultInterface; both go only to the
        // inherited loadData.
        componentFragment.loadChapters();
    }
}
