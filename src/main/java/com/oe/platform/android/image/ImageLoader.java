/*
 * Loads an image into an ImageView from a URI, a file path or a drawable id. The caller's
 * lifecycle owner is passed as target, with an optional placeholder. ImageLoadCallback must
 * implement onError, and onSuccess does nothing unless overridden.
 */
package com.oe.platform.android.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(Object target, ImageView image, Drawable placeholder, String uri, ImageLoadCallback callback);

    void loadImage(Object target, ImageView image, Drawable placeholder, boolean isTransparent, int drawableId, ImageLoadCallback callback);

    void loadImage(Object target, ImageView image, Drawable placeholder, boolean isTransparent, String file, ImageLoadCallback callback);

    void loadImage(Object target, ImageView image, String file, ImageLoadCallback callback);

    abstract class ImageLoadCallback {
        public abstract void onError();

        public void onSuccess() {

        }
    }
}
