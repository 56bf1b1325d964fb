// Stands in for the ImageLoader callback of the ChatKit library (com.stfalcon.chatkit).
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/**
 * The lists leave image loading to the app: they call this for every avatar they show.
 */
public interface ImageLoader {

    void loadImage(ImageView imageView, String url, Object payload);
}
