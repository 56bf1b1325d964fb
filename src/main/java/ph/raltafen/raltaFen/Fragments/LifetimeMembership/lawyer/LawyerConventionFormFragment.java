/*
 * Last lawyer form step. It loads the user's national and regional event log and fills the form's
 * "conventions" list up to a slot count that depends on the certification type, showing one row
 * per slot. Tapping a slot without a server id opens an add or edit page in another activity.
 * Deleting clears a slot, and updateItem keeps the form list in step with the adapter. Submit
 * enables once every slot has a title, and requestSubmit posts the answers from all steps,
 * splitting local files from uploaded URLs.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;

import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.Fragments.LifetimeMembership.Convention;
import ph.raltafen.raltaFen.Fragments.LifetimeMembership.LifetimeMembershipApplication;
import ph.raltafen.raltaFen.Models.Managers.BroadcastManager;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class LawyerConventionFormFragment extends BaseLawyerRequestFormFragment{
    protected Convention conventionResource;
    /**
     * Number of convention slots shown and submitted. It is replaced from
     * LifetimeMembershipApplication.getMax for the certification type in initialize and again in
     * onLoadData.
     */
    protected int max = 5;

    protected int getType()
    {
        // certification_type is kept as a string in the form map. It must be present and numeric,
        // or parseInt throws.
        return Integer.parseInt((String) form.get("certification_type"));
    }

    @Override
    public void requestData(ResultInterface result)
    {
        // Asks for the current user's event log limited to the "national" and "regional" tags with
        // group type 1. onLoadData parses the loaded string as a Convention whose items seed the
        // slots.
        HashMap<String, Object> data = new HashMap<>();

        data.put("user_id", SessionManager.auth().getId());
        data.put("tags", Arrays.asList("national", "regional"));
        data.put("group_type",  1);
        HttpClientApi.requestEventLog(data, result);
    }
    @Override
    public void initialize()
    {
        setHasOptionsMenu(true);
        // super.initialize fills the form map first, because getType reads certification_type from
        // it on the next line.
        super.initialize();
        this.max = LifetimeMembershipApplication.getMax(getType());
        adapter.setOnItemSelectedListener((view, position, item) -> {
            Convention value;
            int index = 0;

            // Only convention rows (view type 200) react to taps; other rows are ignored.
            if (item.getViewType() == 200) {

                index = (int) item.getAttr("index");
                value = (Convention) item.getValue();

                // Only slots without a server id can be opened. A slot that already has a title
                // opens the edit page; an empty slot opens the add page.
                if (value == null || value.getId() == null) {
                    boolean update = value != null && value.event_title != null;
                    HashMap<String, Serializable> event = new HashMap<>();

                    event.put("navigation_id",      R.navigation.nav_lifetime);
                    event.put("destination_id",     update ? R.id.lawyerConventionItemEditFormFragment : R.id.lawyerConventionItemAddFormFragment);
                    event.put("key",                item.getId());
                    event.put("value",              value);

                    List<String> titles = new ArrayList<>();
                    List<Convention> conventions = getFormConventions();

                    // Titles of every other slot, trimmed and lower-cased, are passed to the page.
                    // The tapped slot is skipped so its own title is not among them.
                    for (int i = 0; i < conventions.size(); i++) {
                       if (i != index && conventions.get(i).event_title != null) {
                           titles.add(conventions.get(i).event_title.trim().toLowerCase());
                       }
                    }

                    event.put("titles", (Serializable) titles);
                    event.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);

                    // 1092 is the request code for the pushed PageFragmentController activity.
                    NavigationManager.pushActivity(PageFragmentController.class, event, 1092);
                }
            }
        });
    }

    /**
     * Returns the form's convention list, padded with empty Convention objects up to max entries
     * when it started shorter.
     */
    protected List<Convention> getConventionValues()
    {
        List<Convention> conventions = getFormConventions();
        Convention convention;

        // An empty form list is seeded from the loaded event log, taking at most max items in
        // their order.
        if (conventions.size() == 0)
        {
            for(int i = 0; i<conventionResource.getItems().size(); i++)
            {
                convention = conventionResource.getItems().get(i);
                if (max > conventions.size()) conventions.add(convention);
            }
        }

        // Example with max 5 and two seeded items: i = 0 leaves the list alone, then i = 1, 2 and
        // 3 each append an empty Convention. At i = 4 the size is already 5, so nothing more is
        // added. A list already longer than max is left as is.
        for (int i= 0; i < this.max; i++)
        {
            // This branch only writes an element back to its own index, so existing entries stay
            // unchanged.
            if ( (conventions.size() - 1) > i )
            {
                convention = conventions.get(i);
                conventions.set(i, convention);
            } else {
                convention = new Convention();
                if (max > conventions.size()) conventions.add(convention);
            }
        }

        return conventions;
    }

    @Override
    public void onLoadData(Object data)
    {
        // The parsed resource must be set before getConventionValues reads its items.
        conventionResource  = (Convention) Convention.initWithJson((String) data, Convention.class);

        max         = LifetimeMembershipApplication.getMax(getType());

        // The padded list is stored before super.onLoadData renders, because renderItems reads
        // conventions.get(i) for every i below max.
        form.put("conventions", getConventionValues());

        super.onLoadData(data);
    }

    @Override
    public void requestSubmit(HashMap<String, Object> data, ResultInterface result)
    {
        HashMap<String, String> files = new HashMap<>();
        // This local map shadows the form field. The field holds answers from all steps; this map
        // holds only what is posted.
        HashMap<String, Object> form = new HashMap<>();

        List<Convention> conventions = (List<Convention>) this.form.get("conventions");
        List<HashMap<String, Object>> converted = new ArrayList<>();

        String chapterClearance     = (String) this.form.get("chapter_clearance");
        String legalAidCertificate  = (String) this.form.get("legal_aid_certificate");

        if (application != null) form.put("id", application.getId());

        form.put("user_id",             SessionManager.auth().getId());
        form.put("certification_type",  (String) this.form.get("certification_type"));

        // Network URLs were uploaded earlier and go as plain fields. Any other value is treated as
        // a local file and goes into files under the same key.
        if (URLUtil.isNetworkUrl(chapterClearance)) {
            form.put("chapter_clearance", chapterClearance);
        } else {
            files.put("chapter_clearance", chapterClearance);
        }

        if (URLUtil.isNetworkUrl(legalAidCertificate)) {
            form.put("legal_aid_certificate", legalAidCertificate);
        } else {
            files.put("legal_aid_certificate", legalAidCertificate);
        }

        // Only the first max slots are sent, so the stored list must hold at least max entries, as
        // getConventionValues ensures after loading.
        for (int i = 0; i < max; i++) {
            Convention convention = conventions.get(i);
            HashMap<String, Object> element = new HashMap<>();

            // The id is included only for conventions that already have one, so new entries are
            // sent without it.
            if (convention.getId() != null) element.put("id", convention.getId());
            element.put("event_title", convention.event_title);
            element.put("event_start", convention.event_start);
            element.put("event_end", convention.event_end);
            
            // A slot without a certificate sends neither a field nor a file. Local certificates
            // are keyed by slot index; for example, the third slot uses
            // "certificate_attendance-2".
            if (convention.certificate_attendance != null)
            {
                if (URLUtil.isNetworkUrl(convention.certificate_attendance)) {
                    element.put("certificate_attendance", convention.certificate_attendance);
                } else {
                    files.put("certificate_attendance-"+i, convention.certificate_attendance);
                }
            }

            converted.add(element);
        }

        // The conventions are posted as a single JSON array string.
        form.put("conventions", new Gson().toJson(converted));

        HttpClientApi.postLifetimeMembershipApplicationLawyer(form, files, result);
    }

    @Override
    public void renderItems()
    {
        adapter.clear();

        List<ListItem> items                        = new ArrayList<>();
        ListItem item                               = new ListItem<>();
        List<String> values                         = new ArrayList<>();
        HashMap<String, String> placeholder         = new HashMap<>();
        // Step key "3" selects the rejection details for this screen.
        ListItem error                              = (this.application != null) ? this.application.getErrorByStep("3") : null;
        int type            = getType();

        item = new ListItem<>();
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", "Conventions attended");
        items.add(item);

        item = new ListItem<>();
        item.setId("header_description");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        // Type 0 gets the four-convention text and any other type the five-convention text. The
        // number of rows comes from max, not from this text.
        item.setAttr("description", (type == 0)
            ? "Upload your Certificate of Attendance to at least four (4) regional or national conventions." : "Upload your Certificate of Attendance to at least five (5) regional or national conventions."
        );
        items.add(item);

        if (this.application != null && error != null) {

            item = new ListItem<>();
            item.setId("status_header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            item.setAttr("value", "Application Status");
            items.add(item);

            item = new ListItem<>();
            item.setId("application_status");
            item.setAttr("label", "Status");
            item.setAttr("value", this.application.getStatusText());
            item.setAttr("warning", this.application.status == 2);
            items.add(item);

            item = new ListItem<>();
            item.setId("request_reason");
            item.setAttr("label", "Reason For Rejection");
            item.setAttr("value", error.getAttr("reason"));
            item.setAttr("description", error.getAttr("notes"));
            items.add(item);
            item = new ListItem<>();
            item.setId("detail_header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            item.setAttr("value", "Details");
            items.add(item);
        }

        List<Convention> conventions = getFormConventions();

        // One row per slot. Each row carries its index, so the tap handler and updateItem can map
        // it back to the form list.
        for(int i = 0; i < this.max; i++)
        {
            String id = "conventions_"+i;
            item = new ListItem<Convention>();
            item.setId(id);
            item.setAttr("index", i);
            item.setViewType(200);
            item.setAttr("value", conventions.get(i));
            item.setAttr("enabled", true);
            item.setAttr("placeholder", "Convention Title");
            item.setAttr("description", "Certificate of Attendance");
            // On confirmation the row is found by its id and its convention's title, dates and
            // certificate are cleared in place, while the id is kept. The row then goes through
            // updateItem at its current position, so the form list and menu follow.
            item.setAttr("onDelete", (View.OnClickListener) view -> UIManager.showConfirm("Are you sure you want to delete this convention?", "Delete Convention", di -> {
                ListItem listItem = adapter.getItemById(id);
                Convention convention = (Convention) listItem.getValue();

                if (convention != null) {
                    convention.event_title = null;
                    convention.event_start = null;
                    convention.event_end = null;
                    convention.certificate_attendance = null;
                }

                listItem.setAttr("value", convention);

                this.updateItem(adapter.getPositionById(id), listItem);
            }, null));

            items.add(item);
        }

        adapter.addItems(items);
    }

    @Override
    public void updateItem(int position, ListItem item)
    {
        super.updateItem(position, item);

        // Only convention rows are mirrored into the form list, but the menu is rebuilt after
        // every update.
        if (item.getId().contains("conventions_"))
        {
            List<Convention> conventions = (List<Convention>) form.get("conventions");
            int index = (int) item.getAttr("index");
            Convention convention = (Convention) item.getValue();

            // A value is written at its index, or appended when the list is shorter. A null value
            // removes the entry at that index, shifting later ones down.
            if (convention != null) {
                if (conventions.size() > index) {
                    conventions.set(index, convention);
                } else {
                    conventions.add(convention);
                }
            } else {
                conventions.remove(index);
            }
        }
        invalidateOptionsMenu();
    }

    public List<Convention> getFormConventions()
    {
        // Returns the stored list itself, so changes made through it reach the form. When none is
        // stored, a new empty list is returned that is not put into the form.
        return (form.containsKey("conventions") && form.get("conventions") != null) ? (List<Convention>) form.get("conventions") : new ArrayList<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        List<Convention> conventions = getFormConventions();
        Convention convention;
        int count = 0;
        // Counts slots with a non-empty title, capped at max. Submit enables only when this count
        // equals max; for example, 4 titled of 5 leaves it disabled.
        for(int i = 0; i < conventions.size(); i++)
        {
            convention = conventions.get(i);
            if (convention.event_title != null && !convention.event_title.isEmpty()) {
                if (count < max)
                    count += 1;
            }
        }

        menu.add(0, 0, 0, "Submit")
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setEnabled(enabled && !loading && count == this.max);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Item id 0 is the Submit entry added in onCreateOptionsMenu.
        if (item.getItemId() == 0) submit();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void postSubmit(Object data)
    {
        super.postSubmit(data);
        UIManager.showSuccess(
            getString(R.string.MESSAGE_INFO_LIFETIME_APPLICATION_CREATED),
            getString(R.string.TITLE_LIFETIME_APPLICATION_SUBMITTED),
            (di) -> {
                // The dialog callback closes the activity with RESULT_OK. The "change-request"
                // broadcast goes out only when the form field map has no "id" entry.
                NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
                if (form.get("id") == null)
                    BroadcastManager.sendBroadcast(getContext(), "change-request");
            }
        );
    }

    @Override
    public List<Integer> getFieldTypes()
    {
        List<Integer> field = super.getFieldTypes();
        // View type 200, the convention row, is added to the inherited field types.
        field.add(200);
        return field;
    }
}
