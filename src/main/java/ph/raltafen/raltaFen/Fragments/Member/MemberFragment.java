/*
 * Shows one member's profile through the profile screen. It reads the member id and display
 * options from its arguments, fetches that user over the network, then parses the JSON reply into
 * a User and renders it.
 */
package ph.raltafen.raltaFen.Fragments.Member;

import android.os.Bundle;

import com.pelvalin.core.Interfaces.ResultInterface;

import ph.raltafen.raltaFen.Fragments.Profile.ProfileFragment;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class MemberFragment extends ProfileFragment {
    @Override
    public void initialize() {
        // Fields are set before super.initialize() so the profile base starts with them. Without
        // arguments they keep their inherited values, and a missing id falls back to "0".
        Bundle bundle = this.getArguments();
        if ( bundle != null ){
            userId = bundle.getString(getString(R.string.KEY_ID), "0");
            chapterLinkable = true;
            photoVisible = bundle.getBoolean(getString(R.string.KEY_SHOW_PHOTO), false);
            position = bundle.getString(getString(R.string.KEY_POSITION), null);
            showLinks = false;
            showAll = false;
        }
        super.initialize();
    }

    @Override
    public void requestData(ResultInterface ri) {
        HttpClientApi.loadUser(userId, param -> {
            ri.onComplete(param, null);
        }, error -> {
            ri.onComplete(null, error);
        });
    }

    @Override
    public void onLoadData(Object response) {
        super.onLoadData(response);
        user = User.initWithJson((String) response);
        render();
    }
}
