/*
 * A circular avatar view that shows a user's photo from a URL through Glide, and falls back to the
 * user's initials drawn as a gray round text image. Without initials it falls back to the default
 * profile drawable. The initials must be set before setPhoto, because setPhoto reads them for both
 * the loading placeholder and the failure fallback. setUser keeps that order. initialize finds the
 * image view after the superclass has run, and every later method draws into that view.
 */
package ph.raltafen.raltaFen.Views.Components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayBase;

public class Avatar extends DisplayBase {

    public CircleImageView avatarPhoto;
    public String          initials;

    public Avatar(Context context)                          { this(context, null); }
    public Avatar(Context context, AttributeSet attrs)      { super(context, attrs); }

    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.component_avatar, this, true);
    }

    @Override
    public void initialize() {
        super.initialize();
        avatarPhoto = findViewById(R.id.imgPhoto);
    }

    public void setUser(User user) {
        // A null user leaves the current image unchanged.
        if (user == null) return;

        setInitials(user.getInitials());
        setPhoto(user.photo);
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public void setPhoto(final String url) {
        // A null or empty URL skips loading and draws the initials or the default drawable
        // straight away.
        if (url == null || url.isEmpty()) {
            applyInitials();
        }
        else {
            RequestOptions requestOptions = new RequestOptions();

            // While the photo loads, the placeholder is the same image applyInitials would draw.
            if (initials == null|| initials.isEmpty())
                requestOptions.placeholder(R.drawable.user_profile);
            else
                requestOptions.placeholder(
                        TextDrawable.builder()
                                .beginConfig()
                                .width(getLayoutParams().width)
                                .height(getLayoutParams().height)
                                .endConfig()
                                .buildRound(initials, getResources().getColor(R.color.colorGray)));

            Glide.with(getContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure, the initials image replaces the photo. Returning false
                            // leaves Glide's own failure handling for the target in place.
                            applyInitials();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded drawable into avatarPhoto
                            // as usual.
                            return false;
                        }
                    })
                    .apply(requestOptions)
                    .into(avatarPhoto);
        }
    }

    /**
     * Draws the initials as a round image in R.color.colorGray sized to the view's layout params.
     * With null or empty initials it uses the default profile drawable.
     */
    public void applyInitials() {
        if (initials == null || initials.isEmpty()) {
            avatarPhoto.setImageResource(R.drawable.user_profile);
        }
        else {
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .width(getLayoutParams().width)
                    .height(getLayoutParams().height)
                    .endConfig()
                    .buildRound(initials, getResources().getColor(R.color.colorGray));

            avatarPhoto.setImageDrawable(drawable);
        }
    }
}
