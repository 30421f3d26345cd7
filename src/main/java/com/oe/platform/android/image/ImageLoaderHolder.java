/*
 * Lazily creates one shared GlideImageLoader with double-checked locking. The volatile field makes
 * the fully built instance visible to every thread that reads it.
 */
package com.oe.platform.android.image;

public class ImageLoaderHolder {
    private static volatile ImageLoader instance;

    @SuppressWarnings("ConstantConditions")
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderHolder.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }
}
