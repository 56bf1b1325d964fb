/*
 * A profile header that pairs an Avatar with a nested DisplayDefault; the label, description,
 * icon, value and placeholder setters all pass straight to that nested display. setUser fills the
 * avatar, name, position and description from a User, and hides another user's photo unless
 * photo_public is set and not "0".
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.util.AttributeSet;

import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;

public class DisplayUserHeader extends DisplayBase {
    public Avatar avatarPhoto;
    public DisplayDefault displayDefault;

    public DisplayUserHeader(Context context) {
        super(context);
    }

    public DisplayUserHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void inflateLayout() {
        inflater.inflate(R.layout.display_user_header, this, true);
    }

    public void initialize() {
        super.initialize();
        avatarPhoto = findViewById(R.id.avatarPhoto);
        displayDefault = findViewById(R.id.displayDefault);
    }

    public void setUser(User user, boolean isMe) {
        // This clears photo on the caller's User object itself, not on a copy, so the caller sees
        // the change too.
        if (!isMe && user != null && (user.photo_public == null || user.photo_public.equals("0"))) user.photo = null;
        avatarPhoto.setUser(user);
        // user is dereferenced from here on, so a null user throws even though the check above
        // allows it.
        setValue(user.name);
        // An empty position is turned into null before it is passed on as the label.
        setLabel(user.position == null || user.position.isEmpty() ? null : user.position);
        // With no description the previous one is left in place rather than cleared.
        if (user.description != null && !user.description.isEmpty()) displayDefault.setDescription(user.description);
    }

    public void setPhoto(String photo) {
        avatarPhoto.setPhoto(photo);
    }

    public void setPhotoInitials(String initials) {
        avatarPhoto.setInitials(initials);
    }

    public void setLabel(String label) {
        displayDefault.setLabel(label);
    }

    public void setDescription(String description) {
        displayDefault.setDescription(description);
    }

    public void setIconLeft(String icon) {
        displayDefault.setIconLeft(icon);
    }

    public void setIconRight(String icon) {
        displayDefault.setIconRight(icon);
    }

    public void setValue(String value) {
        displayDefault.setValue(value);
    }

    public void setPlaceholder(String placeholder) {
        displayDefault.setPlaceholder(placeholder);
    }
}
