/*
 * Shows a ticket's PDF, loaded from its remote URL into a pager, and offers menu actions to save
 * the file to the Download folder or to share it. initialize reads the "ticket" argument.
 * onLoadData then either reports a missing ticket and closes the activity, or builds a
 * RemotePDFViewPager whose listener callbacks (onSuccess, onFailure) install the page adapter or
 * report an error. Both menu actions ask for storage permission, enqueue a DownloadManager request
 * and pass runWhenDownloaded a follow-up that media-scans the saved file and then shows a toast or
 * opens a share chooser. Completion receivers are tracked in downloadReceivers so onDestroy can
 * unregister any that have not fired, and it closes the PDF adapter there too.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelvalin.core.Fragments.BasePageFragment;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;

public class TicketPreviewFragment extends BasePageFragment
        implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener {

    /**
     * Container for the pager view; onSuccess empties it and adds the pager again once the adapter
     * is set.
     */
    LinearLayout pdfViewer;
    /**
     * Stays null until onSuccess runs, which is why onDestroy checks it before closing.
     */
    PDFPagerAdapter adapter;
    RemotePDFViewPager remotePDFViewPager;
    ProgressDialog pDialog;
    /**
     * Receivers registered by runWhenDownloaded that have not yet seen their download finish; each
     * removes itself when its own completion broadcast arrives.
     */
    private final List<BroadcastReceiver> downloadReceivers = new ArrayList<>();
    /**
     * Null when there are no arguments or no "ticket" entry; onLoadData and the menu items check
     * it together with ticket.file.
     */
    protected UserTicket ticket;

    @Override
    protected int getLayoutId() {
        return R.layout.ticket_fragment;
    }

    @Override
    public void initialize() {
        super.initialize();
        pdfViewer = rootView.findViewById(R.id.pdfViewer);

        Bundle arguments = getArguments();
        if(arguments != null) {
            // The bundle value is cast directly, so a "ticket" entry of another type throws
            // ClassCastException here.
            ticket = (UserTicket) arguments.get("ticket");
        }
    }

    @Override
    public void onLoadData(Object data) {
        // Both the ticket and its file URL are required; dismissing the error dialog pops the
        // whole activity.
        if(ticket == null || ticket.file == null) {
            UIManager.showOk("Ticket not found", "Error", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    NavigationManager.popActivity();
                }
            });
        } else {
            // The pager fetches ticket.file itself and reports back through this fragment's
            // listener methods; it is shown now and re-added in onSuccess once its adapter exists.
            remotePDFViewPager = new RemotePDFViewPager(getContext(), ticket.file, this);
            pdfViewer.addView(remotePDFViewPager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Rebuilds the options menu so the Download and Share items are created again, now
            // enabled because the file is present.
            invalidateOptionsMenu();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ids 0 and 1 are the cases onOptionsItemSelected switches on; both items stay
        // disabled while the ticket or its file is missing.
        menu.add(Menu.NONE, 0, Menu.NONE, "Download").setEnabled(ticket != null && ticket.file != null);
        menu.add(Menu.NONE, 1, 1, "Share").setEnabled(ticket != null && ticket.file != null);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 0:
                // All of the work runs inside the permission callback, so a denied permission ends
                // the action without any message.
                PermissionManager.requestPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", (permission, granted) -> {
                    if(!granted) return;

                    try {
                        File pdfFolder = new File(Environment.getExternalStorageDirectory(), "Download");
                        if (!pdfFolder.exists()) {
                            pdfFolder.mkdirs();
                        }

                        // The name is the roll number, an underscore and the current date in
                        // FILE_DATE_FORMAT, giving "<title> - <event> <roll>_<date>.pdf", so
                        // downloads made at different times differ to the resolution of that
                        // format.
                        String filename = SessionManager.auth().roll_number + "_" + Utilities.dateToString(new Date(), Constants.FILE_DATE_FORMAT);
                        File destinationFile = new File(pdfFolder.getAbsolutePath() + File.separator + ticket.title + " - " + ticket.event_title + " " + filename + ".pdf");
                        DownloadManager downloadmanager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(ticket.file));
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                        request.setDestinationUri(Uri.fromFile(destinationFile));
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        // If the download service is unavailable the id stays -1 and
                        // runWhenDownloaded returns at once, so only the "Started downloading"
                        // toast appears.
                        long downloadId = -1;
                        if (downloadmanager != null) {
                            downloadId = downloadmanager.enqueue(request);
                        }
                        Toast.makeText(getContext(), "Started downloading", Toast.LENGTH_SHORT).show();
                        String[] filePaths = {destinationFile.toString()};
                        // The activity is captured once so the scan callback later uses this same
                        // activity rather than calling getActivity again.
                        Activity activity = getActivity();
                        runWhenDownloaded(downloadmanager, downloadId, () -> MediaScannerConnection.scanFile(activity, filePaths, null, (path, uri) -> {
                            // The toast is posted through runOnUiThread because it is shown from
                            // inside the scan-completed callback.
                            activity.runOnUiThread(() -> Toast.makeText(activity, "Downloaded " + ticket.title + " - " + ticket.event_title, Toast.LENGTH_SHORT).show());
                        }));
                    } catch (Exception e) {
                        // Any failure is logged and reported to the user.
                        Log.e(">>>>>", e.toString());
                        UIManager.showError("Could not start the download");
                    }
                });
                break;
            case 1:
                shareTicket();
                break;
        }
        // Both handled cases still fall through to the superclass, whose return value is passed
        // on.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Called by the pager once its download finishes; the adapter is built from the file name
     * taken from the URL, and the pager is removed and re-added so the new adapter is displayed.
     */
    public void onSuccess(String url, String destinationPath) {
        adapter = new PDFPagerAdapter(getContext(), FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);

        pdfViewer.removeAllViews();
        pdfViewer.addView(remotePDFViewPager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        UIManager.hideProgress();
    }

    public void onFailure(Exception e) {
        UIManager.hideProgress();
        UIManager.showError("Could not load the ticket");
    }

    /**
     * Progress is not shown; the method only satisfies the listener interface.
     */
    public void onProgressUpdate(int progress, int total) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIManager.hideProgress();

        if(adapter != null) {
            adapter.close();
        }

        // Receivers that already fired removed themselves from this list, so each one left here is
        // registered and is unregistered exactly once.
        for (BroadcastReceiver receiver : downloadReceivers) {
            getContext().unregisterReceiver(receiver);
        }
        downloadReceivers.clear();
    }

    /**
     * Runs the action on the main thread once the given download has completed successfully.
     */
    private void runWhenDownloaded(DownloadManager downloadmanager, long downloadId, Runnable action) {
        // With no download service nothing is registered and the action never runs.
        if (downloadmanager == null) return;
        Context context = getContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE is sent for every download, so broadcasts carrying
                // another id are ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                // The receiver is one-shot: it drops itself from the list and unregisters before
                // querying, so onDestroy will not unregister it again.
                downloadReceivers.remove(this);
                context.unregisterReceiver(this);
                // The action runs only when the row for this id reports STATUS_SUCCESSFUL; a
                // failed download just ends quietly. The cursor is closed by try-with-resources.
                try (Cursor cursor = downloadmanager.query(new DownloadManager.Query().setFilterById(downloadId))) {
                    if (cursor != null && cursor.moveToFirst()
                            && cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        action.run();
                    }
                }
            }
        };
        // Tracked before registration so onDestroy can always find it.
        downloadReceivers.add(receiver);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The completion broadcast comes from the download provider, another app, so the
        // receiver is registered as exported.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Downloads the ticket like the Download menu action, but to "<title> - <event>" with no roll
     * number or date, so repeated shares target the same path; once the scan finishes, the scanned
     * file is offered through a share chooser.
     */
    public void shareTicket() {
        PermissionManager.requestPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", (permission, granted) -> {
            if(!granted) return;

            try {
                File pdfFolder = new File(Environment.getExternalStorageDirectory(), "Download");
                if (!pdfFolder.exists()) {
                    pdfFolder.mkdirs();
                }
                File destinationFile = new File(pdfFolder.getAbsolutePath() + File.separator + ticket.title + " - " + ticket.event_title);
                DownloadManager downloadmanager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(ticket.file));
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                request.setDestinationUri(Uri.fromFile(destinationFile));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                long downloadId = -1;
                if (downloadmanager != null) {
                    downloadId = downloadmanager.enqueue(request);
                }
                Toast.makeText(getContext(), "Started downloading", Toast.LENGTH_SHORT).show();
                String[] filePaths = {destinationFile.toString()};
                runWhenDownloaded(downloadmanager, downloadId, () -> MediaScannerConnection.scanFile(getActivity(), filePaths, null, (path, uri) -> {
                    try {
                        File myFile = new File(path);
                        // From API 24 the file is exposed as a content URI through the
                        // FileProvider authority "ph.raltafen.raltaFen.file_provider"; earlier
                        // versions use a plain file URI.
                        Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getContext(), "ph.raltafen.raltaFen.file_provider", myFile) : Uri.fromFile(myFile);

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // Lets the receiving app read the content URI it is handed.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("*/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                        startActivity(Intent.createChooser(shareIntent, "Share using"));
                    } catch (Exception e) {
                        try {
                            Log.e("TicketFragment", e.getMessage() + "");
                        } catch (Exception e1) { }
                    }
                }));
            } catch (Exception e) {
                Log.e(">>>>>", e.toString());
            }
        });
    }

    /**
     * Opens the remote PDF URL directly in an external viewer; setDataAndType sets the data again
     * together with the "application/pdf" type.
     */
    public void download() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket.file));
        i.setDataAndType(Uri.parse(ticket.file), "application/pdf");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(i);
    }

    /**
     * Expects two parameters, the file URL and the file name, and saves into a RaltaFen folder under
     * the public Downloads directory.
     */
    public class DownloadFile extends AsyncTask<String, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute to choose between the error and
         * success message.
         */
        private Exception error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showpDialog();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File directory = new File(baseDir, "RaltaFen");
            // mkdir creates only the RaltaFen folder itself, so the public Downloads directory
            // must already exist.
            directory.mkdir();

            File pdfFile = new File(directory, fileName);

            try{
                Utilities.downloadFile(fileUrl, pdfFile);

                // Runs after the download and returns false without changing anything when the
                // file already exists.
                pdfFile.createNewFile();
            } catch (Exception e){
                e.printStackTrace();
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideDialog();

            if (error != null) {
                UIManager.showError(error.getMessage());
                return;
            }
            UIManager.showMessage("PDf was downloaded successfully. You can now look it up on your Downloads folder", getString(R.string.TITLE_SUCCESS));
        }
    }

    /**
     * The dialog is created lazily once and reused by later calls.
     */
    private void showpDialog() {
        if (pDialog == null)
            pDialog = new ProgressDialog(getContext());
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Expects showpDialog to have run first so that pDialog is set.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1092 with RESULT_OK, the activity is popped after a 500 ms delay
        // through Utilities.setTimeout.
        if(requestCode == 1092 && resultCode == Activity.RESULT_OK) {
            Utilities.setTimeout(new Runnable() {
                @Override
                public void run() {
                    NavigationManager.popActivity();
                }}, 500);
        }
    }
}
