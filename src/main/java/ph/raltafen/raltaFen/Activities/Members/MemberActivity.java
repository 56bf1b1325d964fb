/*
 * Shows one member's profile in a DisplayProfileFragment. initialize reads the intent extras, with
 * these defaults: id "0", chapter link true, photo hidden, the member title, and no position.
 * loadData hands those values to the fragment, then calls loadUser, which shows a shimmer
 * placeholder until the fragment reports that loading is finished. A RESULT_OK from request code
 * 1093 triggers a reload.
 */
package ph.raltafen.raltaFen.Activities.Members;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.shimmer.ShimmerFrameLayout;

import ph.raltafen.raltaFen.Activities.Base.BaseFragmentActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Displays.DisplayProfileFragment;

public class MemberActivity extends BaseFragmentActivity<DisplayProfileFragment> {
    protected String id;
    protected String title;
    protected boolean linkable;
    protected boolean showPhoto;
    protected String position;

    ShimmerFrameLayout pageLoader;
    View mainContent;

    @Override
    protected void initialize() {
        super.initialize();
        // getExtras returns null when the intent carries no extras, and the reads below would then
        // throw, so callers must always pass a bundle.
        Bundle args = getIntent().getExtras();
        id = args.getString(getString(R.string.KEY_ID), "0");
        linkable = args.getBoolean(getString(R.string.KEY_CHAPTER_LINK), true);
        showPhoto = args.getBoolean(getString(R.string.KEY_SHOW_PHOTO), false);
        title = args.getString(getString(R.string.KEY_TITLE), getString(R.string.TITLE_MEMBER));
        position = args.getString(getString(R.string.KEY_POSITION), null);

    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.setTitle(title);
        appToolbar.applyBackButton();
        // The toolbar header is narrowed to wrap its content.
        ViewGroup.LayoutParams params = appToolbar.toolbarHeader.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        appToolbar.toolbarHeader.setLayoutParams(params);
        pageLoader = (ShimmerFrameLayout) findViewById(R.id.pagePlaceholder);
        mainContent = findViewById(R.id.mainContent);
    }

    @Override
    protected void loadData(boolean showProgress, ResultInterface resultInterface) {
        super.loadData(showProgress, resultInterface);
        // The fragment is set up before loadUser, so it loads the member named by id with these
        // display options.
        componentFragment.setUserId(id);
        componentFragment.setPosition(position);
        componentFragment.setChapterLinkable(linkable);
        componentFragment.setPhotoVisible(showPhoto);
        loadUser();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reload the profile once the launched screen reports a successful result
        if(resultCode == RESULT_OK &&
                requestCode == 1093){
            // The reload is delayed by 500 ms through Utilities.setTimeout.
            Utilities.setTimeout(new Runnable() {
                @Override
                public void run() {
                    loadUser();
                }
            }, 500);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity;
    }

    protected void loadUser() {
        // Content is hidden and the shimmer placeholder shown for the whole time the profile is
        // loading.
        mainContent.setVisibility(View.GONE);
        pageLoader.setVisibility(View.VISIBLE);
        pageLoader.startShimmer();
        componentFragment.loadUser(new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception error) {
                // The placeholder stays for a further 500 ms after completion and is removed
                // whether or not error is set.
                Utilities.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        pageLoader.stopShimmer();
                        mainContent.setVisibility(View.VISIBLE);
                        pageLoader.setVisibility(View.GONE);
                    }
                }, 500);

            }
        });
    }
}
