/*
 * Shows a static map picture in place of the default value row. initialize keeps the base lookups
 * and adds the image view. setMap stores the image source and hands it to the shared loadImage
 * helper with a Glide listener.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ph.raltafen.raltaFen.Models.Components.MapItem;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class DisplayMap extends DisplayDefault {

    protected ImageView imageView;
    protected String map;
    protected MapItem mapItem;

    public DisplayMap(Context context) {
        super(context);
    }

    public DisplayMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs a layout holding an ImageView with id mapView, because setMap loads into that view
     * without a null check.
     */
    @Override
    protected void inflateLayout() {
        inflater.inflate(R.layout.display_map, this, true);
    }

    @Override
    public void initialize() {
        super.initialize();

        imageView = findViewById(R.id.mapView);
    }

    public void setMap(String map) {
        this.map = map;

        // Both callbacks return false, which in Glide means the listener does not consume the
        // event. Glide then still puts the loaded drawable, or its failure handling, on the target
        // as usual.
        Utilities.loadImage(getContext(), imageView, map, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
    }

}
