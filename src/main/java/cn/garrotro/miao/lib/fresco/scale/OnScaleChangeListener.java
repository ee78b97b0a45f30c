package cn.garrotro.miao.lib.fresco.scale;

/**
 * The zoom changed by scaleFactor around the focus point (pixels of the view).
 */
public interface OnScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
