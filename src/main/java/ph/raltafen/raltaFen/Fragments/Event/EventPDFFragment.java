/*
 * Displays one event material, passed in as JSON under the event material key, as a paged PDF.
 * RemotePDFViewPager fetches the file and calls back either onSuccess, which swaps in a pager
 * adapter built from the fetched file, or onFailure, which shows an error. The download action
 * first asks for storage permission. An AsyncTask then copies the file into a raltaFen folder
 * under Downloads behind a blocking progress dialog. The print action hands the URL to an external
 * PDF viewer.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.navigation.Navigation;

import com.pelvalin.core.Fragments.BasePageFragment;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;

import ph.raltafen.raltaFen.Models.EventMaterial;
import ph.raltafen.raltaFen.Models.Interfaces.PermissionResultInterface;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

/**
 * Shows one event material PDF. The menu can save it under Downloads/raltaFen or open its URL in
 * another app.
 */
public class EventPDFFragment extends BasePageFragment implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener {
    /**
     * Parsed in initialize; its file URL drives both the viewer and the download, and its id names
     * the saved file.
     */
    protected EventMaterial material;
    RemotePDFViewPager remotePDFViewPager;
    /**
     * Created only in onSuccess, so it stays null when the fetch fails and onDestroy has to check
     * it.
     */
    PDFPagerAdapter adapter;
    LinearLayout pdfViewer;

    /**
     * Created in the permission callback just before the download task starts; showpDialog and
     * hideDialog assume it is already set.
     */
    ProgressDialog pDialog;

    @Override
    public void initialize() {
        setHasOptionsMenu(true);

        super.initialize();

        // Arguments must be present and hold the material JSON, or this throws;
        // EventProgramFragment supplies them when a material row is tapped.
        material = EventMaterial.initWithJson(getArguments().getString(getString(R.string.KEY_EVENT_MATERIAL)));
        pdfViewer = (LinearLayout)rootView.findViewById(R.id.pdfViewer);
        // Passing this as listener routes the fetch result to onSuccess and onFailure. The pager
        // is added at once and re-added once its pages exist.
        remotePDFViewPager =
                new RemotePDFViewPager(getContext(), material.file, this);

        pdfViewer.addView(remotePDFViewPager,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.event_material_options, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_download:
                PermissionManager.requestPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE",  new PermissionResultInterface() {
                    @Override
                    public void onPermissionResult(String permission, boolean result) {
                        if(result){
                            // The dialog must be assigned before execute, because onPreExecute
                            // shows it. It is not cancelable, so it stays up until onPostExecute
                            // dismisses it.
                            pDialog = new ProgressDialog(getContext());
                            // Progress dialog shown while the file downloads
                            pDialog.setMessage("Please wait...");
                            pDialog.setCancelable(false);
                            // A material with id 42 is saved as material_42.pdf.
                            new DownloadFile().execute(material.file, "material_" + material.id + ".pdf");
                        }
                    }
                });
                break;
            case R.id.action_print:
                // setDataAndType sets the same URI together with the PDF MIME type so that a
                // PDF-capable app is chosen. That app opens the remote URL, not a local copy.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.material.file));
                intent.setDataAndType(Uri.parse(this.material.file), "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSuccess(String url, String destinationPath) {
        // The adapter is built from the file name taken from the URL, which is how the library
        // finds the copy it just fetched. The container is cleared and the pager added again so
        // the pages display.
        adapter = new PDFPagerAdapter(getContext(), FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        pdfViewer.removeAllViews();
        pdfViewer.addView(remotePDFViewPager,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        UIManager.hideProgress();
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        UIManager.hideProgress();
        UIManager.showMessage("The PDF could not be loaded. Please try again later.", "Error");
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any progress still showing when the screen goes away, and releases the adapter's
        // PDF resources if a fetch ever succeeded.
        UIManager.hideProgress();
        if(adapter != null){
            adapter.close();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.event_pdf_fragment;
    }

    /**
     * Builds the same external-viewer intent as the print menu action.
     */
    public void download(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.material.file));
        intent.setDataAndType(Uri.parse(this.material.file), "application/pdf");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Takes two arguments, the file URL and the target file name. saved is written only in the
     * background step and read in onPostExecute on the main thread.
     */
    public class DownloadFile extends AsyncTask<String, Void, Void> {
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
            String extStorageDirectory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString();
            File folder = new File(extStorageDirectory, "raltaFen");
            // The result of mkdir is ignored, so an existing folder is fine. A folder that cannot
            // be made shows up later as a failed download.
            folder.mkdir();

            File pdfFile = new File(folder, fileName);

            try{
                // A failure to create the file is only logged; the download still runs and decides
                // the outcome.
                pdfFile.createNewFile();
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                Utilities.downloadFile(fileUrl, pdfFile);
                // Success means the file holds at least one byte; any exception from the download
                // leaves saved false.
                saved = pdfFile.length() > 0;
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideDialog();

            if (saved) {
                UIManager.showMessage("PDf was downloaded successfully. You can now look it up on your Downloads folder", getString(R.string.TITLE_SUCCESS));
            } else {
                UIManager.showMessage("The PDF could not be downloaded. Please try again later.", "Error");
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request 1092 navigates back after a 500 ms delay.
        if (resultCode == Activity.RESULT_OK && requestCode == 1092) {
            Utilities.setTimeout(() -> Navigation.findNavController(rootView).navigateUp()
            , 500);
        }
    }
}
