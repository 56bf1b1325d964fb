/*
 * Shows a person's avatar block (photo or initials, name, roll number, chapter description and
 * position) inside the layout that the DisplayBase constructor inflates. Callers fill it through
 * setUser or setUserAsNavHeader. Both keep the User in a field and push each value through the
 * single-field setters. setChapterLink can then make the description row open the map screen for
 * that user's chapter. The text setters hand their value to UIManager.setViewVisibility rather
 * than setting text directly.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;

public class DisplayAvatar extends DisplayBase {
    public Avatar avatarPhoto;
    public TextView avatarName, avatarRollNumber, avatarDescription, avatarPosition;

    protected User user;

    public DisplayAvatar(Context context) {
        this(context, null);
    }

    public DisplayAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void inflateLayout() {
        // Runs from the DisplayBase constructor before initialize, so the child views already
        // exist when initialize looks them up.
        inflater.inflate(R.layout.display_avatar, this, true);
    }

    @Override
    public void initialize() {
        avatarName = findViewById(R.id.avatarName);
        avatarRollNumber = findViewById(R.id.avatarRollNumber);
        avatarDescription = findViewById(R.id.avatarDescription);
        avatarPhoto = findViewById(R.id.avatarPhoto);
        avatarPosition = findViewById(R.id.avatarPosition);
    }

    @Override
    public void initializeArgs() {
        super.initializeArgs();
    }

    /**
     * Only clears the photo; the text fields keep whatever was last set.
     */
    public void render() {
        setPhoto(null);

    }

    public void setInitials(String initials) {
        avatarPhoto.setInitials(initials);
    }
    public void setPhoto(String url) {
        avatarPhoto.setPhoto(url);
    }

    public void setName(String name) {
        UIManager.setViewVisibility(avatarName, name);
    }

    public void setRollNumber(String text) {
        // Null or empty text skips the prefix, so an absent roll number stays absent rather than
        // becoming the prefix alone; "123" becomes the FA_GAVEL resource string, a space and
        // "123".
        if(text != null && !text.isEmpty()) {
            text = getString(R.string.FA_GAVEL)+" "+text;
        }

        UIManager.setViewVisibility(avatarRollNumber, text);
    }

    public void setPosition(String position) {
        UIManager.setViewVisibility(avatarPosition, position);
    }

    public void setDescription(String description) {
        UIManager.setViewVisibility(avatarDescription, description);
    }

    public void setUserAsNavHeader(User user, String defaultName) {
        this.user = user;
        // With no user, only the name and photo are reset; the description, position and initials
        // keep their earlier values.
        if(this.user == null) {
            setName(defaultName);
            setPhoto( null);

        } else {
            setInitials(user.getInitials());
            // A null or empty display_name falls back to the first name.
            setName(user.display_name == null || user.display_name.isEmpty()? user.getFirstName(): user.display_name);
            setRollNumber(null);
            setPhoto(user.photo);
            setDescription(user.chapter);
            setPosition(user.position);
            // Drops any listener attached earlier by setChapterLink, so the description here is
            // not clickable.
            avatarDescription.setOnClickListener(null);
        }
    }

    public void setUser(User user, boolean showPhoto) {
        this.user = user;

        if(this.user == null) {
            setName(null);
            setPhoto(null);

        } else {
            setInitials(user.getInitials());
            // Initials are still set when showPhoto is false; only the photo is cleared.
            setPhoto(showPhoto? user.photo: null);
            setName(user.getFullname());
            setRollNumber(user.roll_number);
            setDescription(user.chapter);
            setPosition(user.position);
        }

    }

    public void setChapterLink(boolean isLink) {
        setChapterLink(this.user, isLink);
    }

    public void setChapterLink(User user, boolean isLink) {
        // A null argument falls back to the user last passed to setUser or setUserAsNavHeader.
        if(user == null) user = this.user;

        // When isLink is false or the user has no chapter, no listener is attached and any
        // existing one is left in place.
        if(user != null && user.chapter != null && isLink) {
            // The listener keeps this user even if the field is replaced later.
            final User tmpUser = user;
            avatarDescription.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chapter_id of 0 or below makes the click do nothing; otherwise the id
                    // travels as a string, for example 42 becomes "42" under the KEY_ID key.
                    if(tmpUser.chapter_id > 0) {
                        HashMap<String, Serializable> params = new HashMap<>();

                        params.put(getString(R.string.KEY_ID), tmpUser.chapter_id + "");

                        NavigationManager.navigateFragment(v, R.id.mapFragment, params);
                    }
                }
            });
        }
    }
}
