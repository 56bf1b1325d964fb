/*
 * Shows a PDF from a URL in a swipeable pager and adds Download and Share to the options menu.
 * Title, filename and url come from the fragment arguments. onLoadData creates a
 * RemotePDFViewPager for the url with this fragment as its DownloadFile.Listener. The library then
 * calls onProgressUpdate, onSuccess or onFailure, which switch the loader and empty views and, on
 * success, attach a PDFPagerAdapter to the pager. Download and Share each ask for the
 * external-storage write permission and then queue their own DownloadManager request into the
 * public Download folder. When Utilities.whenDownloaded fires, the file is media-scanned, and then
 * Download shows a toast while Share opens a chooser.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Fragments.List.ListItem;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;

import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class PDFViewerFragment extends BasePageFragment implements DownloadFile.Listener {
    /**
     * url is the PDF that is viewed and downloaded. filename names the saved copy in the Download
     * folder.
     */
    public String url;
    public String title = null;
    public String filename;

    public ListItem model;

    LinearLayout vContainer;
    ViewGroup vLoader;
    ViewGroup vEmpty;

    PDFPagerAdapter adapter;
    RemotePDFViewPager vRemotePDFViewPager;
    ProgressDialog pDialog;

    @Override
    public void initialize() {
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        // The arguments are read before super.initialize(), so title, filename and url are already
        // set when the base setup runs.
        if (getArguments() != null) {
            Bundle params = getArguments();
            title = params.getString("title");
            filename = params.getString("filename");
            url = params.getString("url");
        }

        super.initialize();

        // Apply title from parent activty
        if (title != null && !title.isEmpty() && getActivity() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }

        // Containers
        vContainer = (LinearLayout) rootView.findViewById(R.id.container);
        // rootView is used only after super.initialize().
        vLoader = (ViewGroup) rootView.findViewById(R.id.loader);
        vEmpty = (ViewGroup) rootView.findViewById(R.id.empty);
    }

    @Override
    public void onLoadData(Object obj) {
        super.onLoadData(obj);

        // With no url, no pager is created, and the loader and empty views keep the state the
        // layout gives them.
        if(this.url != null && !this.url.isEmpty()) {
            try {
                // The subclass catches IllegalArgumentException thrown while handling touches,
                // logs it and reports the event as not handled, instead of letting it crash the
                // app.
                vRemotePDFViewPager = new RemotePDFViewPager(getContext(), this.url, this) {
                    @Override
                    public boolean onTouchEvent(MotionEvent ev) {
                        try {
                            return super.onTouchEvent(ev);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
                        try {
                            return super.onInterceptTouchEvent(ev);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                };

                // The pager is added straight away. onSuccess removes it and adds it again once
                // the file is ready.
                vContainer.addView(vRemotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                // If creating the pager throws, the empty view is shown and the loader is hidden.
                vEmpty.setVisibility(View.VISIBLE);
                vLoader.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ids 0 and 1 are the ids that onOptionsItemSelected switches on.
        menu.add(0, 0, 0, "Download");
        menu.add(0, 1, 1, "Share");

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super.onOptionsItemSelected is still called afterwards for every item, including these
        // two.
        switch (item.getItemId()) {
        case 0:
            this.download();
            break;
        case 1:
            this.share();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        vEmpty.setVisibility(View.GONE);
        vLoader.setVisibility(View.GONE);

        // The adapter opens the downloaded copy by the file name the library takes from the URL.
        // destinationPath is not used.
        adapter = new PDFPagerAdapter(getContext(), FileUtil.extractFileNameFromURL(url));
        vRemotePDFViewPager.setAdapter(adapter);

        // All views are cleared before the pager is added, so the container holds exactly one copy
        // of it.
        vContainer.removeAllViews();
        vContainer.addView(vRemotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        UIManager.hideProgress();
    }

    @Override
    public void onFailure(Exception e) {
        vLoader.setVisibility(View.GONE);
        vEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        // The loader is shown on every progress update. Only onSuccess or onFailure hides it.
        vLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter exists only after onSuccess has run, hence the null check.
        if (adapter != null) {
            adapter.close();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pdf_viewer_fragment;
    }

    public void download() {
        // The body runs only when g reports that the permission was granted.
        PermissionManager.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, (p, g) -> {
            if (g) {
                try {
                    // The Download folder is created if it is missing. The file inside it is named
                    // from filename with each "/" turned into "-" and ".pdf" added, so "ticket/1"
                    // is saved as "ticket-1.pdf" rather than inside a subfolder.
                    File folder = new File(Environment.getExternalStorageDirectory(), "Download");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    // Destination file in the Download folder
                    File destinationFile = new File(folder.getAbsolutePath() + File.separator + this.filename.replaceAll("/", "-") + ".pdf");

                    DownloadManager downloadManager = (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.url));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setDestinationUri(Uri.fromFile(destinationFile));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // When the download service is unavailable, the id is -1 and nothing is
                    // queued.
                    long downloadId = downloadManager != null ? downloadManager.enqueue(request) : -1;

                    Toast.makeText(getContext(), "Started downloading", Toast.LENGTH_SHORT).show();

                    // Ask the media scanner to index the file once its download has finished
                    Activity activity = getActivity();
                    // The activity captured above is used in each callback. The toast is posted
                    // through runOnUiThread because the scan completion callback need not run on
                    // the main thread.
                    Utilities.whenDownloaded(activity, downloadManager, downloadId, () ->
                    MediaScannerConnection.scanFile(activity, new String[] {destinationFile.toString()}, null, (path, uri) -> activity.runOnUiThread(() -> Toast.makeText(activity, "Downloaded " + filename, Toast.LENGTH_SHORT).show())));
                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), e.toString());
                }
            }
        });
    }

    /**
     * Downloads the file again into the same Download path, with no start toast, and once the scan
     * is done offers it to other apps.
     */
    public void share() {
        PermissionManager.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, (p, g) -> {
            if (g) {
                try {
                    File folder = new File(Environment.getExternalStorageDirectory(), "Download");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    // Destination file in the Download folder
                    File destinationFile = new File(folder.getAbsolutePath() + File.separator + this.filename.replaceAll("/", "-") + ".pdf");

                    DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.url));
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setDestinationUri(Uri.fromFile(destinationFile));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    long downloadId = downloadManager != null ? downloadManager.enqueue(request) : -1;

                    // Once the download has finished, ask the media scanner to index the file, then share it
                    Utilities.whenDownloaded(getContext(), downloadManager, downloadId, () ->
                    MediaScannerConnection.scanFile(getActivity(), new String[] {destinationFile.toString()}, null, (path, uri) -> {
                        try {
                            File file = new File(path);

                            // Check Android version and use appropriate API
                            Uri photoURI;
                            // From API 24 on, the file is shared through a FileProvider content
                            // URI with the app's authority. Older versions use a plain file URI.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                photoURI = FileProvider.getUriForFile(getContext(), "ph.raltafen.raltaFen.file_provider", file);
                            }
                            else {
                                photoURI = Uri.fromFile(file);
                            }

                            // Offer the file to other apps
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            // Gives the receiving app permission to read the shared URI.
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The wildcard type lets any app that accepts a stream appear in the
                            // chooser.
                            sendIntent.setType("*/*");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                            startActivity(Intent.createChooser(sendIntent, "Share using"));
                        } catch (Exception e) {
                            Log.e("TicketFragment", "" + e.getMessage());
                        }
                    }));
                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), e.toString());
                }
            }
        });
    }
}
