package com.seltavik.jkehrvip;

import android.content.Context;

/**
 * The app's image loader under its second name: the same Glide requests as {@link GlideApp}
 * (a generated final class, so this hands over to it instead of extending it).
 */
public final class ImageLoader {

    public static GlideRequests with(Context context) {
        return GlideApp.with(context);
    }
}
