/*
 * Binds one User list item to a dashboard card: avatar, name, chapter, roll numbers and bar year,
 * using "Unknown" fallbacks for missing text. It attaches three click targets: the profile screen,
 * the valid-ID form and a registration page flow. The verification card's look follows
 * valid_identification_status (0 none, 1 validated, 2 submitted, 3 invalid, 4 expired), and the
 * registration card is shown only when user_registration_status is 3 or 4. Each bind recomputes
 * every listener and state from the bound user.
 */
package ph.raltafen.raltaFen.Fragments.Home.Dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

import ph.raltafen.raltaFen.Components.CardVerification;
import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.Controllers.Services.ValidIDFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;

public class UserViewHolder extends ListItemViewHolder {
    protected Avatar avatar;
    protected TextView username;
    protected TextView chapter;
    protected TextView rollNumber;
    protected TextView lifetimeMember;
    protected TextView admittedBar;
    protected LinearLayout btnProfile;
    protected LinearLayout lifetimeMemberContainer;

    /**
     * Configured per bind from valid_identification_status; hidden only when the status is 1.
     */
    protected CardVerification verification;
    /**
     * Shown only when user_registration_status parses to 3 or 4. A null status hides it,
     * and a non-numeric status throws NumberFormatException.
     */
    protected CardVerification vUserRegistration;

    /**
     * Inflates with attachToRoot false, leaving the list to attach the returned view to its
     * parent.
     */
    public static View getLayout(Context context, ViewGroup parent) {
        return LayoutInflater
            .from(context)
            .inflate(
                R.layout.user_view_holder,
                parent,
                false
            );
    }

    public UserViewHolder(View view) {
        super(view);

        // Set components.
        this.avatar             = view.findViewById(R.id.avatar);
        this.username           = view.findViewById(R.id.username);
        this.chapter            = view.findViewById(R.id.chapter);
        this.rollNumber         = view.findViewById(R.id.rollNumber);
        this.lifetimeMember     = view.findViewById(R.id.lifetimeMember);
        this.lifetimeMemberContainer = view.findViewById(R.id.lifetimeMemberContainer);
        this.admittedBar        = view.findViewById(R.id.admittedBar);
        this.btnProfile         = view.findViewById(R.id.btnProfile);
        this.verification       = view.findViewById(R.id.verification);
        this.vUserRegistration  = view.findViewById(R.id.userRegistration);

    }

    @Override
    public void onBind(ListItem listItem, final int i) {
        // The list item must carry a User under the KEY_USER attribute; the cast and the field
        // reads that follow assume it is present.
        User user = (User) listItem.getAttr(this.getString(R.string.KEY_USER));

        this.avatar.setUser(user);
        this.username.setText(user.getFullname());
        // Example: chapter "Manila" shows "Manila Chapter"; a null or empty chapter shows "Unknown
        // Chapter".
        this.chapter.setText(user.chapter != null && !user.chapter.isEmpty() ? user.chapter + " Chapter" : "Unknown Chapter");
        this.rollNumber.setText(user.roll_number != null && !user.roll_number.isEmpty() ? user.roll_number : "Unknown");
        this.lifetimeMember.setText(user.lifetime_roll_number != null && !user.lifetime_roll_number.isEmpty() ? user.lifetime_roll_number : "Unknown");
        // Uses the same test as the line above, so the "Unknown" fallback for the lifetime roll
        // number is never visible because its container is hidden.
        this.lifetimeMemberContainer.setVisibility(user.lifetime_roll_number != null && !user.lifetime_roll_number.isEmpty() ? View.VISIBLE : View.GONE);
        this.admittedBar.setText(user.year_admitted_bar != null && !user.year_admitted_bar.isEmpty() ? user.year_admitted_bar : "Unknown");

        // Open profile.
        HashMap<String, Serializable> arguments = new HashMap<>();
        // Built once per bind and captured by the profile click listener, so it always opens the
        // user bound at that time.
        arguments.put(
            this.getString(R.string.KEY_ID),
            user.getId()
        );
        arguments.put(
            this.getString(R.string.KEY_SHOW_PHOTO),
            true
        );
        arguments.put(
            this.getString(R.string.KEY_SHOW_LINKS),
            true
        );
        arguments.put(
            this.getString(R.string.KEY_SHOW_ALL),
            true
        );

        // Navigates in-place to the profile destination with photo, links and all sections
        // enabled.
        this.btnProfile.setOnClickListener(
            view ->
                NavigationManager.navigateFragment(
                    view,
                    R.id.profileFragment,
                    arguments
                )
        );

        // Open verification form.
        this.verification.setOnClickListener(view -> {
            // Launches the valid-ID form with no arguments under request code 1100.
            NavigationManager.presentActivity(
                ValidIDFormActivity.class,
                new HashMap<String, Serializable>(),
                1100
            );
        });
        
        // Open registration form.
        this.vUserRegistration.setOnClickListener(view -> {
            // Built fresh on each click, and names a navigation graph plus start destination for
            // the generic page controller to host.
            HashMap<String, Serializable> arguments1 = new HashMap<>();
            arguments1.put("navigation_id", R.navigation.nav_lrc);
            arguments1.put("destination_id", R.id.lrcFragment);
            // Selects the slide transition used when this pushed page is popped.
            arguments1.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);

            // Reuses request code 1100, the same code as the verification form above.
            NavigationManager.pushActivity(
                PageFragmentController.class,
                arguments1,
                1100
            );
        });

