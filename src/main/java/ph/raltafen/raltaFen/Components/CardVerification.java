/*
 * A compound card view that shows a title, a message, an icon, a highlighted or plain background
 * and an optional trailing link glyph. It inflates its layout, finds the children, then reads XML
 * attributes and passes each to a setter that stores it in a public field and updates the view.
 * The link is set only in code: its glyph depends on whether a listener is supplied, and a tap on
 * it goes to that listener.
 */
package ph.raltafen.raltaFen.Components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.IconTextView;

public class CardVerification extends CoordinatorLayout {
    //  Views
    public CardView vCard;
    public TextView vTitle;
    public TextView vMessage;
    public ImageView vIcon;
    protected IconTextView vLink;

    protected TypedArray args;
    protected AttributeSet  attrs;

    //  States
    public String   title;
    public String   message;
    public int      icon;
    public boolean  highlight;
    public boolean  link;


    public CardVerification(Context context) {
        this(context, null);
    }

    public CardVerification(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardVerification(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;

        initialize();
    }


//  Methods
    protected void initialize() {
        LayoutInflater  inflater = LayoutInflater.from(getContext());
        // Inflation and the view lookups come before the attributes are read, so each setter below
        // finds its view.
        inflater.inflate(R.layout.card_verification_item, this, true);

        vCard   = findViewById(R.id.card);
        vTitle  = findViewById(R.id.title);
        vMessage= findViewById(R.id.message);
        vIcon   = findViewById(R.id.icon);
        vLink   = findViewById(R.id.link);

        //  Initialize arguments
        args    = getContext().obtainStyledAttributes(attrs, R.styleable.CardVerification, 0, 0);

        // The indices are positions in R.styleable.CardVerification. Missing attributes give null
        // title and message, icon 0 and highlight false.
        String  title   = args.getString(3);
        String  message = args.getString(2);
        int     icon    = args.getResourceId(1, 0);
        boolean highlight= args.getBoolean(0, false);

        this.setTitle(title);
        this.setMessage(message);
        this.setIcon(icon);
        this.setHighlight(highlight);

        args.recycle();
    }


//  Overrides
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // isEnabled() is read only here, so the card keeps what was attached at call time: l when
        // enabled, no listener when disabled. Enabling the view later does not attach l.
        if(vCard != null)
            vCard.setOnClickListener(isEnabled() ? l : null);
        else
            super.setOnClickListener(l);
    }


//  Set States
    public void setIcon(int icon) {
        this.icon = icon;

        if(vIcon != null)
            vIcon.setImageResource(icon);
    }

    public void setTitle(String title) {
        this.title = title;

        if(vTitle != null)
            vTitle.setText(title);
    }

    public void setMessage(String message) {
        this.message = message;

        if(vMessage != null)
            vMessage.setText(message);
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;

        // Highlighted cards use the highlight color, while others use the background color.
        if(vCard != null)
            vCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), highlight ? R.color.highlight : R.color.background));
    }

    public void setLink(boolean link) {
        // Passing no listener selects the FA_ANGLE_RIGHT glyph and clears any listener already on
        // the link.
        setLink(link, null);
    }

    public void setLink(boolean link, View.OnClickListener listener) {
        this.link = link;

        // vLink is used without a null check, so this needs initialize to have run; every
        // constructor does that. For example, setLink(true, l) shows FA_TIMES and calls l on tap,
        // while setLink(true) shows FA_ANGLE_RIGHT.
        vLink.setText(getContext().getString(listener != null ? R.string.FA_TIMES : R.string.FA_ANGLE_RIGHT));

        // A null listener removes any earlier one; the visibility below is set whatever the
        // listener is.
        vLink.setOnClickListener(listener);
        vLink.setVisibility(link ? VISIBLE : GONE);
    }
}
