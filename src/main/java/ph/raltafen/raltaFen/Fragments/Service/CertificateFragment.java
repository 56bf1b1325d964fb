/*
 * Shows one certificate PDF in a pager and lets the user download or share it. initialize reads
 * the action bar title and the UserCertificate from the fragment arguments, and onLoadData,
 * download and share all depend on that certificate. onLoadData builds a RemotePDFViewPager with
 * this fragment as its DownloadFile.Listener, and onSuccess then attaches a PDFPagerAdapter, which
 * onDestroy closes. Both menu actions first request storage permission. Each then enqueues a
 * DownloadManager request into the Download folder and waits through Utilities.whenDownloaded
 * before running the media scanner. After the scan, download shows a toast and share opens a send
 * chooser.
 */
package ph.raltafen.raltaFen.Fragments.Service;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pelvalin.core.Fragments.BasePageFragment;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;
import java.util.Date;
import java.util.Objects;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

/**
 *  CertificateFragment used to display pdf
 */
public class CertificateFragment extends BasePageFragment implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener {

    /**
     * Created in onLoadData and reused in onSuccess, so onSuccess only works after onLoadData has
     * built it.
     */
    RemotePDFViewPager remotePDFViewPager;
    /**
     * Set only in onSuccess and closed in onDestroy when present.
     */
    PDFPagerAdapter adapter;
    LinearLayout pdfViewer;
    /**
     * Taken from the "user_certificate" argument. onLoadData and both menu actions read its url
     * and type.
     */
    protected UserCertificate userCertificate;
    ViewGroup vLoader;
    public UserCertificate model;
    ProgressDialog pDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.certificate_fragment;
    }

    public void initialize() {

        // The title stays null when the fragment has no arguments, and the action bar is then left
        // unchanged.
        String title = null;

        if(getArguments() != null) {
            title = getArguments().getString("title");
        }

        super.initialize();

        // Only a non-empty title replaces the action bar title. requireNonNull throws if the
        // activity has no support action bar.
        if(title != null && !title.isEmpty() && getActivity() != null) {
            // The cast assumes the host is an AppCompatActivity.
            ActionBar bar = ((AppCompatActivity)getActivity()).getSupportActionBar();



            Objects.requireNonNull(bar).setTitle(title);
        }

        pdfViewer = (LinearLayout)rootView.findViewById(R.id.containers);
        vLoader = (ViewGroup) rootView.findViewById((R.id.loader));


        // The certificate must be in the arguments, because onLoadData reads userCertificate.url
        // without a null check.
        Bundle data = getArguments();

        if(data != null) {
            userCertificate = (UserCertificate) data.get("user_certificate");
        }
    }

    /**
     * The data argument is not used. The PDF source is userCertificate.url alone, and when it is
     * null no pager is built.
     */
    public void onLoadData(Object data) {

        if(userCertificate.url != null) {

            try {
                // Passing this fragment as the listener routes the library's download result to
                // onSuccess, onFailure and onProgressUpdate below.
                remotePDFViewPager = new RemotePDFViewPager(getContext(), userCertificate.url, this) {
                    @Override
                    public boolean onTouchEvent(MotionEvent ev) {
                        // An IllegalArgumentException thrown by the pager's touch handling is
                        // printed and the event reported as unhandled, instead of crashing the
                        // view.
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

                // The pager is added right away and added again in onSuccess after the container
                // is cleared, so it appears once.
                pdfViewer.addView(remotePDFViewPager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } catch (Exception e){}
        }

        // The loader is hidden as soon as the pager exists, even while the PDF is still loading.
        setLoading(false);
    }

    /**
     * Extends the base loading state with the fragment's own loader view. vLoader is null until
     * initialize has found it, hence the check.
     */
    public void setLoading(boolean loading) {
        super.setLoading(loading);

        if(vLoader != null) {
            vLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.share_options, menu);

        // The share_options menu also contains a transfer action, which this screen hides.
        menu.findItem(R.id.action_transfer).setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Both handled actions still fall through to the superclass call below, as do all other
        // items.
        switch (item.getItemId()) {

            case R.id.action_print:

                share();

                break;

            case R.id.action_download:

                // The callback gets the grant result. When permission is denied, nothing is
                // downloaded and no message is shown.
                PermissionManager.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, (permission, isGranted) -> {

                    if (isGranted) {

                        try {

                            String title = UserRequest.getTitle(userCertificate.type);

                            File dir = new File(Environment.getExternalStorageDirectory(), "Download");

                            if(!dir.exists()){
                                dir.mkdirs();
                            }

                            // The suffix is the signed-in user's roll_number, an underscore, and
                            // the current time in FILE_DATE_FORMAT.
                            String timestamp = SessionManager.auth().roll_number+"_"+Utilities.dateToString(new Date(), Constants.FILE_DATE_FORMAT);

                            // Slashes in the title would act as path separators, so they become
                            // dashes; for example title "Cert/Grades" and roll number 123 give
                            // "Cert-Grades 123_<formatted date>.pdf".
                            File file = new File(dir.getAbsolutePath()+File.separator+title.replaceAll("/", "-")+ " "+timestamp+".pdf");

                            DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(userCertificate.url));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                            request.setDestinationUri(Uri.fromFile(file));

                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                            // -1 stands for "not enqueued" when the download service is
                            // unavailable, and it is still passed to whenDownloaded.
                            long downloadId = manager != null ? manager.enqueue(request) : -1;

                            Toast.makeText(getContext(), "Started downloading", Toast.LENGTH_SHORT).show();

                            // The file is scanned and reported once its download has finished.
                            Activity activity = getActivity();
                            // The activity is captured once so the later callbacks use the same
                            // reference. The scan callback may arrive off the main thread, so the
                            // toast is posted with runOnUiThread.
                            Utilities.whenDownloaded(activity, manager, downloadId, () ->
                            MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, (path, uri) -> {

                                activity.runOnUiThread(() -> Toast.makeText(activity, "Downloaded " + title, Toast.LENGTH_SHORT).show());
                            }));
                        } catch (Exception e) {
                            // Any failure is only logged, and the user gets no message.
                            Log.e(getClass().getSimpleName(), e.toString());
                        }
                    }
                });

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the certificate exactly as the download action does, but once the file is scanned
     * it offers the file through a send chooser instead of a toast.
     */
    public void share() {

        PermissionManager.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, (permission, isGranted) -> {

            if (isGranted) {

                try {

                    String title = UserRequest.getTitle(userCertificate.type);

                    File dir = new File(Environment.getExternalStorageDirectory(), "Download");

                    if(!dir.exists()){
                        dir.mkdirs();
                    }

                    String timestamp = SessionManager.auth().roll_number+"_"+Utilities.dateToString(new Date(), Constants.FILE_DATE_FORMAT);

                    File file = new File(dir.getAbsolutePath()+File.separator+title.replaceAll("/", "-")+ " "+timestamp+".pdf");

                    DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(userCertificate.url));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                    request.setDestinationUri(Uri.fromFile(file));

                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    long downloadId = manager != null ? manager.enqueue(request) : -1;

                    // The file is offered once its download has finished.
                    Utilities.whenDownloaded(getContext(), manager, downloadId, () ->
                    MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null, (path, uri) -> {

                        try {
                            File f = new File(path);

                            Uri u;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                u = FileProvider.getUriForFile(getContext(), "ph.raltafen.raltaFen.file_provider", f);
                            } else {

                                u = Uri.fromFile(f);
                            }

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // The read grant lets the receiving app open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The wildcard type lets any app that accepts a stream appear in the
                            // chooser.
                            intent.setType("*/*");

                            intent.putExtra(Intent.EXTRA_STREAM, u);

                            startActivity(Intent.createChooser(intent, "Share using"));
                        } catch (Exception ex) {

                            try {
                                // Appending "" turns a null exception message into the text "null"
                                // before logging.
                                Log.e("TicketFragment", ex.getMessage()+"");
                            } catch (Exception e) {}
                        }
                    }));
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), e.toString());
                }
            }
        });
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // The adapter is given the file name taken from the URL, not the destinationPath the
        // library reports.
        adapter = new PDFPagerAdapter(getContext(), FileUtil.extractFileNameFromURL(url));

        remotePDFViewPager.setAdapter(adapter);

        // Clearing the container first keeps the pager from being present twice after re-adding it
        // with its adapter set.
        pdfViewer.removeAllViews();
        pdfViewer.addView(remotePDFViewPager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Hides the shared progress indicator once the PDF is ready to show.
        UIManager.hideProgress();
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UIManager.hideProgress();

        // The adapter exists only if onSuccess ran, so it is closed only then.
        if (adapter != null) {
            adapter.close();
        }
    }

    public void download() {
    }

    /**
     * DownloadFile download the file from an url address
     */
    public class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            showpDialog();
        }

        @Override
        protected Void doInBackground(String... params) {

            String url = params[0];
            String filename = params[1];

            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File myFile = new File(downloads, filename);

            try {
                // If creating the empty file fails, the error is logged and Utilities.downloadFile
                // is still called with the same file.
                myFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(getClass().getSimpleName(), e.getMessage() + "");
            }

            Utilities.downloadFile(url, myFile);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            hideDialog();

            // This message is shown whenever the task finishes, because doInBackground returns no
            // result to check.
            UIManager.showMessage("PDf was downloaded successfully. You can now look it up on your Downloads folder", getString(R.string.TITLE_SUCCESS));
        }
    }

    /**
     * The isShowing checks make repeated show or hide calls harmless.
     */
    private void showpDialog() {
        if (!pDialog.isShowing()) pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1092 leads to closing the current activity,
        // through NavigationManager after a 500 ms delay.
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
