/*
 * Shows a submitted application's legal aid details as read-only fields. initialize clears enabled
 * before the base initialization runs and takes the application from the arguments. Once data
 * loads, renderItems lists the certificate type and the certificate file, both disabled. Each is
 * filled from that application, or left empty when the application is absent.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer;

import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.os.Bundle;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Fragments.LifetimeMembership.LifetimeMembershipApplication;
import ph.raltafen.raltaFen.R;

public class LawyerLegalAidFragment extends BaseFormListFragment<ListItem, LawyerRequestDataAdapter> {
    protected LifetimeMembershipApplication lifetimeMembershipLawyerApplication;

    @Override
    public void initialize() {
        // Set before super.initialize so the base form starts out disabled.
        enabled = false;

        Bundle bundle = getArguments();

        if(bundle != null) {
            lifetimeMembershipLawyerApplication = (LifetimeMembershipApplication) bundle.get("application");
        }

        super.initialize();
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        renderItems();
    }

    /**
     * Uses the same option ids as the editable legal aid form, so a stored certification_type of
     * "0" or "1" shows its label.
     */
    public void renderItems() {
        adapter.clear();

        // initialize items
        List<ListItem> items = new ArrayList<ListItem>();
        ListItem item = new ListItem();

        // certificate type options
        List<ListItem> options = new ArrayList<ListItem>();

        item = new ListItem();
        item.setId("certification_type");
        item.setAttr("placeholder", "Select one");
        item.setAttr("label", "Certificate Type");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);

        options.add((ListItem) ListItem.newInstance(String.valueOf(0), "Volunteer in Bar Exams"));
        options.add((ListItem) ListItem.newInstance(String.valueOf(1), "Certificate of Compliance (120 hours)"));
        item.setAttr("value", lifetimeMembershipLawyerApplication != null ? lifetimeMembershipLawyerApplication.certification_type : null);
        item.setAttr("options", options);
        item.setAttr("enabled", false);
        items.add(item);

        item = new ListItem();
        item.setId("certificate_file");
        // The drawable shown as the file input's image placeholder; the item's value is the
        // application's legal_aid_certificate.
        item.setAttr("image_placeholder", R.drawable.cert_mem_placeholder);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        item.setAttr("value", lifetimeMembershipLawyerApplication != null ? lifetimeMembershipLawyerApplication.legal_aid_certificate : null);
        item.setAttr("enabled", false);

        item.setAttr("label", "Certificate");
        item.setAttr("imageHeight", 350);
        item.setAttr("imageWidth", 300);
        items.add(item);

        adapter.addItems(items);
    }

    @Override
    public ListItem newResource(String json) {
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public LawyerRequestDataAdapter newAdapter() {
        return new LawyerRequestDataAdapter(getContext());
    }
}
