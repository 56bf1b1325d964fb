/*
 * Shows the certificates for one ticket and certificate type as a paged list. The "ticket" and
 * "user_ticket_certificate" arguments fill the event_id, user_id and type request params that
 * getUserCertificate receives. Tapping a certificate opens the certificate screen with it. The
 * empty view gets a Submit Request button, which posts the ticket id and type and, once the
 * success dialog is dismissed, reloads the list.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import ph.raltafen.raltaFen.Fragments.Service.CertificateDataAdapter;
import ph.raltafen.raltaFen.Fragments.Service.UserCertificate;
import ph.raltafen.raltaFen.Fragments.Service.UserTicketCertificate;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;

public class TicketCertificatesFragment extends BaseListFragment<UserCertificate, CertificateDataAdapter> {
    /**
     * Filled from the fragment arguments in initialize and used again by submit.
     */
    public UserTicket ticket = null;
    public UserTicketCertificate userTicketCertificate = null;
    public MaterialButton vEmptyButton = null;

    @Override
    public void initialize() {
        this.paginated = true;

        // These params are what requestData sends with each page request.
        if (this.getArguments() != null) {
            if (this.getArguments().containsKey("ticket")) {
                ticket = (UserTicket) this.getArguments().get("ticket");
                this.params.put("event_id", ticket.event_id);
                this.params.put("user_id", ticket.user_id);
            }

            if (this.getArguments().containsKey("user_ticket_certificate")) {
                userTicketCertificate = (UserTicketCertificate) this.getArguments().get("user_ticket_certificate");
                this.params.put("type", userTicketCertificate.type);
            }
        }

        super.initialize();

        // Both helpers use listEmpty and the activity's action bar, so they run after
        // super.initialize().
        this._applyTitle();
        this._applyEmpty();

        this.adapter.setOnItemSelectedListener((view, position, item) -> {
            // The tapped certificate is passed under "user_certificate" to the certificate
            // fragment.
            HashMap bundle = new HashMap<>();
            bundle.put("user_certificate", item);
            NavigationManager.navigateFragment(view, R.id.certificateFragment, bundle);

        });
    }

    @Override
    public void requestData(ResultInterface ri) {
        // ri is passed straight through, so the API callback is the one that completes the
        // request.
        HttpClientApi.getUserCertificate(this.params, ri);
    }

    @Override
    public void onLoadData(Object result) {
        // The base class handles the result first, and then the options menu is rebuilt to match
        // it.
        super.onLoadData(result);

        // Invalidate options menu
        invalidateOptionsMenu();
    }

    private void _applyTitle() {
        // The title is set only when an activity is attached and the certificate title is not
        // null. An empty title is still applied.
        if ((getActivity() != null) && (this.userTicketCertificate.title != null)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(this.userTicketCertificate.title);
        }
    }

    private void _applyEmpty() {
        // Makes the empty view's button visible and turns it into a submit action, so an empty
        // list gives a way to request a certificate.
        vEmptyButton = (MaterialButton) listEmpty.findViewById(R.id.emptyButton);
        vEmptyButton.setText("Submit Request");
        vEmptyButton.setVisibility(View.VISIBLE);
        vEmptyButton.setOnClickListener((view) -> {
            this.submit();
        });
        ((ImageView)listEmpty.findViewById(R.id.emptyImage)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_certs));
        ((TextView)listEmpty.findViewById(R.id.emptyText)).setText("No Certificates");
    }

    public void submit() {
        // Disable widgets
        this.setLoading(true);

        // Collect data
        final HashMap params = new HashMap<>();
        // This request uses its own map, with the ticket id and type, instead of the list's
        // params.
        params.put("user_ticket_id", this.ticket.getId());
        params.put("type", this.userTicketCertificate.type);

        // Submit Request
        HttpClientApi.postUserCertificate(params, (obj, error) -> {
            // On error, onError handles the failure. On success, loading is switched off and the
            // list reloads only after the success dialog's callback runs.
            if (error != null) {
                this.onError(error);
            }
            else {
                this.setLoading(false);
                UIManager.showSuccess("Certificate generated.", "Submitted", (dialog) -> {
                    this.loadData();
                });
            }
        });
    }

    @Override
    public CertificateDataAdapter newAdapter() {
        return new CertificateDataAdapter(getContext(), false);
    }

    @Override
    public UserCertificate newResource(String response) {
        // The result is cast to UserCertificate because the class is passed in as the type to
        // parse.
        return (UserCertificate) UserCertificate.initWithJson(response, UserCertificate.class);
    }
}
