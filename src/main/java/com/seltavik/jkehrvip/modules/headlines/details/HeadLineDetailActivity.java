/*
 * initView sets up a web view and a 分享 button, and initData loads the article and reads the share
 * extras. A tap then runs a chain: the dialog picks moments or a friend, the icon is fetched as a
 * small bitmap when there is one, and a web-page message goes to WeChat. Every path after the
 * dialog ends in sendToWeChat, with or without a thumbnail, so a failed icon load never stops the
 * share. The extras fields are read only in that chain, after initData has filled them.
 */
package com.seltavik.jkehrvip.modules.headlines.details;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.seltavik.jkehrvip.GlideApp;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.headlines.details.widget.ShareDialogView;
import com.seltavik.jkehrvip.utils.WeChatUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * An article in a web view, shared to WeChat as a web page. Extras: url; headlineTitle,
 * headlineDesc and headlineIconUrl describe the shared page where the opener knows them, else the
 * page's own title stands for them.
 */
public class HeadLineDetailActivity extends BaseActivity<BaseView, BasePresenter<BaseView>> {
    /**
     * Glide loads the icon at this target size in pixels, which keeps the thumbnail small.
     */
    private static final int THUMB_SIZE = 120;

    private WebView webView;
    private String url;
    private String title;
    private String desc;
    private String iconUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_headline_detail;
    }

    @Override
    public String getPageName() {
        return "头条详情";
    }

    @Override
    protected void initView() {
        initTitleBar(null, "健康头条", null);
        TextView share = findViewById(R.id.tv_right_menu);
        share.setText("分享");
        share.setOnClickListener(v -> openShareDialog());

        webView = findViewById(R.id.wv_headline);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Every link loads in this same web view rather than in another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("headlineTitle");
        desc = getIntent().getStringExtra("headlineDesc");
        iconUrl = getIntent().getStringExtra("headlineIconUrl");
        // Without a url nothing loads, and a later share carries a null page address.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void openShareDialog() {
        ShareDialogView shareDialogView = new ShareDialogView(this);
        shareDialogView.setOnShareClickListener(shareType -> {
            // The dialog is closed before the share starts, so it is gone whether or not WeChat
            // opens.
            shareDialogView.dismiss();
            shareToWeChat(shareType);
        });
        shareDialogView.show();
    }

    private void shareToWeChat(int shareType) {
        if (!WeChatUtil.isWXAppInstalled()) {
            showMessage("请安装微信客户端");
            return;
        }
        // With no icon the share goes out at once, without a thumbnail.
        if (iconUrl == null) {
            sendToWeChat(shareType, null);
            return;
        }
        GlideApp.with(this).asBitmap().load(iconUrl).override(THUMB_SIZE, THUMB_SIZE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap thumb, @Nullable Transition<? super Bitmap> transition) {
                sendToWeChat(shareType, thumb);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed icon load still shares, only without a thumbnail.
                sendToWeChat(shareType, null);
            }
        });
    }

    private void sendToWeChat(int shareType, Bitmap thumb) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        // Without a title extra, the page's current title is used: whatever the web view has
        // loaded by the time of the tap.
        message.title = title != null ? title : webView.getTitle();
        message.description = desc;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // The tag joins a kind with the time in milliseconds, so each request gets its own.
        request.transaction = "webpage" + System.currentTimeMillis();
        request.message = message;
        // Only SHARE_MOMENTS posts to the timeline; any other type goes to a chat.
        request.scene = shareType == ShareDialogView.SHARE_MOMENTS
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The API object is registered under APP_ID before sendReq is called.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatUtil.APP_ID, true);
        api.registerApp(WeChatUtil.APP_ID);
        api.sendReq(request);
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
