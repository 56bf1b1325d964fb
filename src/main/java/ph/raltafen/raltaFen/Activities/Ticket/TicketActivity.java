/*
 * Shows one user ticket as a PDF and offers download, print and transfer actions. initialize reads
 * the ticket id and initializeUI installs initResultInterface. loadData fetches the ticket by
 * ticket id and user id and hands the raw response to the result interface it is given.
 * initResultInterface parses such a response, keeps the first ticket and starts a
 * RemotePDFViewPager on its file URL, which later calls onSuccess so the PDF adapter can be
 * attached. The menu actions need ticket to be set. The transfer action's outcome returns through
 * onActivityResult under request code 1092.
 */
package ph.raltafen.raltaFen.Activities.Ticket;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Models.Interfaces.PermissionResultInterface;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;

/**
 * Show Ticket Details Activity Implementation
 *
 */

public class TicketActivity extends BaseActivity implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener {

    /**
     * Id of the ticket to show, read from the launching intent and sent as user_ticket_id in
     * loadData.
     */
    protected String userTicketID;
    /**
     * Progress dialog for saving the file. It is created only after storage permission is granted,
     * just before DownloadFile runs, because the show and hide helpers use it.
     */
    ProgressDialog pDialog;
    /**
     * First ticket of the last loaded response. It stays null until a load returns at least one
     * item, and the menu actions are skipped while it is null.
     */
    protected UserTicket ticket;
    LinearLayout pdfViewer;
    /**
     * Pager that fetches the ticket's PDF and reports back to this activity through the
     * DownloadFile.Listener methods.
     */
    RemotePDFViewPager remotePDFViewPager;
    /**
     * Adapter built in onSuccess; closed in onDestroy if it exists.
     */
    PDFPagerAdapter adapter;

    @Override
    protected void initialize()
    {
        super.initialize();

        // Reads the id from the intent extras under KEY_TICKET_ID with no default, so userTicketID
        // is null when the key is missing.
        userTicketID = getIntent().getExtras().getString(getString(R.string.KEY_TICKET_ID));
    }

