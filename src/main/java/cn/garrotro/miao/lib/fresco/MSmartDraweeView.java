/*
 * A SimpleDraweeView whose constructor swaps in a hierarchy with FIT_CENTER scaling and the fade
 * duration held by FrescoManager, and records the display size. The setImageFor* helpers turn
 * asset names, file paths, web addresses or resource ids into pipeline URIs and pass them to
 * setImageUriStr. setImageUriStr remembers the string and hands the parsed Uri to loadUri, which
 * builds a resized request. The remaining setters change the current hierarchy in place.
 */
package cn.garrotro.miao.lib.fresco;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 图片显示容器封装
 * <p>
 */
public class MSmartDraweeView extends SimpleDraweeView {

	private static int screenWidth;
	private static int screenHeight;


	private String imageUriStr;

	public MSmartDraweeView(Context context) {
		this(context, null);
	}

	public MSmartDraweeView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public MSmartDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// getInstance creates the FrescoManager, and with it the Fresco setup, if no instance
		// exists yet; the fade duration it holds is 0 unless setFadeDuration was called on it
		// earlier.
		GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources())
				.setFadeDuration(FrescoManager.getInstance(context).getFadeDuration())
				.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

		GenericDraweeHierarchy hierarchy = builder.build();
		setHierarchy(hierarchy);

		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// These fields are static: each constructed view overwrites them, and loadUri uses them as
		// the size fallback.
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
	}

	private void loadUri(Uri uri){
		// Falls back to the display size while the view has no layout size, so a load started
		// before layout still gets a resize bound.
		int imageViewWidth = getWidth();
		if(imageViewWidth<=0){
			imageViewWidth = screenWidth;
		}
		int imageViewHeight = getHeight();
		if(imageViewHeight<=0){
			imageViewHeight = screenHeight;
		}
		ImageRequest imageRequest = ImageRequestBuilder.
				newBuilderWithSource(uri).
				setResizeOptions(new ResizeOptions(imageViewWidth, imageViewHeight)).
				build();
		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
		builder = builder.setImageRequest(imageRequest);
		builder = builder.setAutoPlayAnimations(true);
		builder = builder.setOldController(getController());
		builder = builder.setControllerListener(new BaseControllerListener());
		setController(builder.build());
	}

	/**
	 * 显示图片
	 * @param uriStr	网络地址和本地资源都支持
	 */
	private void setImageUriStr(String uriStr) {
		imageUriStr = uriStr;
		loadUri(Uri.parse(uriStr));
	}

	/**
	 * 获取图片请求的uri地址
	 * @return	Uri地址
	 */
	public String getImageUriStr(){
		return imageUriStr;
	}

	/**
	 * 设置图像缩放类型
	 * @param scaleType	ScaleType.CENTER
	 */
	public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
		GenericDraweeHierarchy hierarchy = getHierarchy();
		hierarchy.setActualImageScaleType(scaleType);
	}

	/**
	 * 设置淡入淡出动画播放时长
	 * @param durationMs	200
	 */
	public void setFadeDuration(int durationMs) {
		GenericDraweeHierarchy hierarchy = getHierarchy();
		hierarchy.setFadeDuration(durationMs);
	}

	public void setFailureImage(int drawableId) {
		// Ids of 0 or below are ignored, leaving the current failure image in place.
		if(drawableId<=0){
			return;
		}
		Drawable drawable = getResources().getDrawable(drawableId);
		setFailureImage(drawable);
	}

	public void setFailureImage(Drawable drawable) {
		if(drawable==null){
			return;
		}
		GenericDraweeHierarchy hierarchy = getHierarchy();
		hierarchy.setFailureImage(drawable);
	}

	public void setImageForAsset(String assetName){
		if(TextUtils.isEmpty(assetName)){
			// Empty input still issues a request, for the fixed no_icon URI, so the previous image
			// is replaced rather than kept.
			setImageUriStr("http://no_icon");
			return;
		}
		if(!assetName.startsWith("asset://")){
			assetName = (assetName.startsWith("/") ? "asset://" : "asset:///")+assetName;
		}
		setImageUriStr(assetName);
	}

	public void setImageForFile(String filePath){
		if(TextUtils.isEmpty(filePath)){
			setImageUriStr("http://no_icon");
			return;
		}
		if(!filePath.startsWith("file://")){
			filePath = "file://"+filePath;
		}
		setImageUriStr(filePath);
	}

	public void setImageForHttp(String uri){
		if(TextUtils.isEmpty(uri)){
			setImageUriStr("http://no_icon");
			return;
		}
		if(!uri.startsWith("http://") && !uri.startsWith("https://")){
			uri = "http://"+uri;
		}
		setImageUriStr(uri);
	}

	public void setImageForRes(int drawableId){
		if(drawableId<=0){
			return;
		}
		setImageUriStr("res:///" + drawableId);
	}

	public void setPlaceholderImage(int drawableId) {
		if(drawableId<=0){
			return;
		}
		Drawable drawable = getResources().getDrawable(drawableId);
		setPlaceholderImage(drawable);
	}

	public void setPlaceholderImage(Drawable drawable) {
		if(drawable==null){
			return;
		}
		GenericDraweeHierarchy hierarchy = getHierarchy();
		hierarchy.setPlaceholderImage(drawable);
	}

	public void setProgressImage(int drawableId) {
		if(drawableId<=0){
			return;
		}
		Drawable drawable = getResources().getDrawable(drawableId);
		setProgressImage(drawable);
	}

	public void setProgressImage(Drawable drawable) {
		if(drawable==null){
			return;
		}
		GenericDraweeHierarchy hierarchy = getHierarchy();
		// The progress drawable is centred at its own size rather than scaled to fit the view.
		hierarchy.setProgressBarImage(drawable, ScalingUtils.ScaleType.CENTER);
	}

	/**
	 * 设置圆角弧度
	 * @param radius	10
	 */
	public void setRoundingParams(int radius) {
		GenericDraweeHierarchy hierarchy = getHierarchy();
		// This replaces any rounding already on the hierarchy, including the circle set by
		// MSmartCircleDraweeView.
		RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
		hierarchy.setRoundingParams(roundingParams);
	}
}
