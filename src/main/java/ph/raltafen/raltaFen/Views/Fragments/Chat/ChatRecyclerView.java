/*
 * Supplies the chat message list: a vertical recycler view that passes true as the base view's
 * third constructor flag and draws no dividers.
 */
package ph.raltafen.raltaFen.Views.Fragments.Chat;

import android.content.Context;
import android.widget.LinearLayout;

import ph.raltafen.raltaFen.Views.Recycler.RecyclerDataView;

public class ChatRecyclerView extends RecyclerDataView {

    public ChatRecyclerView(Context context) {
        super(context, LinearLayout.VERTICAL, true);
    }

    /**
     * No dividers in the reversed chat list.
     */
    @Override
    protected void applyDivider() {

    }
}
