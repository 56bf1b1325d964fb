/*
 * Shows the signed-in user's registration LRC document as a paged PDF and lets the user continue
 * to the LRC form. requestData fetches the registration for the session's user_registration_id,
 * and onLoadData parses that JSON and, when lrc_file is set, builds a RemotePDFViewPager with this
 * fragment as its download listener. onSuccess then attaches a fresh PDFPagerAdapter and re-adds
 * the pager, while onFailure shows the error; both re-enable the confirm button and refresh the
 * page counter. The adapter field is shared by onSuccess and onDestroy, which each close it.
 */
package ph.raltafen.raltaFen.Fragments.Home.Dashboard.LRC;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Auth.registration.UserRegistration;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class LRCFragment extends BasePageFragment implements DownloadFile.Listener {
    MaterialButton vConfirm;
    RemotePDFViewPager remotePDFViewPager;
    PDFPagerAdapter adapter;
    LinearLayout vPDFContainer;
    TextView vPager;
    /**
     * Parsed from the response in onLoadData; its lrc_file decides whether a PDF is loaded at all.
     */
    UserRegistration registration;

    @Override
    public void setLoading(boolean loading) {
        // The base class state is updated first, then the app-wide progress indicator is shown or
        // hidden to match.
        super.setLoading(loading);
        if (loading) {
            UIManager.showProgress();
        } else UIManager.hideProgress();
    }

    @Override
    public void requestData(ResultInterface ri) {
        // The registration id comes from the current session, so an auth session must exist before
        // data is requested; the empty map sends no extra parameters.
        HttpClientApi.getRegistrationByID(
                SessionManager.auth().user_registration_id,
                new HashMap<>(),
                ri
        );
    }

    @Override
    public void initialize() {
        super.initialize();
        vPDFContainer = rootView.findViewById(R.id.viewer);
        vPager = rootView.findViewById(R.id.pager);
        vConfirm = rootView.findViewById(R.id.confirm);
        // Confirm opens the LRC form with an empty argument map; nothing from the loaded
        // registration is passed along.
        vConfirm.setOnClickListener((v) -> {
            HashMap<String, Serializable> args = new HashMap<>();
            NavigationManager.navigateFragment(v, R.id.lrcFormFragment, args);
        });
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        if (data != null) {
            // The raw response is assumed to be a JSON string; a null response skips all loading
            // and leaves the counter untouched.
            registration = UserRegistration.initWithJson((String) data);
            if (registration.lrc_file != null) {
                try {
                    // Touch handling of the PDF pager can throw on multi-touch; swallow it instead of crashing
                    this.remotePDFViewPager = new RemotePDFViewPager(getContext(), registration.lrc_file, this) {
                        @Override
                        public boolean onTouchEvent(MotionEvent event) {
                            try {
                                return super.onTouchEvent(event);
                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace();
                            }
                            return false;
                        }

                        @Override
                        public boolean onInterceptTouchEvent(MotionEvent event) {
                            try {
                                return super.onInterceptTouchEvent(event);
                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace();
                            }
                            return false;
                        }
                    };
                    // Only page selection matters here: each swipe to a new page rewrites the
                    // counter text.
                    this.remotePDFViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int i, float v, int i1) {

                        }

                        @Override
                        public void onPageSelected(int i) {
                            renderPager();

                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });
                    // The pager is added right away so it is in the layout while the download
                    // runs; onSuccess adds it again.
                    vPDFContainer.addView(remotePDFViewPager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } catch (Exception ex) {
                }
            } else onFailure(new Exception("No LRC File."));

        }
    }

    /**
     * Hides the counter when there is no pager yet or no adapter, which is the case after a
     * failure before any download succeeded.
     */
    public void renderPager() {
        vPager.setVisibility(View.VISIBLE);
        if (this.remotePDFViewPager != null) {
            if (remotePDFViewPager.getAdapter() != null) {
                // getCurrentItem is zero-based, so the first of five pages reads "1 out of 5".
                int currentPage = remotePDFViewPager.getCurrentItem() + 1;
                int total = remotePDFViewPager.getAdapter().getCount();
                vPager.setText(currentPage + " out of " + total);
            } else vPager.setVisibility(View.GONE);

        } else vPager.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lrc_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the PDF adapter when the fragment is destroyed and nulls it so a later close is
        // not repeated.
        if (adapter != null) {
            adapter.close();
            adapter = null;
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // Any adapter from an earlier download is closed before a new one replaces it, so only one
        // stays open.
        if (adapter != null) adapter.close();
        // The adapter opens the file by the name taken from the URL; destinationPath is not used.
        adapter = new PDFPagerAdapter(getContext(), FileUtil.extractFileNameFromURL(url));
        remotePDFViewPager.setAdapter(adapter);
        // The pager is already a child of the container from onLoadData, and Android throws if a
        // view with a parent is added again, so the container is emptied first.
        vPDFContainer.removeAllViews();
        vPDFContainer.addView(remotePDFViewPager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        UIManager.hideProgress();
        vConfirm.setEnabled(true);
        renderPager();
    }

    @Override
    public void onFailure(Exception e) {
        UIManager.showError(e);
        vConfirm.setEnabled(true);
        renderPager();
    }

    /**
     * Download progress is ignored; the shared progress indicator stays up until onSuccess hides
     * it.
     */
    @Override
    public void onProgressUpdate(int i, int i1) {

    }
}
