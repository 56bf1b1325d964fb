/*
 * Renders the legal aid step of the lawyer request form and moves on to the convention step.
 * renderItems builds headers and, only when the application has an error for step "2", an
 * application-status section. It then adds a certificate type select and a certificate file input,
 * prefilled from the form map kept by the base fragment. postSubmit forwards that form together
 * with the application to the convention form destination, so the values gathered here travel on
 * to the next step.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.view.View;

import com.pelvalin.core.Fragments.List.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;

public class LawyerLegalAidFormFragment extends BaseLawyerRequestFormFragment {
    @Override
    public void renderItems() {
        adapter.clear();

        // initialize items
        List<ListItem> items = new ArrayList<ListItem>();
        ListItem item = new ListItem();

        // certificate type options
        List<ListItem> options = new ArrayList<ListItem>();

        // set error if any
        ListItem error = null;
        if(application != null)
            error = application.getErrorByStep("2");

        // Add header
        item = new ListItem();
        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", "Legal aid service rendered");
        items.add(item);

        // Add description
        item = new ListItem();
        item.setId("header_description");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("description", "Upload your Certificate of Compliance issued by the IBP Chapter Legal Aid Committee, NCLA or Accredited Legal Aid Service Provider. Or, you may also submit a certification of volunteer service in the Bar Exams attested to by SC\u2019s Chairman of the Bar Examination.");
        items.add(item);

        // Add this section if there is error and application
        if(application != null && error != null) {
            // status header
            item = new ListItem();
            item.setId("status_header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            item.setAttr("value", "Application Status");
            items.add(item);

            // status
            item = new ListItem();
            item.setId("application_status");
            item.setAttr("label", "Status");
            item.setAttr("value", application.getStatusText());
            // Flagged as a warning when application.status equals 2.
            item.setAttr("warning", application.status == 2);
            items.add(item);

            // error reason
            item = new ListItem();
            item.setId("request_reason");
            item.setAttr("label", "Reason For Rejection");
            // The reason and notes come from the error item's own attributes.
            item.setAttr("value", error.getAttr("reason"));
            item.setAttr("description", error.getAttr("notes"));
            items.add(item);

            // detail header
            item = new ListItem();
            item.setId("detail_header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            item.setAttr("value", "Details");
            items.add(item);
        }

        // Option ids "0" and "1" are the values stored under certification_type;
        // LawyerLegalAidFragment lists the same id and label pairs.
        item = new ListItem();
        item.setId("certification_type");
        item.setAttr("required", true);
        item.setAttr("placeholder", "Select one");
        item.setAttr("label", "Certificate Type");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);

        options.add((ListItem) ListItem.newInstance(String.valueOf(0), "Volunteer in Bar Exams"));
        options.add((ListItem) ListItem.newInstance(String.valueOf(1), "Certificate of Compliance (120 hours)"));
        item.setAttr("value", form.get("certification_type"));
        item.setAttr("options", options);
        items.add(item);

        item = new ListItem();
        item.setId("legal_aid_certificate");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        item.setAttr("value", form.get("legal_aid_certificate"));
        item.setAttr(getString(R.string.required), true);
        // The certificate input is editable only while isEnabled() returns true.
        item.setAttr("enabled", isEnabled());
        item.setAttr("label", "Certificate");

        item.setAttr("placeholder", "Take a photo of your certificate");
        item.setAttr("reUploadText", "Re-upload");
        item.setAttr("confirmText", "Proceed");
        item.setAttr("imageHeight", 350);
        item.setAttr("imageWidth", 300);
        // The file input's confirm button calls submit directly, so confirming an upload also
        // validates and advances the form.
        item.setAttr("onConfirmClickListener", (View.OnClickListener) view -> submit());
        items.add(item);

        adapter.addItems(items);
    }

    /**
     * Does not call the base postSubmit. Instead of returning a result, it navigates onward with
     * the current form and the application as extras.
     */
    @Override
    public void postSubmit(Object data) {
        HashMap<String, Serializable> extras = new HashMap<>();
        extras.put("form", getForm());
        extras.put("application", application);
        NavigationManager.navigateFragment(rootView, R.id.lawyerConventionFormFragment, extras);
    }
}
