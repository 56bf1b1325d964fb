/*
 * Shows the signed-in user's certificates as a paginated, searchable list fetched from the server
 * newest first, opens a tapped certificate in a PDF viewer, and offers a "Request" menu action
 * that opens a request form. The base list fragment drives loading: it calls requestData for each
 * page, newResource to turn each JSON item into a UserCertificate, and newAdapter to build the
 * adapter. The search view, empty view and adapter listener are used only after super.initialize()
 * has run. When the request form returns RESULT_OK, the list is loaded again.
 */
package ph.raltafen.raltaFen.Fragments.Service;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.Date;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Services.CertificateRequestFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class CertificatesFragment extends BaseListFragment<UserCertificate, CertificateDataAdapter> {

	String title;

	@Override
	public void initialize() {
		paginated = true;
		setHasOptionsMenu(true);
		super.initialize();
		searchView.setVisibility(View.VISIBLE);
		((ImageView)listEmpty.findViewById(R.id.emptyImage)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_certs));
		((TextView)listEmpty.findViewById(R.id.emptyText)).setText("Certificates issued to you using raltaFen Services will appear here.");
		// Only UserCertificate items react to a tap; they send their title, URL and a download
		// file name to the PDF viewer.
		adapter.setOnItemSelectedListener((view, position, item) -> {

			HashMap bundle = new HashMap<>();

			if (item instanceof UserCertificate) {
				UserCertificate certificate = (UserCertificate) item;
				String name = UserRequest.getTitle(certificate.type);
				String now = Utilities.dateToString(new Date(), Constants.FILE_DATE_FORMAT);
				// The file name is the certificate title, a space, the user's roll number, an
				// underscore and the current time in FILE_DATE_FORMAT, so copies saved at
				// different moments get different names.
				String filename = SessionManager.auth().roll_number + "_" + now;
				bundle.put("title", name);
				bundle.put("url", certificate.url);
				bundle.put("filename", name + " " + filename);
				NavigationManager.navigateFragment(view, R.id.pdfViewerFragment, bundle);
			}

		});

	}

	@Override
	public void requestData(ResultInterface resultInterface) {

		HashMap sorts = new HashMap<>();
		// Sorting by date_issued descending puts the newest certificates first.
		sorts.put("date_issued", "DESC");

		// These keys are put into the shared params map on every request, replacing the values
		// from the previous page.
		params.put("sorts", sorts);
		params.put("user_id", SessionManager.auth().getId());

		// Both outcomes go through the one callback: the response with a null error, or null with
		// the error.
		HttpClientApi.loadUserCertificates(params, (response) -> resultInterface.onComplete(response, null), (error) -> resultInterface.onComplete(null, error));

	}

	@Override
	public UserCertificate newResource(String json) {
		return UserCertificate.initWithJson(json);
	}

	@Override
	public CertificateDataAdapter newAdapter() {
		return new CertificateDataAdapter(getContext(), true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The item's id is Menu.NONE (0), which is the value onOptionsItemSelected switches on.
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Request").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case Menu.NONE:
				// Request code 1100 is the one onActivityResult checks before reloading.
				NavigationManager.presentActivity(CertificateRequestFormActivity.class, new HashMap<>(), 1100);
				break;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request code 1100 reloads the list; cancelled or other
		// results change nothing.
		if(resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
				case 1100:
					loadData();
			}

		}

	}
	
}
