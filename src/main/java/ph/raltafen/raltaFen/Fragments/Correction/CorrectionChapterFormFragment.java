/*
 * Form for requesting a chapter change. It fetches the chapter list, then the base form data, and
 * builds rows for a chapter picker, an effective date, notes and a supporting document. Rows are
 * prefilled from an existing change request when one was passed in, and inputs are editable only
 * for a new or rejected request. Submission is handled by the parent form class.
 */
package ph.raltafen.raltaFen.Fragments.Correction;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Fragments.Chapter.Chapter;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class CorrectionChapterFormFragment extends CorrectionFormFragment {
    Chapter chapter = null;
    List<ListItem> chapters = new ArrayList<>();

    /**
     * Chains two loads: chapters first, then requestData. Success flows into onLoadData, which
     * calls loadItems; callback is invoked only when the chapter request fails.
     */
    public void loadData(boolean animate, ResultInterface callback) {
        this.resetData();
        setLoading(animate);
        HttpClientApi.loadChapters(response -> {
            // Stored before requestData runs because loadItems reads chapter.getItems() to build
            // the picker options.
            chapter = Chapter.initWithJson((String)response);
            requestData(((data, error) -> {
                if (error == null) {
                    setLoading(false);
                    setData(data);
                    onLoadData(data);
                } else
                    onError(error);
            }));

        }, error -> {
            callback.onComplete(null, error);
        });
    }

    @Override
    protected int getType() {
        // 0 equals CHANGE_REQUEST_TYPE_CHAPTER and is sent as the type of a new request by
        // preSubmit.
        return 0;
    }

    @Override
    protected void loadItems(){
        adapter.clear();
        // Options are rebuilt on every call so repeated loads don't accumulate duplicate entries.
        chapters = new ArrayList<>();
        for(int i = 0 ; i < chapter.getItems().size(); i++)
        {
            // This local shadows the field, so the parent list is reached through this.chapter.
            Chapter chapter = this.chapter.getItems().get(i);
            ListItem chapterItem = ListItem.newInstance(chapter.getId(), chapter.name);
            chapters.add(chapterItem);
        }
        // Orders the options alphabetically by their value attribute, ignoring case.
        Collections.sort(chapters, (p1, p2) -> {
            String name1 = (String) p1.getAttr("value");
            String name2 = (String) p2.getAttr("value");
            if (name1!=null && name2!=null) {
                return name1.compareToIgnoreCase(name2);
            }
            return -1;
        });

        List<ListItem> items = new ArrayList<>();
        ListItem item;
        HashMap rules = new HashMap();
        User user = SessionManager.auth();


        // Only a new request (null) or one with REJECTED status is editable; SUBMITTED, UPDATED
        // and CLOSED requests render read-only.
        enabled = changeRequest == null || Arrays.asList(ChangeRequest.CHANGE_REQUEST_STATUS_REJECTED).contains(changeRequest.status);
        // The read-only status rows from getHeaders come first; for a new request that list is
        // empty.
        items.addAll(getHeaders());
        item = new ListItem();
        item.setId("header_description");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr(this.getString(R.string.description), enabled ? getString(R.string.correction_chapter_header_description) : null);
        items.add(item);
        item = new ListItem();
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr(this.getString(R.string.value), getString(R.string.correction_chapter_header));
        items.add(item);

        item = new ListItem();
        item.setId("chapter_id");
        item.setAttr(this.getString(R.string.required), true);
        // Prefill order: the existing request's chapter_id detail; else the user's own chapter
        // when its id is positive (e.g. 12 gives "12"); else nothing.
        item.setAttr("value", changeRequest != null ? changeRequest.getValue("chapter_id") : (user.chapter_id>0 ? String.valueOf(user.chapter_id) : null));
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        item.setAttr(this.getString(R.string.label), getString(R.string.ibp_chapter_label));
        item.setAttr("validation_name", "ibp chapter");
        item.setAttr(this.getString(R.string.KEY_PLACEHOLDER), enabled ? "select correct IBP Chapter" : null);
        item.setAttr("options", chapters);
        items.add(item);

        item = new ListItem();
        item.setId("start_date");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_DATE);
        item.setAttr(this.getString(R.string.label), getString(R.string.effective_acceptance_date_label));
        item.setAttr("value", changeRequest != null ? changeRequest.getValue("start_date") : null);
        item.setAttr(this.getString(R.string.required), true);
        item.setAttr(this.getString(R.string.rules), rules);
        item.setAttr(this.getString(R.string.KEY_PLACEHOLDER), enabled ? getString(R.string.effective_acceptance_date_placeholder) : "");
        items.add(item);


        // Spacer row: a header item with no attributes.
        item = new ListItem();
        item.setId("space");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        items.add(item);


        item = new ListItem();
        item.setId("notes");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA);
        item.setAttr(this.getString(R.string.label), getString(R.string.notes_label));
        item.setAttr(this.getString(R.string.KEY_PLACEHOLDER), getString(R.string.notes_placeholder));
        item.setAttr("value", changeRequest != null ? changeRequest.notes : null);
        items.add(item);


        item = new ListItem();
        item.setId("space");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        items.add(item);


        item = new ListItem();
        item.setId("supporting_document");
        item.setAttr(this.getString(R.string.required), true);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        item.setAttr(this.getString(R.string.label), getString(R.string.supporting_documents_label));
        item.setAttr(this.getString(R.string.KEY_PLACEHOLDER), getString(R.string.supporting_documents_placeholder));
        item.setAttr("value", changeRequest != null ? changeRequest.supporting_document : null);
        items.add(item);

        item = new ListItem();
        item.setId("description");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr(this.getString(R.string.description), enabled ? getString(R.string.correction_chapter_description) : null);
        items.add(item);

        // Enabling after the rows are added, then refreshing the menu, lets onCreateOptionsMenu
        // show or hide the submit action for the current enabled state.
        addItems(items);
        setEnabled(enabled);
        invalidateOptionsMenu();
    }
}
