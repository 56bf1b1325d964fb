/*
 * Shows a chapter's contact details as a tappable list. loadChapter requests the chapter for
 * chapterId, so setChapterId must be called first. On success setChapter stores the parsed chapter
 * and calls render, which rebuilds the rows in three groups (phone numbers, email addresses, the
 * app-related email) and refreshes the adapter. Tapping a phone row starts a call; tapping any
 * other row opens an email to that row's value.
 */
package ph.raltafen.raltaFen.Views.Fragments.Displays;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import ph.raltafen.raltaFen.Models.Chapter;
import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.ComponentsDataAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayDefault;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class DisplayContactUsFragment extends ComponentsFragment implements AdapterView.OnItemClickListener {
    protected String chapterId;
    protected Chapter chapter;

    @Override
    protected void initializeItems() {
        // Starts empty; rows exist only after setChapter runs render.
        items.clear();
    }

    @Override
    public void initialize() {
        super.initialize();

        listView.setOnItemClickListener(this);
    }

    @Override
    public ComponentsDataAdapter<ComponentItem> getAdapter() {
        // Returns the existing adapter when there is one; otherwise it builds a new anonymous
        // adapter over the shared items list.
        return this.adapter != null ?
                (ComponentsDataAdapter<ComponentItem>) adapter :
                new ComponentsDataAdapter<ComponentItem>(this.getContext(), this.items) {
                    @Override
                    protected void renderView(int position, View view, ComponentItem item) {
                        super.renderView(position, view, item);

                        // Only DisplayDefault views get the primary-color value text and padding
                        // (45 left and right, 30 top and bottom); other views keep the base
                        // rendering.
                        if(!(view instanceof DisplayDefault))
                            return;

                        DisplayDefault displayDefault = (DisplayDefault) view;
                        displayDefault.displayValue.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                        displayDefault.setPadding(45, 30, 45, 30);
                    }
                };
    }

    protected void render(){
        if(this.chapter == null)
            return;

        // Clearing first means each call to setChapter replaces the rows instead of appending
        // duplicates.
        items.clear();

        DisplayItem displayItem;
        String renderGroup;

        renderGroup = getString(R.string.TITLE_TRUNKLINE);
        // Comma-separated values become one row each. For example, "111,222" gives rows phone_0 =
        // "111" and phone_1 = "222". Split does not trim, so spaces around commas stay in the
        // values. chapter.phone and chapter.email must be non-null.
        String[] phones = this.chapter.phone.split(",");

        for (int i = 0; i < phones.length; i++){
            displayItem = new DisplayItem("phone_" + i, Constants.ComponentType.DisplayDefault, renderGroup);
            displayItem.setValue(phones[i]);

            this.addItem(displayItem);
        }

        renderGroup = getString(R.string.TITLE_EMAIL_US);
        String[] emails = this.chapter.email.split(",");

        for (int i = 0; i < emails.length; i++){
            displayItem = new DisplayItem("email_" + i, Constants.ComponentType.DisplayDefault, renderGroup);
            displayItem.setValue(emails[i]);

            this.addItem(displayItem);
        }

        renderGroup = getString(R.string.TITLE_APP_RELATED_CONCERN);

        displayItem = new DisplayItem("app_email", Constants.ComponentType.DisplayDefault, renderGroup);
        displayItem.setValue(this.chapter.app_email);

        this.addItem(displayItem);

        adapter.notifyDataSetChanged();
    }

    public void loadChapter(){
        // On success the spinner is hidden before rendering. On error, UIManager.showError is
        // called instead.
        UIManager.showProgress();

        HttpClientApi.loadChapter(this.chapterId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UIManager.hideProgress();

                setChapter(Chapter.initWithJson(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.showError(error);
            }
        });
    }

    public void setChapterId(String chapterId){
        this.chapterId = chapterId;
    }

    public void setChapter(Chapter chapter){
        this.chapter = chapter;

        this.render();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Every row added by render is a DisplayItem, so the cast holds, and position indexes
        // items directly.
        DisplayItem displayItem = (DisplayItem) this.items.get(position);

        // The row's render group picks the action: trunkline rows dial, and both email groups
        // compose an email. The context is cast to Activity for the call.
        if(displayItem.getRenderGroup().equals(getString(R.string.TITLE_TRUNKLINE)))
            ShareManager.makePhoneCall((Activity) this.getContext(), displayItem.getValue());
        else
            ShareManager.sendEmail(this.getContext(), displayItem.getValue(), null, null);
    }
}
