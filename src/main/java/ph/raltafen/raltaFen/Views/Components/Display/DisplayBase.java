/*
 * Base for the compound display views. Its constructor fetches a LayoutInflater, then calls
 * inflateLayout, initialize and initializeArgs in that order. Finally it recycles the args
 * TypedArray if a subclass filled it during those calls.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;

public abstract class DisplayBase extends LinearLayout {

    protected AttributeSet attrs;
    protected TypedArray args;
    protected LayoutInflater inflater;
    protected String key;

    public DisplayBase(Context context) {
        this(context, null);
    }

    public DisplayBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // These hooks run inside the super constructor, before any subclass field initializers, so
        // overrides cannot rely on fields given values in a subclass declaration.
        inflateLayout();
        initialize();
        initializeArgs();

        if(args != null) {
            args.recycle();
        }
    }

    protected void inflateLayout() {

    }
    public void initialize() {

    }

    public void initializeArgs() {

    }

    public String getString(@StringRes int resId) {
        return getContext().getString(resId);
    }

    public void setKey(String key) {
        this.key = key;
    }
}
