/*
 * Plain holder for a button's id, text, icon, colours as resource ids (primary background and
 * tint, white text by default) and click listener.
 */
package ph.raltafen.raltaFen.Models;

import android.view.View;

import ph.raltafen.raltaFen.R;

public class Button {
    public String id;

    public int bg = R.color.colorPrimary;
    public int tint = R.color.colorPrimary;

    public String text;
    public int icon;
    public int textColor = R.color.white;

    public View.OnClickListener onClickListener;
}
