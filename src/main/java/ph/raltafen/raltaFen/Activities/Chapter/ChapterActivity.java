/*
 * Shows one chapter, taking its id from the launching intent's KEY_ID extra and using "0" when
 * there are no extras or the key is absent. An id of "0" switches to a different layout and a
 * profile title instead of the chapter title. The id is handed to the fragment before it is told
 * to load.
 */
package ph.raltafen.raltaFen.Activities.Chapter;

import android.os.Bundle;

import ph.raltafen.raltaFen.Activities.Base.BaseFragmentActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Displays.DisplayChapterFragment;

public class ChapterActivity extends BaseFragmentActivity<DisplayChapterFragment> {

    @Override
    protected int getLayoutId() {
        Bundle extras = getIntent().getExtras();
        String chapterId = "0";

        if (extras != null)
            chapterId = extras.getString(getString(R.string.KEY_ID), "0");

        // Example: no extras or KEY_ID "0" gives chapter_as_main_activity; KEY_ID "12" gives
        // chapter_activity.
        return chapterId.equals("0") ? R.layout.chapter_as_main_activity : R.layout.chapter_activity;
    }

    @Override
    protected void initialize() {
        super.initialize();

        Bundle extras = getIntent().getExtras();
        String chapterId = "0";

        if (extras != null)
            chapterId = extras.getString(getString(R.string.KEY_ID), "0");
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();

        Bundle extras = getIntent().getExtras();
        String chapterId = "0";

        if (extras != null)
            chapterId = extras.getString(getString(R.string.KEY_ID), "0");

        // componentFragment and appToolbar are inherited fields; the fragment needs the id here so
        // the later loadChapter call knows which chapter to fetch.
        componentFragment.setChapterId(chapterId);
        appToolbar.setTitle(getString(chapterId.equals("0") ? R.string.TITLE_IBP_PROFILE : R.string.TITLE_CHAPTER));
        appToolbar.applyBackButton();
    }

    @Override
    protected void loadData(boolean isReset, final ResultInterface resultInterface) {
        super.loadData(isReset, resultInterface);
        componentFragment.loadChapter();
    }

}
