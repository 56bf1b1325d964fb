/*
 * Shows a full-screen dialog that pages through banners with a ViewPager, one BannerFragment per
 * page, plus a row of dot indicators when there is more than one banner. Opening the dialog marks
 * every banner passed in as seen in SessionManager, and DashboardFragment.showBanners reads that
 * mark to filter later. The current page is kept in page, which indicator taps and swipes both
 * update, and updateIndicators repaints the dots from it. rootView is passed to each page so
 * banner taps navigate from the dashboard's view.
 */
package ph.raltafen.raltaFen.Fragments.Home.Dashboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class BannerDialogFragment extends DialogFragment {

    /**
     * Filled only by the two-argument constructor; after the no-argument constructor it stays
     * empty, so the pager has no pages and no dots.
     */
    protected List<Banner> items = new ArrayList<>();
    protected View rootView;

    ViewPager vPager;
    LinearLayout vIndicators;
    /**
     * Zero-based index of the shown banner, shared by indicator clicks, onPageSelected and
     * updateIndicators.
     */
    protected int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog frame, and passing theme 0 leaves the theme to the
        // getTheme override.
        setStyle(STYLE_NO_FRAME, 0);
    }

    public BannerDialogFragment() {
    }

    public BannerDialogFragment(List<Banner> items, View rootView) {
        this.items = items;
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A null parent is fine because the AlertDialog supplies the container for this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.banner_dialog_fragment, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        ImageButton btnClose = view.findViewById(R.id.close);
        vPager = view.findViewById(R.id.container);
        vIndicators = view.findViewById(R.id.indicators);
        User user = SessionManager.auth();
        // remember each shown banner so it is not shown again
        for(int i = 0; i < items.size(); i++){
            Banner banner = items.get(i);
            // Stores the uuid under the key code_userId; for example, code "pro-bono-portal" for
            // user 42 saves under "pro-bono-portal_42". A later banner with the same code and a
            // new uuid no longer matches, so it is shown again.
            SessionManager.saveData(banner.uuid, banner.code + "_" + user.getId());
        }

        btnClose.setOnClickListener(view1 -> {
            // Allowing state loss lets the close button dismiss even after the host has saved its
            // state.
            dismissAllowingStateLoss();
        });

        vIndicators.removeAllViews();
        // With one banner there is nothing to switch between, so the dots are hidden and none are
        // inflated.
        vIndicators.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
        if(items.size() > 1) {
            for (int i = 0; i < items.size(); i++){
                // A final copy of i gives each lambda its own fixed index.
                final int index = i ;
                ImageButton indicator = (ImageButton) LayoutInflater.from(getContext()).inflate(R.layout.banner_indicator, vIndicators, false);
                indicator.setOnClickListener(view1 -> {
                    page = index;
                    vPager.setCurrentItem(index);
                    updateIndicators(page);
                });
                indicator.setTag(items.get(i));
                vIndicators.addView(indicator);
            }
        }
        // Paints the dots for the starting page, which is 0 unless page was already changed.
        updateIndicators(page);
        vPager.setCurrentItem(page);
        // The child fragment manager makes the banner pages belong to this dialog rather than to
        // its host.
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(getChildFragmentManager(), items, rootView);
        vPager.setAdapter(bannerPagerAdapter);
        vPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipes update page and the dots, keeping them in step with taps on the
                // indicators.
                page = i;
                updateIndicators(page);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        builder.setCancelable(true);
        Dialog dialog = builder.create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // onStart sets the same full-screen size again once the dialog is showing.
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        return  dialog;
    }

    @Override
    public void onStart(){
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null){
            dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Child i of vIndicators belongs to banner i because the dots were added in list order. For
     * example, with 3 banners and index 1, only the middle dot gets the selected drawable. With
     * fewer than two banners nothing is painted.
     */
    protected void updateIndicators(int index) {
        if(items.size() > 1) {
            for (int i = 0; i < items.size(); i++) {
                View indicator = vIndicators.getChildAt(i);
                indicator.setBackgroundResource(index == i ? R.drawable.banner_indicator_selected : R.drawable.banner_indicator_unselected);
            }
        }
    }

    @Override
    public int getTheme() {
        return R.style.AppTheme_DialogTheme_NoActionBar;
    }

    /**
     * Creates one BannerFragment per banner on demand by position; FragmentStatePagerAdapter may
     * destroy off-screen pages and create them again.
     */
    public static class BannerPagerAdapter extends FragmentStatePagerAdapter {

        protected List<Banner> items = new ArrayList<>();
        protected View rootView;

        public BannerPagerAdapter(FragmentManager fragmentManager, List<Banner> items, View rootView) {
            super(fragmentManager);
            this.items = items;
            this.rootView = rootView;
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to getCount() - 1, so each page maps directly to one list
            // entry.
            return BannerFragment.newInstance(items.get(position), rootView);
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
