/*
 * Hosts the contact-us fragment under a toolbar with a back button, and gives that fragment the
 * Chapter passed in the launching intent's extras.
 */
package ph.raltafen.raltaFen.Activities.About;

import android.os.Bundle;

import ph.raltafen.raltaFen.Activities.Base.BaseFragmentActivity;
import ph.raltafen.raltaFen.Models.Chapter;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Displays.DisplayContactUsFragment;

public class ContactUsActivity extends BaseFragmentActivity<DisplayContactUsFragment> {

    @Override
    protected void initializeUI() {
        super.initializeUI();

        appToolbar.setTitle(getString(R.string.TITLE_CONTACT_US));
        appToolbar.applyBackButton();
    }

    @Override
    protected void loadData(boolean refresh, ResultInterface resultInterface) {
        super.loadData(refresh, resultInterface);

        // With no extras at all, setChapter is never called. If extras exist but lack the chapter
        // key, Bundle.get returns null and null is passed to the fragment.
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            Chapter chapter = (Chapter) intentBundle.get(getString(R.string.KEY_CHAPTER));
            componentFragment.setChapter(chapter);
        }
    }

    @Override
    protected int getLayoutId() { return R.layout.about_contact_us_activity; }
}
