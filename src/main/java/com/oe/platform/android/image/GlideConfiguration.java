/*
 * A Glide module that registers no extra components and makes PREFER_ARGB_8888 the default decode
 * format, so every request keeps full color and alpha.
 */
package com.oe.platform.android.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    /**
     * Nothing is registered, so Glide's own loaders and decoders stay in place.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // decode bitmaps as ARGB_8888
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }

}
