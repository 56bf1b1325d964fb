/*
 * Shows one banner image as a pager page and handles taps on it. The register button from the
 * shared layout is always hidden. Only a banner whose code is "pro-bono-portal" reacts to a tap:
 * it navigates to the IBP fragment from the dashboard view given by the dialog and passes the
 * banner under "banner".
 */
package ph.raltafen.raltaFen.Fragments.Home.Dashboard;

import android.view.View;
import android.widget.ImageView;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class BannerFragment extends BasePageFragment {

    Banner banner;
    View parentView;

    public BannerFragment(){
    }

    public BannerFragment(Banner banner, View parentView){
        this.banner = banner;
        this.parentView = parentView;
    }

    @Override
    protected int getLayoutId(){
        return R.layout.banner_fragment;
    }

    @Override
    public void initialize() {
        super.initialize();
        ImageView imageView = rootView.findViewById(R.id.onboardImage);
        MaterialButton btnAction = rootView.findViewById(R.id.btnRegister);
        btnAction.setVisibility(View.GONE);
        // banner is null after the no-argument constructor; then no image is loaded and taps do
        // nothing.
        if(banner != null) {
            Utilities.loadImage(getContext(), imageView, banner.banner);
        }
        imageView.setOnClickListener(view1 -> {
            // Taps on banners with any other code have no effect.
            if(banner != null && banner.code.equals("pro-bono-portal")) {
                HashMap<String, Serializable> attr = new HashMap<>();
                attr.put("banner", banner);
                NavigationManager.navigateFragment(parentView, R.id.ibpFragment, attr);
            }
        });

    }

    public static BannerFragment newInstance(Banner banner, View parentView){
        // Both values go straight into fields through the constructor rather than into an
        // arguments Bundle.
        return new BannerFragment(banner, parentView);
    }

}
