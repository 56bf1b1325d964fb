/*
 * A compound card view that inflates its layout into itself, reads title, icon, enabled, required
 * and size from XML attributes, and hands each to a setter. Each setter stores its value in a
 * public field and updates the matching child view only once that view has been found, so a call
 * made before lookup just records the value. The enabled state drives the title color, the icon
 * tint, the card background and whether the inner card takes clicks. Click listeners are placed on
 * the inner card, not on this outer layout.
 */
package ph.raltafen.raltaFen.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.chip.Chip;

import ph.raltafen.raltaFen.R;

public class CardLink extends CoordinatorLayout {
    //  Views
    protected CardView vCard;
    protected TextView vTitle;
    protected ImageView vIcon;
    protected ImageView vRequired;
    protected Chip vTag;

    /**
     * Valid only inside initialize, between obtainStyledAttributes and recycle.
     */
    protected TypedArray args;
    protected AttributeSet  attrs;
    protected LayoutInflater    inflater;

    //  States
    public String   title;
    public int      icon;
    public boolean  required;
    public int      size;
    public boolean  tag;

    //  Data
    protected String key;


    public CardLink(Context context) {
        this(context, null);
    }

    public CardLink(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardLink(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;

        initialize();
    }


//  Methods
    protected void initialize() {
        // Inflation must come first so the findViewById calls below can find the children;
        // attachToRoot true adds them directly under this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.card_link_item, this, true);

        //  Initialize arguments
        args    = getContext().obtainStyledAttributes(attrs, R.styleable.CardLink, 0, 0);

        // The indices are positions in R.styleable.CardLink. Missing attributes give a null title,
        // icon and size 0, enabled true and required false.
        String  title   = args.getString(4);
        int     icon    = args.getResourceId(1, 0);
        // Size is read as a resource id and is only stored by setSize, never applied to a view.
        int     size    = args.getResourceId(3, 0);
        boolean enabled = args.getBoolean(0, true);
        boolean required= args.getBoolean(2, false);

        vCard   = findViewById(R.id.card);
        vTitle  = findViewById(R.id.title);
        vIcon   = findViewById(R.id.icon);
        vRequired = findViewById(R.id.required);
        vTag    = findViewById(R.id.tag);

        // The setters run after the view lookups so they reach the inflated children instead of
        // only setting fields.
        this.setTitle(title);
        this.setIcon(icon);
        this.setEnabled(enabled);
        this.setRequired(required);
        this.setSize(size);

        // Returns the array to the system; args must not be read after this.
        args.recycle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Enabled uses colorPrimary for the text and icon tint, while disabled uses the
        // description color for both.
        if(vTitle != null)
            vTitle.setTextColor(ContextCompat.getColor(getContext(), enabled ? R.color.colorPrimary : R.color.description));
        if(vIcon != null)
            vIcon.setImageTintList(AppCompatResources.getColorStateList(getContext(), enabled ? R.color.colorPrimary : R.color.description));
        if(vCard != null) {
            // Disabling the card also stops it from being clickable or focusable, so a listener
            // set through setOnClickListener below does not fire.
            vCard.setClickable(enabled);
            vCard.setFocusable(enabled);
            vCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), enabled ? R.color.white : R.color.background));
        }
    }

    public void setTitle(String title) {
        this.title = title;

        if(vTitle != null)
            vTitle.setText(title);
    }

    public void setIcon(int icon) {
        this.icon = icon;

        if(vIcon != null)
            vIcon.setImageResource(icon);
    }


    public void setRequired(boolean required) {
        this.required = required;

        if(vRequired != null)
            vRequired.setVisibility(required ? VISIBLE : GONE);
    }

    /**
     * Overloads View.setTag(Object) for a boolean argument; initialize never calls it, so the chip
     * keeps its layout visibility until this is called.
     */
    public void setTag(boolean tag) {
        this.tag = tag;

        if(vTag != null)
            vTag.setVisibility(tag ? VISIBLE : GONE);
    }

    public void setSize(int size) {
        this.size = size;
    }


    /**
     * The listener goes on the inner card so setEnabled(false) can block it; before inflation it
     * falls back to this view. Setting a listener makes a view clickable, so the card's
     * clickability is set back to match the enabled state.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if(vCard != null) {
            vCard.setOnClickListener(l);
            vCard.setClickable(isEnabled());
        } else
            super.setOnClickListener(l);
    }
}
