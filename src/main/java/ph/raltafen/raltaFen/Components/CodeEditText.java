/*
 * An edit text that lets other code react to cut, copy and paste chosen from the text context
 * menu. Paste notifies every registered OnPasteListener, while the cut and copy hooks are empty
 * unless a subclass overrides them.
 */
package ph.raltafen.raltaFen.Components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

public class CodeEditText extends AppCompatEditText {
    //  Data
    public List<OnPasteListener>    pasteListeners = new ArrayList<>();

    public CodeEditText(Context context) {
        super(context);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


//  Overrides
    @Override
    public boolean onTextContextMenuItem(int id) {
        // The default action runs first, so by the time a hook fires a paste has already changed
        // the text. Its result is returned unchanged, and the hooks run whether or not it was
        // consumed.
        boolean consumed = super.onTextContextMenuItem(id);

        switch(id) {
            case android.R.id.cut:
                onTextCut();
                break;
            case android.R.id.copy:
                onTextCopy();
                break;
            case android.R.id.paste:
                onTextPaste();
                break;
        }

        return consumed;
    }


//  Text Actions
    public void onTextCut() {}
    public void onTextCopy() {}
    public void onTextPaste() {
        for(OnPasteListener listener : pasteListeners)
            listener.onPaste();
    }
}