        // Check valid id status.
        switch (user.valid_identification_status) {
            // None.
            case 0 : {
                // No ID on file: the card is highlighted with the required icon and generic "none"
                // texts.
                this.verification.setHighlight(true);
                this.verification.setTitle(this.getString(R.string.valid_identification_status_none_title));
                this.verification.setMessage(this.getString(R.string.valid_identification_status_none_description));
                this.verification.setIcon(R.drawable.id_required);
                this.verification.setVisibility(View.VISIBLE);

                break;
            }
            // Validated.
            case 1 : {
                // A validated ID needs no action, so the card is hidden.
                this.verification.setVisibility(View.GONE);

                break;
            }
            // Submitted.
            case 2 : {
                // Submitted and awaiting review: shown without highlight and with the ID icon
                // instead of the required icon.
                this.verification.setHighlight(false);
                this.verification.setTitle(this.getString(R.string.valid_identification_status_submitted_title));
                this.verification.setMessage(this.getString(R.string.valid_identification_status_submitted_description));
                this.verification.setIcon(R.drawable.ibp_id);
                this.verification.setVisibility(View.VISIBLE);

                break;
            }
            // Invalid.
            case 3 : {
                this.verification.setHighlight(true);
                this.verification.setTitle(this.getString(R.string.valid_identification_status_invalid_title));
                // Unlike the other cases, the message comes from the user's stored rejection
                // reason, not a string resource.
                this.verification.setMessage(user.valid_identification_reason_rejection);
                this.verification.setIcon(R.drawable.id_required);
                this.verification.setVisibility(View.VISIBLE);

                break;
            }
            // Expired.
            case 4 : {
                // Expired: highlighted with the required icon, like the none and invalid cases;
                // status values outside 0 to 4 match no case and leave the card as it was.
                this.verification.setHighlight(true);
                this.verification.setTitle(this.getString(R.string.valid_identification_status_expired_title));
                this.verification.setMessage(this.getString(R.string.valid_identification_status_expired_description));
                this.verification.setIcon(R.drawable.id_required);
                this.verification.setVisibility(View.VISIBLE);

                break;
            }
        }

        // Check registration status.
        if(user.user_registration_status != null)
            this.vUserRegistration.setVisibility(
                Arrays.asList(3, 4).contains(
                    Integer.parseInt(user.user_registration_status)
                )
                ? View.VISIBLE
                : View.GONE
            );
        else
            this.vUserRegistration.setVisibility(View.GONE);


    }

}
