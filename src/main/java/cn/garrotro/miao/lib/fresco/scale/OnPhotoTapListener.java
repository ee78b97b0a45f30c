package cn.garrotro.miao.lib.fresco.scale;

import android.view.View;

/**
 * A tap on the picture, at x and y as fractions (0 to 1) of the picture's width and height.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
