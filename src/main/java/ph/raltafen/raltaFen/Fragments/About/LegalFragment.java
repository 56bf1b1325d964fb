/*
 * Shows the bundled legal page. initialize looks up the web view in the base page's layout and
 * loads an HTML file from the app's assets.
 */
package ph.raltafen.raltaFen.Fragments.About;

import com.pelvalin.core.Fragments.BasePageFragment;

import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.ObservableWebView;

public class LegalFragment extends BasePageFragment {

  private ObservableWebView webView;

  @Override
  public void initialize() {
    super.initialize();
    webView = (ObservableWebView) rootView.findViewById(R.id.webView);
    // This loads a local asset file, so the page works without a network connection.
    webView.loadUrl("file:///android_asset/html/legal_v2.html");
  }

  @Override
  protected int getLayoutId() {
    return R.layout.legal_fragment;
  }
}
