/*
 * initialize parses the material from the intent extras, and initializeUI leaves the screen if
 * parsing gave null. Otherwise it places a RemotePDFViewPager, which fetches the file itself and
 * reports back through onSuccess or onFailure. onSuccess then builds the page adapter and puts the
 * pager back into the container. The download menu item first asks for storage permission and then
 * runs the DownloadFile task on its own copy of the file. onDestroy releases the dialog and the
 * adapter.
 */
package ph.raltafen.raltaFen.Activities.Event;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;

import ph.raltafen.raltaFen.Activities.Base.BaseActivity;
import ph.raltafen.raltaFen.Models.EventMaterial;
import ph.raltafen.raltaFen.Models.Interfaces.PermissionResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

/**
 * Shows one event material PDF fetched from its URL. The menu saves a copy under Downloads/raltaFen
 * or hands the URL to an external PDF viewer.
 */
public class EventPDFActivity extends BaseActivity implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener {

    protected EventMaterial material;
    RemotePDFViewPager remotePDFViewPager;
    /**
     * Stays null until onSuccess runs, which is why onDestroy checks it before closing.
     */
    PDFPagerAdapter adapter;
    /**
     * Must be created before DownloadFile starts, because onPreExecute and onPostExecute call it
     * without a null check.
     */
    ProgressDialog pDialog;
    LinearLayout pdfViewer;

    @Override
    protected void initialize() {
        super.initialize();
        Bundle b = getIntent().getExtras();
        b.getString(getString(R.string.KEY_EVENT_MATERIAL));
        material = EventMaterial.initWithJson(b.getString(getString(R.string.KEY_EVENT_MATERIAL)));
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        appToolbar.applyBackButton();

        // A material that fails to parse closes the screen before any field of it is read.
        if(material == null){
            NavigationManager.popActivity();
            return;
        }

        appToolbar.setTitle(material.title);
        pdfViewer = (LinearLayout) findViewById(R.id.pdfViewer);
        // The pager starts fetching material.file and calls back to this activity as the
        // DownloadFile listener.
        remotePDFViewPager = new RemotePDFViewPager(getApplicationContext(), material.file, this);

        pdfViewer.addView(remotePDFViewPager, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    }


    @Override
    protected int getLayoutId(){
        return R.layout.event_pdf_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_material_options, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Context context = this;
        switch (item.getItemId()) {
            case R.id.action_download:
                PermissionManager.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResultInterface() {
                    @Override
                    public void onPermissionResult(String permissionType, boolean isGranted) {
                        if (isGranted) {
                            // The dialog is set up before execute, so that onPreExecute has one to
                            // show.
                            pDialog = new ProgressDialog(context);
                            pDialog.setMessage("Please wait...");
                            pDialog.setCancelable(false);
                            // The arguments are the source URL followed by the file name; an id of
                            // 42 gives "material_42.pdf".
                            new DownloadFile().execute(material.file, "material_"+material.id+".pdf");
                        }
                    }
                });
                break;
            case R.id.action_print:
                // The URL itself goes to any app that handles PDFs. Nothing is saved locally here.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(material.file));
                intent.setDataAndType(Uri.parse(material.file), "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                break;
        }

        // Both handled items still fall through to the superclass, which gets to process every
        // selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // The adapter is built from the file name taken from the URL. The pager is then removed
        // and added again so that it shows with the new adapter.
        adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));

        remotePDFViewPager.setAdapter(adapter);
        pdfViewer.removeAllViews();

        pdfViewer.addView(remotePDFViewPager, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        UIManager.hideProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIManager.hideProgress();
        if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        if(adapter != null) adapter.close();
    }

    @Override
    public void onFailure(Exception e) {

    }

    /**
     * Downloading file in background thread
     * */
    public class DownloadFile extends AsyncTask<String, Void, Void> {

        private boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog before starting the download
            showpDialog();
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected Void doInBackground(String... f_url) {
            // The arguments must arrive as the URL first and then the file name, the order used in
            // onOptionsItemSelected.
            String fileUrl = f_url[0];
            String filename = f_url[1];
            // Saved under the public Downloads directory, in a "raltaFen" folder. mkdir's result is
            // ignored, which is harmless when the folder already exists.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            File file = new File(path, "raltaFen");

            file.mkdir();
            File outputFile = new File(file, filename);
            try {
                // A failure here is logged and reported to the user.
                outputFile.createNewFile();
                Utilities.downloadFile(fileUrl, outputFile);
                // createNewFile leaves an empty file behind, so a zero length counts as a failure
                // as well as a missing file.
                failed = !outputFile.exists() || outputFile.length() == 0;
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // dismiss the dialog after the file was downloaded
            hideDialog();
            // onPostExecute runs on the UI thread, so the dialog and the message can be used
            // directly here.
            if (failed) {
                UIManager.showMessage("The PDF could not be downloaded. Please try again.", "Error");
                return;
            }
            UIManager.showMessage("PDf was downloaded successfully. You can now look it up on your Downloads folder", getString(R.string.TITLE_SUCCESS));

        }

    }

    /**
     * Builds the same viewer intent as the print menu action.
     */
    public void download(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(material.file));
        intent.setDataAndType(Uri.parse(material.file), "application/pdf");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * The isShowing checks make repeated show or hide calls do nothing.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 1092 closes this screen, after a 500 ms
        // delay.
        if(resultCode == RESULT_OK && requestCode == 1092) {
            Utilities.setTimeout(new Runnable() {
                @Override
                public void run() {
                    NavigationManager.popActivity();
                }
            }, 500);
        }
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }
}
