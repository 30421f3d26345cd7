/*
 * Implements ImageLoader on top of Glide, with every public overload passing into
 * loadImageInternal. That method checks the source, rewrites http URLs through
 * AccountValidator.resolveUrl, picks the Glide request manager matching the lifecycle owner, and
 * loads into the view without animation. Outcomes reach the optional ImageLoadCallback. onSuccess
 * fires after the drawable is set. onError fires for a null or empty source, a failed load, or any
 * exception while the request is built.
 */
package com.oe.platform.android.image;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.oe.platform.android.main.R;
import com.oe.platform.android.util.AccountValidator;
import com.oe.platform.android.util.AppHelper;

/**
 * Image loader use glide.
 */
class GlideImageLoader implements ImageLoader {
    private static final String TAG = "a";

    /**
     * Get glide request manager.
     *
     * @param target Activity or Fragment or Context
     * @return RequestManager
     */
    private RequestManager getRequestManager(Object target) {
        // Checks run from most to least specific. FragmentActivity comes before Activity because
        // it is also an Activity, and plain Context comes last because an Activity is a Context
        // too. A null target throws NullPointerException at getClass.
        if (FragmentActivity.class.isAssignableFrom(target.getClass())) {
            return Glide.with((FragmentActivity) target);
        }
        if (Activity.class.isAssignableFrom(target.getClass())) {
            return Glide.with((Activity) target);
        }
        if (Fragment.class.isAssignableFrom(target.getClass())) {
            return Glide.with((Fragment) target);
        }
        if (android.support.v4.app.Fragment.class.isAssignableFrom(target.getClass())) {
            return Glide.with((android.support.v4.app.Fragment) target);
        }
        if (Context.class.isAssignableFrom(target.getClass())) {
            return Glide.with((Context) target);
        }
        throw new IllegalArgumentException("you must pass an instance of Context or Activity or fragment");
    }

    /**
     * Load image.
     *
     * @param target      see {@link #getRequestManager(Object)}
     * @param image       image view
     * @param placeholder placeholder
     * @param resource    resource
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void loadImageInternal(Object target, final ImageView image, Drawable placeholder, boolean isTransparent, Object resource,
                                   final ImageLoadCallback callback) {

        // Glide's view target keeps its request in the view tag and throws if the tag holds
        // another object, such as the Long ids DeviceIconLoader writes, so the tag is cleared
        // first.
        image.setTag(null);

        if (resource == null && callback != null) {
            callback.onError();
            return;
        } else if (resource == null) {
            return;
        }
        if (resource instanceof String) {
            String uri = (String) resource;
            if (TextUtils.isEmpty(uri)) {
                if (callback != null) {
                    callback.onError();
                }
                new NullPointerException().printStackTrace();
                return;
            } else if (!TextUtils.isEmpty(uri)) {
                // Only strings starting with "http" go through resolveUrl; file paths and other
                // URIs are loaded as given.
                if (uri.startsWith("http")) {
                    resource = AccountValidator.resolveUrl(uri);
                }
            }
        }

        try {
            RequestBuilder<Drawable> request = getRequestManager(target)
                    .load(resource);

            // Transparent loads with no placeholder get the loading_default drawable while they
            // wait.
            if (placeholder == null && isTransparent) {
                placeholder = AppHelper.getContext().getResources().getDrawable(R.drawable.loading_default);
            }
            if (placeholder != null) {
                request.apply(RequestOptions.placeholderOf(placeholder));
            }

            // dontAnimate shows the result at once. The anonymous target calls super first, so the
            // drawable is already set when onSuccess runs.
            request.apply(new RequestOptions().dontAnimate())
                    .into(new DrawableImageViewTarget(
                            image) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            if (callback != null) {
                                callback.onError();
                            }
                        }


                    });
        } catch (Exception e) {
            // Errors while building the request are reported through onError instead of being
            // thrown. These include the IllegalArgumentException for an unsupported target.
            e.printStackTrace();
            if (callback != null) {
                callback.onError();
            }
        }
    }

    @Override
    public void loadImage(Object target, ImageView image, Drawable placeholder, String uri, ImageLoadCallback callback) {
        // The uri overload always passes isTransparent as true, so it gets the loading placeholder
        // when none is given.
        loadImageInternal(target, image, placeholder, true, uri, callback);
    }

    @Override
    public void loadImage(Object target, ImageView image, Drawable placeholder, boolean isTransparent, int drawableId, ImageLoadCallback callback) {
        loadImageInternal(target, image, placeholder, isTransparent, drawableId, callback);
    }

    @Override
    public void loadImage(Object target, ImageView image, Drawable placeholder, boolean isTransparent, String file, ImageLoadCallback callback) {
        loadImageInternal(target, image, placeholder, isTransparent, file, callback);
    }

    @Override
    public void loadImage(Object target, ImageView image, String file, ImageLoadCallback callback) {
        // This overload passes no placeholder and a false isTransparent, so nothing is shown while
        // loading.
        loadImageInternal(target, image, null, false, file, callback);
    }

}
