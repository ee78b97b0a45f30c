package cn.garrotro.miao.lib.fresco.scale;

import android.view.View;

/**
 * A tap on the view outside the picture, at x and y in pixels of the view.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
