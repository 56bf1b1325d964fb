/*
 * Wraps the activity's toolbar so screens can set a custom title, left and right icon buttons, a
 * segmented switch and slide-in and slide-out animations. Call initialize after the layout holding
 * R.id.toolbar is set. It installs that toolbar as the support action bar and caches its child
 * views, and the setters and animations all work on those cached views. Most setters use the
 * cached views without null checks, so they need initialize to have found the toolbar. Segment
 * choices reach the registered SegmentChangeListener through a RadioGroup listener that each
 * setSegmentButtons call rebuilds.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import info.hoang8f.android.segmented.SegmentedGroup;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Listeners.SegmentChangeListener;
import ph.raltafen.raltaFen.R;

public class AppToolbar {
    public Button btnLeft;

    private final Activity activity;
    private final Context context;
    private Toolbar toolbar;
    private ActionBar actionBar;
    public Button btnRight;
    public TextView btnRightSpacer;
    public LinearLayout toolbarHeader;
    public TextView toolbarTitle;

    private String title;
    private String[] segmentButtons;

    protected SegmentChangeListener onSegmentChangedListener;

    public AppToolbar(Activity activity) {
        this.activity     = activity;
        // The application context is used only for asset and color lookups, while the activity
        // itself supplies view lookups and the layout inflater.
        this.context      = activity.getApplicationContext();
    }

    public void initialize() {
        toolbar = activity.findViewById(R.id.toolbar);

        // With no toolbar in the layout, actionBar and every cached view stay null.
        if (toolbar == null) return;

        ((AppCompatActivity)activity).setSupportActionBar(toolbar);

        actionBar = ((AppCompatActivity)activity).getSupportActionBar();

        // The built-in title is hidden because toolbarTitle shows the title instead.
        actionBar.setDisplayShowTitleEnabled(false);

        toolbarHeader = toolbar.findViewById(R.id.toolbarHeader);
        toolbarTitle  = toolbar.findViewById(R.id.toolbarTitle);
        btnLeft       = toolbar.findViewById(R.id.btnLeft);
        btnRight      = toolbar.findViewById(R.id.btnRight);
        btnRightSpacer = toolbar.findViewById(R.id.btnRightSpacer);
    }

    public void setTitle(String title) {
        this.title = title;
        toolbarTitle.setText(title);
        // A null title hides the title view instead of showing empty text.
        toolbarTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void applyBackButton() {
        applyBackButton(true);
    }
    /**
     * Shows or hides the up arrow and home icon. It needs actionBar, which initialize sets.
     */
    public void applyBackButton(boolean apply) {
        actionBar.setDisplayHomeAsUpEnabled(apply);
        actionBar.setDisplayShowHomeEnabled(apply);
    }

    public void setButtonLeft(String icon) {
        btnLeft.setText(icon != null ? icon : "");
        btnLeft.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        // The icon string is text drawn with the icon font from the app's assets, and the typeface
        // is loaded again on every call.
        btnLeft.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/fontawesome-webfont.ttf"));
    }

    public void setButtonLeft(String icon, View.OnClickListener onClickListener) {
        if (btnLeft == null) return;

        setButtonLeft(icon);
        // A null icon also clears the click handler, even when a listener is given.
        btnLeft.setOnClickListener(icon == null ? null : onClickListener);
    }

    public void setButtonRight(String icon) {
        btnRight.setText(icon != null ? icon : "");
        btnRight.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        // The spacer takes the hidden button's place, so exactly one of the two is visible.
        btnRightSpacer.setVisibility(icon == null ? View.VISIBLE : View.GONE);
        btnRight.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/fontawesome-webfont.ttf"));

        // The cast assumes the header sits inside a LinearLayout. Margins here are in pixels: 25
        // when there is no right button, 0 otherwise.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolbarHeader.getLayoutParams();

        if (icon == null) {
            params.setMarginStart(25);
        }
        else {
            params.setMarginStart(0);
        }

        // Setting the params back is what makes the changed margin take effect.
        toolbarHeader.setLayoutParams(params);
    }

    public void setButtonRight(String icon, View.OnClickListener onClickListener) {
        if (btnRight == null) return;

        setButtonRight(icon);

        // As with the left button, a null icon leaves the button with no click handler.
        btnRight.setOnClickListener(icon == null ? null : onClickListener);
    }
    public Button getButtonRight() { return btnRight; }

    public void setSegmentButtons(String[] buttons) {
        setSegmentButtons(buttons, 0);
    }

    public void setOnSegmentChangedListener(SegmentChangeListener listener) {
        onSegmentChangedListener = listener;
    }

    /**
     * Builds one radio button per value and reuses existing buttons by view id, where the id
     * equals the index. For example, with values {"A","B"} and checkedIndex 1, ids 0 and 1 get the
     * labels and id 1 is checked. If three buttons existed before, the cleanup loop removes id 2.
     * A null array hides the whole segment row and leaves the buttons untouched.
     */
    public void setSegmentButtons(String[] values, int checkedIndex) {
        segmentButtons = values;

        View segment = toolbar.findViewById(R.id.segmentGroup);

        segment.setVisibility(values != null ? View.VISIBLE : View.GONE);

        if (values == null) return;

        SegmentedGroup group = segment.findViewById(R.id.segmentGroupListingType);

        if (group == null) return;

        group.setTintColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // The listener is detached first so the setChecked calls during the rebuild don't report
        // segment changes.
        group.setOnCheckedChangeListener(null);

        LayoutInflater li = activity.getLayoutInflater();

        int id = 0;

        for (String value : values) {
            RadioButton button = group.findViewById(id);

            if (button == null) {
                button = (RadioButton) li.inflate(R.layout.component_radio_button, null);

                button.setId(id);
                group.addView(button);
                // Tint is applied again after adding so the new button picks up the group's
                // colors.
                group.setTintColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }

            button.setText(value);
            button.setChecked(id == checkedIndex);

            id++;
        }

        // Removes leftover buttons with ids at or above values.length, stopping at the first id
        // not found.
        for (View extra = group.findViewById(id); extra != null; extra = group.findViewById(++id)) {
            group.removeView(extra);
        }

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (onSegmentChangedListener != null) {
                    // checkedId is the button's view id, which is the same as its index in the
                    // values array.
                    onSegmentChangedListener.onSegmentChanged(radioGroup, checkedId);
                }
            }
        });
    }

    public Toolbar getToolbar() { return toolbar; }

    public void showToolbar() { showToolbar(null); }
    public void showToolbar(final ResultInterface resultInterface) {
        if (toolbar != null) {
            // The toolbar is made visible before the animation starts, so a toolbar hidden by
            // hideToolbar can slide back in.
            toolbar.setVisibility(View.VISIBLE);

            // Slides the toolbar back to its resting position over 200 ms and runs the callback
            // with two nulls once the animation ends.
            toolbar.animate()
                    .translationY(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(200)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) { }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (resultInterface != null) resultInterface.onComplete(null, null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) { }

                        @Override
                        public void onAnimationRepeat(Animator animator) { }
                    });
        }
    }

    public void hideToolbar() { hideToolbar(null); }
    public void hideToolbar(final ResultInterface resultInterface) {
        if (toolbar != null) {
            // Slides the toolbar down by its own height over 200 ms.
            toolbar.animate()
                    .translationY(toolbar.getHeight())
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(200)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) { }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The toolbar becomes GONE only after the slide ends, so it stays
                            // visible while it moves.
                            toolbar.setVisibility(View.GONE);
                            if (resultInterface != null) resultInterface.onComplete(null, null);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) { }

                        @Override
                        public void onAnimationRepeat(Animator animator) { }
                    });
        }
    }

    /**
     * Replaces only the click handler and leaves the button's text and visibility as they are.
     */
    public void setBtnLeftOnClick(View.OnClickListener onClickListener) {
        btnLeft.setOnClickListener(onClickListener);
    }

    public void setBtnRightOnClick(View.OnClickListener onClickListener) {
        btnRight.setOnClickListener(onClickListener);
    }

    public ActionBar getActionBar() { return actionBar; }
}
