/*
 * A zoomable variant of MSmartDraweeView that hands gesture, scale and listener handling to a
 * ScaleAttacher, and the ScalableView methods forward to it. onDraw applies the attacher's draw
 * matrix around the normal drawing. setImageURI installs a controller listener that passes each
 * final image's pixel size to the attacher through update. The attacher is created in the
 * constructor and checked again on attach.
 */
package cn.garrotro.miao.lib.fresco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;

import cn.garrotro.miao.lib.fresco.scale.OnPhotoTapListener;
import cn.garrotro.miao.lib.fresco.scale.OnScaleChangeListener;
import cn.garrotro.miao.lib.fresco.scale.OnViewTapListener;
import cn.garrotro.miao.lib.fresco.scale.ScalableView;
import cn.garrotro.miao.lib.fresco.scale.ScaleAttacher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 图片显示容器封装
 * <p>
 */
public class MSmartScaleView extends MSmartDraweeView implements ScalableView{

	private ScaleAttacher attacher;

	public MSmartScaleView(Context context){
		this(context, null);
	}

	public MSmartScaleView(Context context, AttributeSet attrs){
		this(context, attrs, -1);
	}

	public MSmartScaleView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initAttacher();
	}

	protected void initAttacher(){
		// The attacher is rebuilt when it is absent or when getDraweeView returns null, so
		// onAttachedToWindow can restore a usable attacher before the superclass attaches.
		if(attacher == null || attacher.getDraweeView() == null){
			attacher = new ScaleAttacher(this);
		}
	}

	/**
	 * Draws the image with the attacher's matrix applied.
	 */
	protected void onDraw(@NonNull Canvas canvas)
	{
		// Saving and restoring around concat limits the zoom matrix to this view's drawing;
		// without restoreToCount the transform would carry over into whatever the canvas draws
		// next.
		int saveCount = canvas.save();
		canvas.concat(attacher.getDrawMatrix());
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}

	protected void onAttachedToWindow()
	{
		initAttacher();
		super.onAttachedToWindow();
	}

	protected void onDetachedFromWindow()
	{
		// The attacher is told about the detach before the superclass detaches the drawee.
		attacher.onDetachedFromWindow();
		super.onDetachedFromWindow();
	}

	@Override
	public void disEnable(){
		attacher.disEnable();
	}

	@Override
	public void enable(){
		attacher.enable();
	}

	@Override
	public float getMaximumScale(){
		return attacher.getMaximumScale();
	}

	@Override
	public float getMediumScale(){
		return attacher.getMediumScale();
	}

	@Override
	public float getMinimumScale(){
		return attacher.getMinimumScale();
	}

	@Override
	public OnPhotoTapListener getOnPhotoTapListener(){
		return attacher.getOnPhotoTapListener();
	}

	@Override
	public OnViewTapListener getOnViewTapListener(){
		return attacher.getOnViewTapListener();
	}

	@Override
	public float getScale(){
		return attacher.getScale();
	}

	@Override
	public void setAllowParentInterceptOnEdge(boolean allow){
		attacher.setAllowParentInterceptOnEdge(allow);
	}

	/**
	 * Unlike the loaders in MSmartDraweeView, this request sets no ResizeOptions, so the pipeline
	 * applies no resize bound from the view size.
	 */
	public void setImageURI(Uri imageUri) {
		PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
		controllerBuilder.setUri(imageUri);
		controllerBuilder.setOldController(getController());
		controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
				super.onFinalImageSet(id, imageInfo, anim);
				// imageInfo can be null in this callback; the size update is then skipped, and the
				// attacher keeps its previous dimensions.
				if (imageInfo == null) {
					return;
				}
				update(imageInfo.getWidth(), imageInfo.getHeight());
			}
		});
		DraweeController draweeController = controllerBuilder.build();
		setController(draweeController);
	}

	@Override
	public void setMaximumScale(float maximumScale){
		attacher.setMaximumScale(maximumScale);
	}

	@Override
	public void setMediumScale(float mediumScale){
		attacher.setMediumScale(mediumScale);
	}

	@Override
	public void setMinimumScale(float minimumScale){
		attacher.setMinimumScale(minimumScale);
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener){
		// Click and long-click listeners go to the attacher instead of to View, so they are fired
		// through the attacher's gesture handling.
		attacher.setOnClickListener(onClickListener);
	}

	@Override
	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener){
		attacher.setOnDoubleTapListener(onDoubleTapListener);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener){
		attacher.setOnLongClickListener(onLongClickListener);
	}

	@Override
	public void setOnPhotoTapListener(OnPhotoTapListener onPhotoTapListener){
		attacher.setOnPhotoTapListener(onPhotoTapListener);
	}

	@Override
	public void setOnScaleChangeListener(OnScaleChangeListener onScaleChangeListener){
		this.attacher.setOnScaleChangeListener(onScaleChangeListener);
	}

	@Override
	public void setOnViewTapListener(OnViewTapListener onViewTapListener){
		attacher.setOnViewTapListener(onViewTapListener);
	}

	@Override
	public void setScale(float scale){
		attacher.setScale(scale);
	}

	@Override
	public void setScale(float scale, boolean animate){
		attacher.setScale(scale, animate);
	}

	@Override
	public void setScale(float scale, float focalX, float focalY, boolean animate){
		attacher.setScale(scale, focalX, focalY, animate);
	}

	@Override
	public void setZoomTransitionDuration(long milliseconds){
		attacher.setZoomTransitionDuration(milliseconds);
	}

	@Override
	public void update(int imgWidth, int imgHeight){
		attacher.update(imgWidth,imgHeight);
	}


}
