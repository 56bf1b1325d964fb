/*
 * Shows contact buttons on the registration error screen. initialize takes phone entries from the
 * "phones" argument or fills in three built-in entries. onLoadData turns each entry into a
 * full-width button that starts a Viber chat or a phone call. setLoading swaps the loader for the
 * button container, so both views must already be found in initialize before it runs.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.R;

public class RegistrationErrorFragment extends BasePageFragment {
    protected LinearLayout vLoader;
    protected LinearLayout vPhones;

    /**
     * The entries live in this holder's item list. The empty default is replaced by the argument
     * or filled with the built-in entries.
     */
    protected Phone resource = new Phone();

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        vLoader.setVisibility(loading ? View.VISIBLE : View.GONE);
        vPhones.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initialize() {
        Bundle bundle = getArguments();
        super.initialize();

        vLoader = rootView.findViewById(R.id.loader);
        applyBack();

        vPhones = rootView.findViewById(R.id.phones);

        // An argument replaces the built-in list completely instead of being merged with it.
        if(bundle != null && bundle.containsKey("phones")) {
            resource = (Phone) bundle.get("phones");
        } else {
            List<Phone> items = new ArrayList<>();

            Phone phone = new Phone();
            phone.setId("1");
            phone.text = "Start Viber Chat 09000000000";
            phone.type = "viber";
            phone.number = "09000000000";
            items.add(phone);

            phone = new Phone();
            phone.setId("2");
            phone.text = "02 8000 0001";
            phone.type = "phone";
            phone.number = "0280000001";
            items.add(phone);

            phone = new Phone();
            phone.setId("3");
            phone.text = "02 8000 0002";
            phone.type = "phone";
            phone.number = "0280000002";
            items.add(phone);

            resource.setItems(items);
        }
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        // Clearing first keeps repeated loads from stacking duplicate buttons.
        vPhones.removeAllViews();

        for(int i = 0; i < resource.getItems().size(); i++) {
            // This local shadows the field, and each click listener captures its own entry from
            // this iteration.
            Phone resource = this.resource.getItems().get(i);

            int tintColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
            Drawable drawable;

            // Only type "viber" gets the Viber icon, colour and chat action. Any other type,
            // including null, gets the phone icon, the primary colour and a direct call.
            if(resource.type != null && resource.type.equals("viber")) {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.viber);
                tintColor = ContextCompat.getColor(getContext(), R.color.colorViber);
            } else {
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.baseline_local_phone_24);
            }

            MaterialButton button = new MaterialButton(getContext());
            button.setText(resource.text);
            button.setIcon(drawable);
            button.setAllCaps(false);
            button.setBackgroundTintList(ColorStateList.valueOf(tintColor));
            button.setOnClickListener(view -> {
                if(resource.type != null && resource.type.equals("viber")) {
                    ShareManager.callViberNumber(getContext(), resource.number);
                } else {
                    ShareManager.makePhoneCall(getActivity(), resource.number);
                }
            });

            // Each button fills the container's width and wraps its content in height.
            vPhones.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.registration_error_fragment;
    }
}
