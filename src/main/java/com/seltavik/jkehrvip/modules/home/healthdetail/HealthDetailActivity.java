/*
 * Shows a web page whose address arrives in the "url" intent extra, and lets the user share an
 * image to WeChat. initView sets up the WebView and its client. initData reads the extras and
 * loads the page. The share button opens a ShareDialogView, and its callback hands the chosen type
 * to shareToWeChat. That method compresses the image named by the "shareimage" extra, loads it
 * again at full size and passes both bitmaps to WeChatUtil.
 */
package com.seltavik.jkehrvip.modules.home.healthdetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.seltavik.jkehrvip.ImageLoader;
import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.headlines.details.widget.ShareDialogView;
import com.seltavik.jkehrvip.utils.ImageCompressor;
import com.seltavik.jkehrvip.utils.WeChatUtil;

public class HealthDetailActivity extends BaseActivity<HealthDetailView, HealthDetailPresenter> implements HealthDetailView {


    @BindView(R.id.wv_h5)
    WebView mWvH5;

    /**
     * Image address read from the "shareimage" extra in initData; both share branches compress and
     * load it.
     */
    private String shareImageUrl;
    private String shareUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_detail_web;
    }

    @Override
    protected void initView() {
        initTitleBar(null, null, null);
        // Turns on JavaScript, DOM storage, script-opened windows and zoom controls, and uses the
        // viewport with overview mode so wide pages fit the screen width.
        WebSettings settings = mWvH5.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWvH5.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Loads every followed link inside this same WebView; returning true keeps the
                // system from handing the link to another app.
                webView.loadUrl(s);
                return true;
            }

            // The loading indicator spans each page load, shown on start and hidden on finish,
            // including pages reached through links.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling stops the load on any certificate error instead of proceeding with
                // the page.
                handler.cancel();
            }
        });
    }


    @Override
    protected void initData() {
        final Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so both fields can be null here.
        shareUrl = intent.getStringExtra("url");
        shareImageUrl = intent.getStringExtra("shareimage");
        mWvH5.loadUrl(shareUrl);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @OnClick(R.id.fl_health_back)
    public void onClickBack() {
        finish();
    }

    @OnClick(R.id.fl_health_share)
    public void onClickShare() {
        ShareDialogView shareDialogView = new ShareDialogView(HealthDetailActivity.this);
        shareDialogView.show();
        // The lambda receives the type the user picked in the dialog; the dialog itself is passed
        // on so shareToWeChat can dismiss it.
        shareDialogView.setOnShareClickListener((shareType -> {
            shareToWeChat(shareDialogView, shareType);

        }));
    }


    /**
     * Type 0 ends in WeChatUtil.shareImgToWXCicle and any other value in WeChatUtil.shareImgToWX;
     * apart from that the branches are identical. Each first checks that WeChat is installed and
     * shows a prompt if not. It then shows the loading indicator and compresses shareImageUrl. On
     * success it hides the indicator, loads the full-size bitmap and hands both the original and
     * the compressed bitmap to WeChatUtil. On failure it hides the indicator and shows the
     * returned message.
     */
    private void shareToWeChat(ShareDialogView shareDialogView, int shareType) {
        ImageCompressor imageCompressor = new ImageCompressor();
        if (shareType == 0) {
            if (WeChatUtil.isWXAppInstalled()) {
                showLoading();
                imageCompressor.compress(shareImageUrl, 20, 120, new ImageCompressor.CompressCallback() {
                    @Override
                    public void onSuccess(Bitmap compressedBitmap) {
                        hideLoading();
                        // The full-size image is fetched only after compression has succeeded,
                        // through the application context rather than the activity.
                        ImageLoader.with(SeltaVikVipApplication.getContext()).asBitmap().load(shareImageUrl).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                WeChatUtil.shareImgToWXCicle(bitmap, compressedBitmap);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideLoading();
                        showMessage(msg);
                    }
                });
            } else {
                showMessage("请安装微信客户端");
            }
        } else {
            if (WeChatUtil.isWXAppInstalled()) {
                showLoading();
                imageCompressor.compress(shareImageUrl, 20, 120, new ImageCompressor.CompressCallback() {
                    @Override
                    public void onSuccess(Bitmap compressedBitmap) {
                        hideLoading();
                        ImageLoader.with(SeltaVikVipApplication.getContext()).asBitmap().load(shareImageUrl).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                WeChatUtil.shareImgToWX(bitmap, compressedBitmap);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String msg) {
                        hideLoading();
                        showMessage(msg);
                    }
                });
            } else {
                showMessage("请安装微信客户端");
            }
        }
        // Runs right after compression is started, and also when WeChat is missing, so the dialog
        // closes before the image work finishes.
        shareDialogView.dismiss();
    }


}
