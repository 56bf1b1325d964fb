/*
 * Runs the certificate-of-membership step of registration. It shows a header, an optional
 * rejection section and a single photo upload input whose confirm button submits the step. The
 * form map arrives in the fragment arguments under "form" and is carried forward. When loading
 * finishes, onLoadData rebuilds the list, and after a submit, postSubmit navigates to
 * validGovernmentFormFragment with the same form and, if present, the request.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.os.Bundle;
import android.view.View;

import com.pelvalin.core.Fragments.List.ListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;

public class CertificateMembershipFormFragment extends RegistrationFormListFragment {

    @Override
    public void initialize() {
        Bundle bundle = getArguments();
        // A missing bundle or a missing "form" key gives null and falls back to an empty map
        // below; a value that is not a HashMap makes the cast throw ClassCastException.
        form = bundle != null ? (HashMap<String, Object>) bundle.get("form") : null;

        if (form == null) {
            form = new HashMap<String, Object>();
        }

        // form is resolved first, so it is non-null by the time the base initialization and render
        // run.
        super.initialize();
        render();
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        renderItems();
        this.setLoading(false);
        invalidateOptionsMenu();
    }

    protected void renderItems() {
        // Cleared first so that a reload replaces the rows instead of appending a second set.
        adapter.clear();
        List<ListItem> items = new ArrayList<>();
        ListItem item = new ListItem<>();
        ListItem step = null;

        item.setId("header");
        item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        item.setAttr("value", getString(R.string.MESSAGE_CERTIFICATE_MEMBERSHIP_TITLE));
        item.setAttr("description", getString(R.string.MESSAGE_CERTIFICATE_MEMBERSHIP_DESCRIPTION));
        items.add(item);

        // Check if has error
        if(request != null) {
            // Only an error recorded for step "4" adds the status section; with no request or no
            // such error the list is just the header and the upload input.
            step = request.getErrorByStep("4");
        }

        if(request != null && step != null) {
            item = new ListItem<>();
            item.setId("certificate_status_header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            item.setAttr("value", "Certificate Membership Status");
            items.add(item);

            item = new ListItem<>();
            item.setId("request_status");
            item.setAttr("label", "Status");
            item.setAttr("value", request.getStatusText());
            items.add(item);

            item = new ListItem<>();
            item.setId("request_reason");
            item.setAttr("label", "Reason For Rejection");
            // Reason and notes come straight from the step's error attributes.
            item.setAttr("value", step.getAttr("reason"));
            item.setAttr("description", step.getAttr("notes"));
            items.add(item);

            item = new ListItem<>();
            item.setId("certificate_header");
            item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
            item.setAttr("value", "Certificate Details");
            items.add(item);
        }

        item = new ListItem<>();
        item.setId("certificate_membership");
        item.setAttr("image_placeholder", R.drawable.cert_mem_placeholder);
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE);
        // Prefilled from the form map, so a value kept there from an earlier pass is shown again.
        item.setAttr("value", form.get("certificate_membership"));
        item.setAttr(getString(R.string.required), true);
        item.setAttr("label", "Certificate of Membership");
        item.setAttr("placeholder", "Take a photo of your certificate");
        // These attribute names match the setters on VFormFieldFile (re-upload text, confirm text,
        // image height and width, confirm listener).
        item.setAttr("reUploadText", "Re-upload");
        item.setAttr("confirmText", "Next");
        item.setAttr("imageHeight", 350);
        item.setAttr("imageWidth", 300);
        item.setAttr("onConfirmClickListener", (View.OnClickListener) (v) -> {
            // Confirming only calls submit(); the move to the next screen happens in postSubmit.
            submit();
        });
        items.add(item);

        RegistrationFormListDataAdapter formAdapter = adapter;
        formAdapter.addItems(items);
    }

    @Override
    public void postSubmit(Object data) {
        HashMap<String, Serializable> args = new HashMap<>();
        // The next step receives the form under "form" and the request under "data" only when a
        // request exists.
        args.put("form", this.getForm());

        if (request != null) {
            args.put("data", request);
        }

        NavigationManager.navigateFragment(rootView, R.id.validGovernmentFormFragment, args);
        // Loading is cleared after the navigation has been requested.
        this.setLoading(false);
    }
}
