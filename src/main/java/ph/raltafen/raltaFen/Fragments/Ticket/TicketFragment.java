/*
 * Shows one user ticket and the actions available on it. initialize reads the ticket id from the
 * arguments, and requestData fetches the ticket with that id and the signed-in user's id.
 * onLoadData keeps the first ticket in the response, and loadItems turns it into rows. Taps are
 * routed by row id in onItemSelected, either to other screens or to a certificate request made by
 * submitRequest, which reloads the data when it succeeds. The Download and Share menu items both
 * save the ticket PDF into the public Download folder through DownloadManager once storage
 * permission is granted. Share then opens a chooser once the file has been downloaded and scanned.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.OnItemSelectedListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Fragments.Service.UserCertificate;
import ph.raltafen.raltaFen.Fragments.Service.UserRequest;
import ph.raltafen.raltaFen.Fragments.Service.UserTicketCertificate;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;

public class TicketFragment extends BaseListFragment<ListItem, TicketDataAdapter>
        implements OnItemSelectedListener<ListItem> {
    protected String userTicketID;
    /**
     * Stays null until a response with at least one ticket arrives. The menu checks for null, but
     * the row handlers and the download code expect it to be set.
     */
    protected UserTicket ticket;

    public void initialize() {
        setHasOptionsMenu(true);
        Bundle args = getArguments();

        // Without arguments the id stays null and is sent as null in the request parameters.
        if(args!= null)
            userTicketID = args.getString(getString(R.string.KEY_TICKET_ID));

        // The listener is attached only after the base initialisation, because this line is where
        // the adapter field is read.
        super.initialize();
        applyBack();

        this.adapter.setOnItemSelectedListener(this);
    }

    public void requestData(ResultInterface resultInterface) {
        Map<String, Object> params = new HashMap<>();
        params.put("user_ticket_id", userTicketID);
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());

        // Both callbacks feed the single ResultInterface, passing either a result or an error and
        // null for the other.
        HttpClientApi.loadUserTickets(params, (result) -> {
            resultInterface.onComplete(result , null);
        }, (error) -> resultInterface.onComplete(null, error));
    }

    public void onLoadData(Object result) {
        super.onLoadData(result);

        // The result is cast to a String holding the JSON response. Only the first parsed ticket
        // is used.
        UserTicket userTicket = UserTicket.initWithJson((String)result);

        // An empty item list leaves the ticket and the rows as they were.
        if(userTicket.items.size() > 0){
            ticket = userTicket.items.get(0);
            loadItems();
        }

        // Rebuilds the options menu so that Download and Share are enabled now that a ticket with
        // a file may be loaded.
        invalidateOptionsMenu();
    }

    protected void loadItems() {
        // Existing rows are cleared first so that a reload, such as after a certificate request,
        // does not duplicate them.
        this.adapter.clear();

        List<ListItem> items = new ArrayList<>();
        ListItem listItem;

        // Load Event.
        listItem = new ListItem();
        // Row order is: event card, PDF, optional transfer, optional MCLE credits, scan logs,
        // optional materials, then one row per certificate. onItemSelected matches the fixed ids
        // set here.
        listItem.setId("event");
        listItem.setViewType(TicketDataAdapter.LIST_ITEM_EVENT);
        listItem.setAttr("value", ticket);

        items.add(listItem);

        // Load Actions.
        listItem = new ListItem();
        listItem.setId("pdf");
        listItem.setAttr("value", "View Ticket as PDF");
        listItem.setAttr("icon", R.drawable.pdf);

        items.add(listItem);

        // The flag is compared as a string, so the field must be non-null. Only the exact text
        // "true" adds the row.
        if(this.ticket.is_transferable.equals("true")){
            listItem = new ListItem();
            listItem.setId("transfer_ticket");
            listItem.setAttr("value", "Transfer Ticket");

            items.add(listItem);
        }

        if(this.ticket.has_mcle_credits){
            listItem = new ListItem();
            listItem.setId("mcle_credits");
            listItem.setAttr("value", getString(R.string.TITLE_TICKET_MCLE_CREDITS));

            items.add(listItem);
        }

        // Scan Logs.
        listItem = new ListItem();
        listItem.setId("scan");
        listItem.setAttr("value", "Scan Logs");

        items.add(listItem);

        if(ticket._materials.size() > 0){
            listItem = new ListItem();
            listItem.setId("materials");
            listItem.setAttr("value", "Materials");

            items.add(listItem);
        }

        // Certificates
        if(ticket._certificates.size() > 0){

            for (int i=0; i < ticket._certificates.size() ; i++){
                UserTicketCertificate certificate = ticket._certificates.get(i);
                listItem = new ListItem();

                String title = certificate.title;
                // A certificate with no files yet gets the add icon, and one with files gets the
                // PDF icon. onItemSelected uses the same size test to choose between requesting a
                // certificate and viewing it.
                if(certificate.certificates.size() == 0)
                    listItem.setAttr("icon", R.drawable.baseline_add_24);
                else listItem.setAttr("icon", R.drawable.pdf);

                // The certificate title becomes the row id, so certificate rows fall into the
                // final branch of onItemSelected. A title equal to a fixed id such as "scan" would
                // be routed as that action instead.
                listItem.setId(title);
                listItem.setAttr("value", title);
                // The type is read back with an int cast in onItemSelected, where only certain
                // values act.
                listItem.setAttr("type", certificate.type);
                listItem.setAttr("data", certificate);

                items.add(listItem);
            }

        }

        this.adapter.addItems(items);
    }

    /**
     * Nothing happens if storage permission is denied. The target folder is the Download directory
     * under external storage, created if it is missing.
     */
    public void shareTicket() {
        PermissionManager.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, (permission, granted) -> {
            if (granted) {
                try {
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root, "Download");

                    if(!myDir.exists()) myDir.mkdirs();

                    String user = SessionManager.auth().roll_number;
                    String dateStr = Utilities.dateToString(new Date(), Constants.FILE_DATE_FORMAT);
                    // The name suffix is the roll number and the formatted date, for example
                    // "123_D". With a ticket title "VIP" and an event "Gala", the file becomes
                    // "VIP - Gala 123_D.pdf".
                    String fileName = user + "_" + dateStr;

                    File file = new File(myDir.getAbsolutePath()+File.separator + ticket.title + " - " + ticket.event_title + " " + fileName +".pdf");

                    DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ticket.file));
                    // The download may run over either Wi-Fi or mobile data, and a notification is
                    // shown on completion.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setDestinationUri(Uri.fromFile(file));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    // With no DownloadManager nothing is queued, and the scan and the share sheet
                    // do not run.
                    long downloadId = downloadManager != null ? downloadManager.enqueue(request) : -1;
                    // The application context is captured now for use in the scan callback, which
                    // runs later.
                    Context appContext = getContext().getApplicationContext();

                    // The share sheet opens from the scan callback, which is requested once the
                    // download has finished successfully.
                    Utilities.whenDownloaded(getContext(), downloadManager, downloadId, () ->
                    MediaScannerConnection.scanFile(
                            appContext,
                            new String[] {file.toString()},
                            null,
                            (path, uri) -> {
                                try {
                                    File file1 = new File(path);
                                    Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                            ? FileProvider.getUriForFile(getContext(),
                                            "ph.raltafen.raltaFen.file_provider",
                                            file1) : Uri.fromFile(file1);
                                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                    // The read grant lets the app chosen in the share sheet open
                                    // the content URI. The wildcard type leaves every app that
                                    // accepts streams in the chooser.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setType("*/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                    startActivity(Intent.createChooser(intent, "Share using"));

                                }catch (Exception e){
                                    // A failure while building or starting the share intent is
                                    // only logged.
                                    Log.e(TicketFragment.class.getSimpleName(), e.getMessage()+"");
                                }
                            }));
                }catch (Exception e){
                    // Any exception raised while preparing or queueing the download is logged
                    // without telling the user.
                    Log.e(">>>>>", e.toString());
                }
            }
        });
    }

    /**
     * Item ids 0 and 1 are matched in onOptionsItemSelected. Both items stay disabled until a
     * ticket with a file URL is loaded, and onLoadData invalidates the menu to refresh this.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem menuItem = menu.add(Menu.NONE, 0, 0, "Download");
        menuItem.setEnabled(this.ticket != null && this.ticket.file != null);

        menuItem = menu.add(Menu.NONE, 1, 1, "Share");
        menuItem.setEnabled(this.ticket != null && this.ticket.file != null);

        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Download follows the same steps as shareTicket but names the file differently. With
            // an event "Gala", a title "VIP", a roll number "123" and a date string D, the file is
            // "Gala VIP 123 - D.pdf".
            case 0:
                PermissionManager.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, (permission, granted) -> {
                    if (granted) {
                        try {
                            String root = Environment.getExternalStorageDirectory().toString();
                            File myDir = new File(root, "Download");

                            if(!myDir.exists()) myDir.mkdirs();

                            String eventTitle = ticket.event_title + " " + ticket.title;
                            String user = SessionManager.auth().roll_number;
                            String dateStr = Utilities.dateToString(new Date(), Constants.FILE_DATE_FORMAT);
                            String fileName = eventTitle + " " + user + " - " + dateStr;

                            File file = new File(myDir.getAbsolutePath()+File.separator + fileName +".pdf");

                            DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                            Uri Download_Uri = Uri.parse(ticket.file);
                            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setDestinationUri(Uri.fromFile(file));
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                            long downloadId = downloadManager != null ? downloadManager.enqueue(request) : -1;

                            Toast.makeText(getContext(), "Started downloading", Toast.LENGTH_SHORT).show();
                            Context appContext = getContext().getApplicationContext();
                            // Once the download finishes and the scan completes, the toast is
                            // posted to the main looper so it is shown from the UI thread,
                            // whatever thread the scan callback runs on.
                            Utilities.whenDownloaded(getContext(), downloadManager, downloadId, () ->
                                    MediaScannerConnection.scanFile(appContext, new String[] {file.toString()}, null,
                                            (path, uri) -> new Handler(Looper.getMainLooper()).post(() ->
                                                    Toast.makeText(appContext, "Downloaded " + fileName, Toast.LENGTH_SHORT).show())));
                        }catch (Exception e){
                            Log.e(">>>>>", e.toString());
                        }
                    }
                });
                break;
            case 1:
                shareTicket();
                break;
        }

        // Every selection, handled here or not, is also passed to the base implementation for its
        // return value.
        return super.onOptionsItemSelected(item);
    }

    public ListItem newResource(String json) {
        // Parses one JSON item into a plain ListItem.
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    public TicketDataAdapter newAdapter() {
        return new TicketDataAdapter(getContext());
    }

    public void onItemSelected(View itemView, int position, ListItem data) {
        HashMap<String, Serializable> params = new HashMap<>();
        // The ticket is passed to every destination under KEY_TICKET. Some branches also add it
        // under "user_ticket".
        params.put(getString(R.string.KEY_TICKET), ticket);

        // The PDF row opens the viewer. With an event "Gala", a title "VIP", a roll number "123"
        // and a date string D, the title is "Gala VIP" and the filename is "Gala VIP 123 - D".
        if(data.getId().equals("pdf")) {
            String dateStr = Utilities.dateToString(new Date(), Constants.FILE_DATE_FORMAT);
            String title = this.ticket.event_title + " " + this.ticket.title;
            String fn = SessionManager.auth().roll_number + " - " + dateStr;

            params.put("title", title);
            params.put("url", ticket.file);
            params.put("filename", title + " " + fn);

            // This branch and the certificate viewer navigate from the tapped row's view, while
            // the other branches navigate from rootView.
            NavigationManager.navigateFragment(itemView, R.id.pdfViewerFragment, params);
        }else if(data.getId().equals("materials")) {
            params.put("user_ticket", ticket);

            NavigationManager.navigateFragment(rootView, R.id.ticketMaterialsFragment, params);
        }else if(data.getId().equals("transfer_ticket")) {
            NavigationManager.navigateFragment(rootView, R.id.ticketTransferFragment, params);
        }else if(data.getId().equals("mcle_credits")) {
            params.put("event_id", ticket.event_id);
            params.put("user_ticket", ticket);

            NavigationManager.navigateFragment(rootView, R.id.ticketMCLEFragment, params);
        }else if(data.getId().equals("scan")) {
            params.put("user_ticket_id", this.ticket.getId());

            NavigationManager.navigateFragment(rootView, R.id.ticketScanFragment, params);
        }else{
            // A row without a "type" attribute gets -1, so taps on it do nothing.
            int type = (data.getAttr("type") != null)? ((int)data.getAttr("type")) : -1 ;

            if(type > -1) {
                // Only certificate types 6 and 7 respond to taps. Other types are ignored.
                List<Integer> allowed = Arrays.asList(6, 7);

                if (allowed.contains(type)) {
                    // Check if there is already certificate.
                    UserTicketCertificate certificate = (UserTicketCertificate) data.getAttr("data");
                    // With no issued files, the user is asked to confirm before a request is
                    // posted. With files, only the first one is opened.
                    if (certificate != null && certificate.certificates.size() == 0) {
                        UIManager.showYesNo(
                            "You are about to request for "+ certificate.title +". Do you wish to continue?", "Confirm",
                            (dialog) -> {
                                submitRequest(type);
                            }, null
                        );
                    } else if (certificate != null) {
                        UserCertificate uc = UserCertificate.initWithJson(
                            certificate.certificates.get(0).getAsJsonObject().toString()
                        );

                        String title = UserRequest.getTitle(uc.type);
                        String dateStr = Utilities.dateToString(new Date(), Constants.FILE_DATE_FORMAT);
                        // Certificate filenames join the roll number and the date with an
                        // underscore, for example "Title 123_D".
                        String fn = SessionManager.auth().roll_number + "_" + dateStr;

                        params.put("title", title);
                        params.put("url", uc.url);
                        params.put("filename", title + " " + fn);

                        NavigationManager.navigateFragment(itemView, R.id.pdfViewerFragment, params);
                    }
                }
            }
        }
    }

    /**
     * Turns loading on and posts the request. Errors go to onError. On success, loading is turned
     * off and closing the success dialog reloads the data, which rebuilds the rows.
     */
    public void submitRequest(int type) {
        setLoading(true);

        Map<String, Object> params = new HashMap<>();
        params.put("user_ticket_id", ticket.getId());
        params.put("type", type);

        HttpClientApi.postUserCertificate(params, (response, error) -> {
            if (error != null) {
                onError(error);
            } else {
                setLoading(false);
                UIManager.showSuccess("Certificate generated.", "Submitted", (dialog) -> loadData());
            }
        });
    }
}
