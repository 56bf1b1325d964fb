/*
 * A SearchView that treats any keyboard editor action in its text field as a submit, passing the
 * current query text to the listener. This behavior is installed only when setOnQueryTextListener
 * is called.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

import ph.raltafen.raltaFen.R;

public class CustomSearchView extends SearchView {

    SearchView.OnQueryTextListener listener;
    SearchAutoComplete mSearchSrcTextView;

    public CustomSearchView(Context context)                            { this(context, null); }
    public CustomSearchView(Context context, AttributeSet attrs)        { super(context, attrs); }

    @Override
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);

        this.listener = listener;

        // The inner text field is found by the AppCompat search text id each time a listener is
        // set.
        mSearchSrcTextView = (SearchAutoComplete) findViewById(R.id.search_src_text);

        // Submit the query on any editor action
        mSearchSrcTextView.setOnEditorActionListener((v, actionId, event) -> {
            // This is the listener passed to this call. A null one leaves the handler in place
            // doing nothing.
            if (listener != null) {
                listener.onQueryTextSubmit(getQuery().toString());
            }

            // Returning true consumes the action, so the field's default editor handling does not
            // also run.
            return  true;
        });
    }
}
