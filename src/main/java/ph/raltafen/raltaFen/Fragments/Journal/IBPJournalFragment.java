/*
 * Shows one journal issue, passed in the "data" argument, as a paged PDF and lets the member save
 * or share that PDF. onLoadData titles the action bar and builds a RemotePDFViewPager with this
 * fragment as its download listener. onSuccess then opens the downloaded file in a PDFPagerAdapter
 * and re-adds the pager. The download and print menu actions each ask for storage permission and
 * queue the same file with DownloadManager into the external Download folder. After the file is
 * scanned, download shows a toast and print opens a share chooser; onDestroy hides progress and
 * closes the adapter.
 */
package ph.raltafen.raltaFen.Fragments.Journal;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvalin.core.Fragments.BasePageFragment;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;
import java.util.Date;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class IBPJournalFragment extends BasePageFragment
        implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener {

    protected IBPJournal journal;

    ProgressDialog pDialog;
    LinearLayout pdfViewer;
    /**
     * Created in onLoadData and given its adapter in onSuccess.
     */
    RemotePDFViewPager remotePDFViewPager;
    /**
     * Set only in onSuccess, so it is null until a download finishes; onDestroy closes it when
     * present.
     */
    PDFPagerAdapter adapter;

    ViewGroup vLoader;

    @Override
    public void initialize() {

    	super.initialize();
        pdfViewer = rootView.findViewById(R.id.containers);
        vLoader = rootView.findViewById(R.id.loader);

        Bundle bundle = getArguments();
        if(bundle != null) {
            journal = (IBPJournal)bundle.get("data");
        }

    }

    @Override
    public void onLoadData(Object obj) {

        // With no file URL the pager is never built, but the loader is still hidden below.
        if(journal.file != null) {


            if(getActivity() != null) {
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    // Titles the bar with quarter and year: quarter "Q2" and year "2019" give "Q2
                    // 2019".
                    actionBar.setTitle(journal.quarter + " " +  journal.year);
                }
            }

            // Passing this as the listener routes download results to onSuccess, onFailure and
            // onProgressUpdate here.
            try {
                // Swallow touch errors thrown by the pager while pages are still loading
                remotePDFViewPager =
                        new RemotePDFViewPager(getContext(), this.journal.file, this) {
                            @Override
                            public boolean onTouchEvent(MotionEvent ev) {
                                try {
                                    return super.onTouchEvent(ev);
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                }
                                return false;
                            }

                            @Override
                            public boolean onInterceptTouchEvent(MotionEvent ev) {
                                try {
                                    return super.onInterceptTouchEvent(ev);
                                } catch (IllegalArgumentException ex) {
                                    ex.printStackTrace();
                                }
                                return false;
                            }
                        };

                // The pager is added before its PDF is ready, and onSuccess swaps it back in once
                // an adapter exists. Any failure while building it is ignored, and the loader
                // still hides.
                pdfViewer.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch(Exception ex){
            }
        }

        setLoading(false);
    }


    @Override
    public void setLoading(boolean state) {
        super.setLoading(state);

        // Guarded because vLoader is only set in initialize.
        if(vLoader != null)
            vLoader.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.certificate_fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.share_options, menu);
        // Only the transfer action of the shared menu is hidden here.
        menu.findItem(R.id.action_transfer).setVisible(false);
        super.onCreateOptionsMenu(menu, menuInflater);
    }



    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch(item.getItemId()) {
            case R.id.action_download:
                // Permission is asked each time. The download starts only in the callback when
                // permission is granted, and a refusal does nothing.
                PermissionManager.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,(permission,granted)->{
                    if(granted) {
                        try {
                            File direct = new File(Environment.getExternalStorageDirectory(), "Download");

                            if (!direct.exists()) {
                                direct.mkdirs();
                            }

                            // The name joins the roll number and the current time: roll 12345 at
                            // formatted time T gives "IBP Journal -  12345_T.pdf", with two spaces
                            // after the dash.
                            String fileNumber = SessionManager.auth().roll_number +
                                    "_" +
                                    Utilities.dateToString(new Date(), Constants.FILE_DATE_FORMAT);

                            File file = new File(direct.getAbsolutePath() + File.separator + "IBP Journal -  " + fileNumber + ".pdf");

                            DownloadManager mManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse(this.journal.file));
                            // Both Wi-Fi and mobile data are allowed, and the system notification
                            // stays after completion.
                            mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            mRequest.setDestinationUri(Uri.fromFile(file));
                            mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                            // Without a DownloadManager, nothing is queued and downloadId is -1.
                            long downloadId = mManager != null ? mManager.enqueue(mRequest) : -1;

                            Toast.makeText(getContext(), "Started downloading", Toast.LENGTH_SHORT).show();

                            // The scan is requested when the download completes.
                            Activity activity = getActivity();
                            // activity is captured now so the later callbacks use this same
                            // activity. The toast is posted with runOnUiThread because the scan
                            // callback may arrive on another thread.
                            Utilities.whenDownloaded(activity, mManager, downloadId, () ->
                            MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null,
                                    (path, uri) -> activity.runOnUiThread(() -> Toast.makeText(activity, "Downloaded " + "IBP Journal - " , Toast.LENGTH_SHORT).show())));
                        } catch (Exception ex) {
                            // Any failure while preparing or queueing is only logged.
                            Log.e(getClass().getSimpleName(), ex.toString());
                        }
                    }
                });

                break;
            case R.id.action_print:
                share();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    public void download(){
    }

    public void share(){
        PermissionManager.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,(permission,granted)->{
            if(granted) {
                try {
                    File direct = new File(Environment.getExternalStorageDirectory(), "Download");

                    if (!direct.exists()) {
                        direct.mkdirs();
                    }

                    String fileNumber = SessionManager.auth().roll_number +
                            "_" +
                            Utilities.dateToString(new Date(), Constants.FILE_DATE_FORMAT);

                    // Builds the same name as the download action: "IBP Journal - " plus a space,
                    // then the roll number and the time.
                    File file = new File(direct.getAbsolutePath()+File.separator+"IBP Journal - " + " " + fileNumber + ".pdf");

                    DownloadManager mManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request mRequest = new DownloadManager.Request(Uri.parse(this.journal.file));
                    mRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    mRequest.setDestinationUri(Uri.fromFile(file));
                    mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    // The share chooser opens only after the download finishes and the media scan
                    // returns a content uri. That uri becomes EXTRA_STREAM with type
                    // application/pdf.
                    long downloadId = mManager != null ? mManager.enqueue(mRequest) : -1;

                    // The file is scanned and offered once its download has finished.
                    Utilities.whenDownloaded(getContext(), mManager, downloadId, () ->
                    MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null,
                            (path, uri) -> {
                                // A failure to start the chooser is ignored.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("application/pdf");
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(intent, "choose one"));
                                } catch (Exception ex){}

                            }));
                } catch(Exception ex){
                    Log.e(getClass().getSimpleName(),ex.toString());
                }
            }
        });
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // The download is not cancelled when the screen closes; a screen left by then shows nothing.
        if (getContext() == null) return;

        // The adapter opens the downloaded file by the name taken from the URL's last path
        // segment, for example report.pdf for a URL ending in /report.pdf.
        adapter = new PDFPagerAdapter(getContext(), FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);

        // The pager added in onLoadData is removed and added again, now with its adapter.
        pdfViewer.removeAllViews();
        pdfViewer.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        UIManager.hideProgress();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides any progress still shown, then releases the PDF adapter if onSuccess created one.
        UIManager.hideProgress();

        if (adapter != null)
            adapter.close();
    }


    /* Show Progress Dialog */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /* Hide Progress Dialog */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Saves a URL into the public Downloads folder. The first argument is the file URL and the
     * second the file name; the file is created empty, then filled by Utilities.downloadFile.
     */
    public class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showpDialog();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            File extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File folder = new File(extStorageDirectory, fileName);
            try{
                // A failure to create the file is logged, and the download is still attempted.
                folder.createNewFile();
            }catch (Exception e){
                e.printStackTrace();
                Log.e(getClass().getSimpleName(), "" + e.getMessage());
            }
            Utilities.downloadFile(fileUrl, folder);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closes the dialog and shows the success message once the background step returns.
            hideDialog();
            UIManager.showMessage("PDf was downloaded successfully. You can now look it up on your Downloads folder", getString(R.string.TITLE_SUCCESS));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1092 closes the screen, after a 500 ms delay.
        if (resultCode == Activity.RESULT_OK && requestCode == 1092) {
            // Close this screen when done.
            Utilities.setTimeout(new Runnable() {
                @Override
                public void run() {

                    NavigationManager.popActivity();
                }
            }, 500);
        }
    }


}