    @Override
    protected void initializeUI()
    {
        super.initializeUI();

        appToolbar.applyBackButton();
        appToolbar.setTitle(getString(R.string.TITLE_TICKET));


        pdfViewer = findViewById(R.id.pdfViewer);
        // Keeps a reference to the activity for the pager listener, because this inside the
        // anonymous interface refers to the interface.
        final TicketActivity activity = this;

        initResultInterface = new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception ex)
            {
                // A null result means the request failed; the error listener in loadData handles
                // that case, so nothing happens here.
                if(result != null) {
                    UserTicket wrapper = (UserTicket) UserTicket.initWithJson((String) result, UserTicket.class);

                    // The response is parsed into a wrapper whose items list holds the matching
                    // tickets. Only the first is used, and an empty list shows a message and
                    // closes the screen on dismiss.
                    if(wrapper.items.size() > 0) {
                        ticket = wrapper.items.get(0);

                        // Without a file URL the ticket is still kept for the menu actions, but no
                        // viewer is added.
                        if(ticket.file != null) {
                            // The pager is added to the layout right away and added again with its
                            // adapter when onSuccess fires.
                            remotePDFViewPager = new RemotePDFViewPager(getApplicationContext(), ticket.file, activity);

                            pdfViewer.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    } else {
                        UIManager.showMessage("Ticket not found", "Error", null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                NavigationManager.popActivity();
                            }
                        });
                    }
                }
            }
        };
    }

    @Override
    protected void loadData(boolean showProgress, final ResultInterface resultInterface)
    {
        super.loadData(showProgress, resultInterface);

        // Progress is shown only on request, and both response listeners hide it under the same
        // flag so show and hide stay paired.
        if(showProgress) {
            UIManager.showProgress();
        }

        // The request is filtered by both the ticket id and the current user's id.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("user_ticket_id", userTicketID);
        params.put(getString(R.string.KEY_USER_ID), user.id);

        HttpClientApi.loadUserTickets(params, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {

                if(showProgress) {
                    UIManager.hideProgress();
                }

                // The raw JSON string is passed on unparsed; parsing happens in the result
                // interface.
                if(resultInterface != null) {
                    resultInterface.onComplete(response, null);
                }


            }

        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(showProgress) {
                    UIManager.hideProgress();
                }

                // On failure the result interface gets a null result plus the error, then the
                // error is shown and the activity closes when the dialog is dismissed.
                if(resultInterface != null) {
                    resultInterface.onComplete(null, error);
                }

                UIManager.showError(error, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        NavigationManager.popActivity();
                    }
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu item selection
        if(ticket == null) {
            // Until a ticket has loaded, every menu action goes straight to the base class.
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_download: {
                // Saving the PDF to the public Downloads folder once storage permission is granted

                final Context context = this;

                PermissionManager.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResultInterface() {
                    @Override
                    public void onPermissionResult(String permission, boolean result)
                    {
                        // If permission is denied, no dialog is created and no download starts.
                        if(result) {
                            pDialog = new ProgressDialog(context);
                            pDialog.setMessage("Please wait...");
                            pDialog.setCancelable(false);

                            // Example: a ticket with code A1 is saved as ticket_A1.pdf inside
                            // Downloads/raltaFen. The dialog must exist before execute, because
                            // onPreExecute shows it.
                            new DownloadFile().execute(ticket.file, "ticket_" + ticket.code + ".pdf");
                        }
                    }
                });



                break;
            }
            case R.id.action_print: {
                // Hands the remote PDF URL to an app that handles application/pdf. setDataAndType
                // replaces the data set in the constructor with the same URI plus the MIME type.
                Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket.file));
                target.setDataAndType(Uri.parse(ticket.file), "application/pdf");
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(target);
                break;
            }
            case R.id.action_transfer: {
                HashMap<String, Serializable> params = new HashMap<String, Serializable>();
                params.put(getString(R.string.KEY_TICKET), ticket);
                // Request code 1092 must match the check in onActivityResult, which closes this
                // screen after a successful transfer.
                NavigationManager.pushActivity(TicketTransferActivity.class, params, 1092);
                break;
            }
        }

        // Every case, handled or not, still falls through to the base handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ticket_activity;
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // Called by the pager once it has fetched the PDF. The adapter opens the file by the name
        // taken from the URL, then the viewer is cleared and the pager is added back with the
        // adapter set.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        pdfViewer.removeAllViews();

        pdfViewer.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        UIManager.hideProgress();
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hides any progress still showing and releases the PDF adapter if onSuccess created one.
        UIManager.hideProgress();
        if(adapter != null) {
            adapter.close();
        }
    }

    /**
     * Opens the ticket PDF in an external viewer, the same way the print action does; ticket must
     * be non-null.
     */
    public void download() {
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket.file));
    target.setDataAndType(Uri.parse(ticket.file),"application/pdf");
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(target);
    }



    /**
     * Saves the ticket PDF to public storage off the main thread. execute takes the URL and then
     * the file name, and onPostExecute reports whether a non-empty file was written.
     */
    public class DownloadFile extends AsyncTask<String, Void, Void> {

        /**
         * Set in the background step and read on the main thread in onPostExecute.
         */
        private boolean saved;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showpDialog();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File folder = new File(extStorageDirectory, "raltaFen");
            // Creates Downloads/raltaFen if absent; an existing folder is left as is.
            folder.mkdir();

            File file = new File(folder, fileName);

            try{
                // A failure to create the file is only logged; the download is still attempted and
                // the saved check decides the outcome.
                file.createNewFile();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            Utilities.downloadFile(fileUrl, file);
            // The save counts as a success only if a regular file exists with at least one byte.
            // For example, a zero-length file left by createNewFile counts as a failure.
            saved = file.isFile() && file.length() > 0;
            return null;
            }

            @Override
            protected void onPostExecute (Void result){
                super.onPostExecute(result);
                hideDialog();
                if(saved) {
                    UIManager.showMessage("PDf was downloaded successfully. You can now look it up on your Downloads folder", getString(R.string.TITLE_SUCCESS));
                } else {
                    UIManager.showMessage("PDF could not be downloaded", "Error");
                }
            }
        }


        private void showpDialog () {
            // Guards against showing the dialog twice; pDialog must have been created before this
            // runs.
            if (!pDialog.isShowing())
                pDialog.show();
        }

        private void hideDialog () {
            if (pDialog.isShowing())
                pDialog.dismiss();
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the transfer screen started with code 1092 closes this
        // screen, after a 500 ms delay.
        if(resultCode == Activity.RESULT_OK && requestCode == 1092) {
            Utilities.setTimeout(new Runnable() {
                @Override
                public void run() {
                    NavigationManager.popActivity();
                }
            }, 500);
        }
    }

}
