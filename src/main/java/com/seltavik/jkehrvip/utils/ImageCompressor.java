/*
 * compress has Glide load the url as a Bitmap, and toJpeg encodes it. A loop then rescales the
 * bitmap and encodes it again until it fits. The callback gets a Bitmap decoded from the final
 * JPEG bytes. A failed load reports a fixed message instead.
 */
package com.seltavik.jkehrvip.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.SeltaVikVipApplication;

import java.io.ByteArrayOutputStream;

/**
 * Loads an image through Glide and squeezes it into a small JPEG (e.g. a share thumbnail): JPEG at
 * the given quality, halving the size until the bytes fit in maxKb.
 */
public class ImageCompressor {

    public interface CompressCallback {
        void onSuccess(Bitmap bitmap);

        void onFailure(String msg);
    }

    public void compress(String url, final int quality, final int maxKb, final CompressCallback callback) {
        GlideApp.with(SeltaVikVipApplication.getContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Bitmap bitmap = resource;
                byte[] bytes = toJpeg(bitmap, quality);
                // The limit is maxKb × 1024 bytes, so maxKb 32 gives 32768. A 1000×800 image at 50
                // KB becomes 500×400 and is encoded again, and this repeats while it is still too
                // large. The loop also stops once a side is 1 pixel, so a limit that can't be
                // reached still ends, with the last oversize bytes.
                while (bytes.length > maxKb * 1024 && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                    bytes = toJpeg(bitmap, quality);
                }
                // Decoding the final bytes means the returned bitmap carries the JPEG loss as well
                // as the smaller size.
                callback.onSuccess(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onFailure("图片加载失败");
            }
        });
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
