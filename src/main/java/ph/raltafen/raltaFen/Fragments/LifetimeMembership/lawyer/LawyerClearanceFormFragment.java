/*
 * First lawyer form step. It lists the IBP chapter clearance upload and, when the application has
 * an error for step "1", a status block with the rejection reason and notes. Confirming the upload
 * submits the form, and postSubmit forwards the merged form and the application to the legal aid
 * step. Back press closes the whole activity only when an application was passed in.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.view.View;

import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.OnBackListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;

public class LawyerClearanceFormFragment extends BaseLawyerRequestFormFragment implements OnBackListener {

    @Override
    public void renderItems()
    {
        adapter.clear();

        List<ListItem> items      = new ArrayList<>();
        ListItem item                       = new ListItem<>();
        List<String> values                 = new ArrayList<>();
        HashMap<String, String> placeholder = new HashMap<>();
        // The status block below appears only when there is an application and it returns an error
        // entry for step "1".
        ListItem error = (application != null) ? application.getErrorByStep("1") : null;


        item = new ListItem<>();
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", "Requirements from IBP Chapter");
        items.add(item);

        if (application != null && error != null) {

            item = new ListItem<>();
            item.setId("selfie_status_header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            item.setAttr("value", "Application Status");
            items.add(item);

            item = new ListItem<>();
            item.setId("application_status");
            item.setAttr("label", "Status");
            item.setAttr("value", application.getStatusText());
            // Status 2 marks the status row as a warning.
            item.setAttr("warning", application.status == 2);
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

        item = new ListItem<>();
        item.setId("chapter_clearance");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        // Prefilled from the form map, so a value restored from saved state or passed in from an
        // earlier screen shows again whenever the list is rebuilt.
        item.setAttr("value", form.get("chapter_clearance"));
        // The required flag uses the text of a string resource as its attribute key, not a
        // literal.
        item.setAttr(getString(R.string.required), true);
        item.setAttr("enabled", isEnabled());
        item.setAttr("label", "IBP Chapter Clearance");
        item.setAttr("placeholder", "Take a photo of chapter clearance");
        item.setAttr("reUploadText", "Re-upload");
        item.setAttr("confirmText", "Proceed");
        item.setAttr("imageHeight", 350);
        item.setAttr("imageWidth", 300);
        // The confirm button of the file input calls submit directly, which leads to postSubmit
        // below.
        item.setAttr("onConfirmClickListener", (View.OnClickListener) viewClick -> submit());
        items.add(item);

        item = new ListItem<>();
        item.setId("header_description");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("description", "You need to secure clearance from your chapter that you have no pending chapter assessment.");
        items.add(item);

        adapter.addItems(items);
    }

    @Override
    public void postSubmit(Object data)
    {
        HashMap<String, Serializable> event = new HashMap<>();

        // getForm merges the adapter's current values first, so the clearance just captured
        // travels in the form bundle to the legal aid step.
        event.put("form", getForm());
        event.put("application", application);

        NavigationManager.navigateFragment(rootView, R.id.lawyerLegalAidFormFragment, event);
    }
    @Override
    public boolean onBackPress()
    {
        // With no application, returning false leaves the back press to default handling. With
        // one, the activity is popped and the press is consumed.
        if (application != null) {
            NavigationManager.popActivity();
            return true;
        }
        return false;
    }
}
