package cn.garrotro.miao.lib.fresco.scale;

import android.view.GestureDetector;

/**
 * A picture view that can be zoomed (pinch, double tap) and moved while zoomed. Scales are
 * relative to the picture fitted into the view (1).
 */
public interface ScalableView {

    void enable();

    /** Stops reacting to gestures. */
    void disEnable();

    float getMinimumScale();

    float getMediumScale();

    float getMaximumScale();

    void setMinimumScale(float minimumScale);

    void setMediumScale(float mediumScale);

    void setMaximumScale(float maximumScale);

    float getScale();

    void setScale(float scale);

    void setScale(float scale, boolean animate);

    void setScale(float scale, float focalX, float focalY, boolean animate);

    void setZoomTransitionDuration(long milliseconds);

    /** Whether a drag that reaches the picture's edge may be taken over by the parent (e.g. a pager). */
    void setAllowParentInterceptOnEdge(boolean allow);

    OnPhotoTapListener getOnPhotoTapListener();

    void setOnPhotoTapListener(OnPhotoTapListener onPhotoTapListener);

    OnViewTapListener getOnViewTapListener();

    void setOnViewTapListener(OnViewTapListener onViewTapListener);

    void setOnScaleChangeListener(OnScaleChangeListener onScaleChangeListener);

    /** Replaces the default double tap, which steps through the medium, maximum and minimum scale. */
    void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener);

    /** The loaded picture's size in pixels. */
    void update(int imageWidth, int imageHeight);
}
