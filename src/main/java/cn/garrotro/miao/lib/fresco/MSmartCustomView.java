/*
 * A LinearLayout that shows a Fresco image without being a DraweeView. It owns a DraweeHolder and
 * installs the holder's top-level drawable as its own background, so the image is drawn behind any
 * child views. Window attach, detach and temporary-detach callbacks go to the holder, touches
 * reach the holder first, and onMeasure can apply an aspect ratio. setImageURI builds a resized,
 * auto-rotated request, and setController installs the resulting controller.
 */
package cn.garrotro.miao.lib.fresco;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.common.internal.Objects;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.AspectRatioMeasure;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 图片显示容器封装
 * <p>
 */
public class MSmartCustomView extends LinearLayout {

    // The aspect ratio. A value of 0 means the aspect ratio is not set.
    private final AspectRatioMeasure.Spec aspectRatioSpec = new AspectRatioMeasure.Spec();
    private float aspectRatio = 0f;

    /**
     * Static, so every instance shares the display size read by the latest init; setImageURI uses
     * it as the target size while layout has not yet given the view a size.
     */
    private static int screenWidth;
    private static int screenHeight;

    private boolean initialized = false;
    private DraweeHolder<GenericDraweeHierarchy> holder;


    /**
     * Creates a new instance of MSmartCustomView.
     */
    public MSmartCustomView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Creates a new instance of MSmartCustomView.
     */
    public MSmartCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Creates a new instance of MSmartCustomView.
     */
    public MSmartCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Creates a new instance of MSmartCustomView.
     */
    @TargetApi(21)
    public MSmartCustomView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // setBackground and setBackgroundResource also call init, because the View constructor may
        // apply a background attribute before this class's constructor body runs; once the flag is
        // set, later calls return without rebuilding the holder.
        if (initialized) {
            return;
        }
        initialized = true;
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(FrescoManager.getInstance(context).getFadeDuration())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build();
        // The holder must exist before setHierarchy, which reads the holder's top-level drawable
        // to use as the background.
        holder = DraweeHolder.create(hierarchy, context);
        setHierarchy(hierarchy);

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    public @Nullable DraweeController getController() {
        return holder.getController();
    }

    public GenericDraweeHierarchy getHierarchy() {
        return holder.getHierarchy();
    }

    public @Nullable Drawable getTopLevelDrawable() {
        return holder.getTopLevelDrawable();
    }

    /**
     * Returns whether the controller is created.
     */
    public boolean hasController() {
        return holder.getController() != null;
    }

    /**
     * Returns whether the hierarchy is created.
     */
    public boolean hasHierarchy() {
        return holder.hasHierarchy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching the holder lets its controller start or resume the image load.
        // onDetachedFromWindow and onStartTemporaryDetach detach it again, and
        // onFinishTemporaryDetach re-attaches it.
        holder.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        holder.onDetach();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        holder.onAttach();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Compute View dimensions from aspect ratio.
        aspectRatioSpec.width = widthMeasureSpec;
        aspectRatioSpec.height = heightMeasureSpec;
        // With aspectRatio 0 the specs pass through unchanged. With a ratio r, an exact width and
        // a wrap_content height, the height becomes exactly (width minus horizontal padding) / r
        // plus vertical padding; e.g. width 400, no padding and r 2 give height 200.
        AspectRatioMeasure.updateMeasureSpec(
                aspectRatioSpec,
                aspectRatio,
                getLayoutParams(),
                getPaddingLeft() + getPaddingRight(),
                getPaddingTop() + getPaddingBottom());

        super.onMeasure(aspectRatioSpec.width, aspectRatioSpec.height);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        holder.onDetach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The holder gets the event first, e.g. for a controller's tap-to-retry; only events it
        // does not consume reach LinearLayout.
        if (holder.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setBackground(Drawable background) {
        init(getContext());
        // The controller is cleared before the plain background replaces the holder's top-level
        // drawable, so no image request stays bound to the view.
        holder.setController(null);
        super.setBackground(background);
    }

    /**
     * Displays image referenced by the given resource id.
     */
    @Override
    public void setBackgroundResource(int resourceId) {
        init(getContext());
        holder.setController(null);
        super.setBackgroundResource(resourceId);
    }

    /**
     * Sets the controller.
     *
     * @param draweeController the new controller
     */
    public void setController(@Nullable DraweeController draweeController) {
        holder.setController(draweeController);
        // super.setBackgroundDrawable is used instead of setBackground, because the override above
        // would clear the controller that was just set.
        super.setBackgroundDrawable(holder.getTopLevelDrawable());
    }

    /**
     * Sets the drawee hierarchy.
     * <p/>
     * <p>The top level drawable needs to be set as background of this view
     * in order to be drawn.
     */
    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        holder.setHierarchy(hierarchy);
        super.setBackgroundDrawable(holder.getTopLevelDrawable());
    }

    public void setImageURI(String uriStr) {

        // Before layout, getWidth and getHeight return 0, so the shared screen size becomes the
        // resize target; e.g. an unmeasured view on a 1080x1920 display requests a decode of about
        // 1080x1920.
        int imageViewWidth = getWidth();
        if (imageViewWidth <= 0) {
            imageViewWidth = screenWidth;
        }
        int imageViewHeight = getHeight();
        if (imageViewHeight <= 0) {
            imageViewHeight = screenHeight;
        }
        // ResizeOptions let the pipeline decode near the target size instead of at full
        // resolution, and auto-rotate turns the image according to its EXIF orientation.
        ImageRequest imageRequest = ImageRequestBuilder.
                newBuilderWithSource(Uri.parse(uriStr)).
                setResizeOptions(new ResizeOptions(imageViewWidth, imageViewHeight)).
                setAutoRotateEnabled(true). // 自动旋转
                build();

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder = builder.setImageRequest(imageRequest);
        builder = builder.setAutoPlayAnimations(true);
        // Passing the current controller lets the builder reuse it instead of creating a new one
        // on every call.
        builder = builder.setOldController(getController());
        builder = builder.setControllerListener(new BaseControllerListener());
        setController(builder.build());
    }

    @Override
    public String toString() {
        String holderToStringHelper = "<no holder set>";
        // holder may still be null if toString runs before init, for example from a debugger
        // during the superclass constructor.
        if (holder != null) {
            holderToStringHelper = holder.toString();
        }
        return Objects
                .toStringHelper(this)
                .add("holder", holderToStringHelper)
                .toString();
    }
}
