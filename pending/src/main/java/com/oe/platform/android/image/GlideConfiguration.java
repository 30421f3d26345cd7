package com.oe.platform.android.image;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

/**
 * Glide module that only changes the builder's bitmap decode format; the glide-instance hook is
 * left empty.
 */
public class GlideConfiguration implements com.bumptech.glide.e.a_2 {
    @Override
    public void a(Context context, g_2 glide) {

    }

    @Override
    public void a(Context context, h_2 builder) {
        // decode bitmaps as ARGB_8888
        builder.a(com.bumptech.glide.load.a_2.PREFER_ARGB_8888);
    }

}
