package cn.jalvovio.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvovio.core.lib.MiaoCore;

/**
 * The page on which a user authorises the binding of a third-party device. The SDK server's page
 * ends by opening its result address, which MiaoCoreWebViewClient turns into a call of the result
 * listener: 1 and the device number on success, -1 on failure, -2 when the page failed to load.
 */
public class DeviceBindWebView extends WebView {
    private BindResultNewListener bindResultNewListener;

    public interface BindResultNewListener {
        void onBindResult(int result, String deviceno);
    }

    public DeviceBindWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(MiaoCore.getMiaoWebViewClient(new WebViewClient()));
    }

    public void setBindResultNewListener(BindResultNewListener listener) {
        bindResultNewListener = listener;
    }

    public void setDeviceSn(String deviceSn) {
        MiaoCore.setDeviceSn(this, deviceSn, null);
    }

    /** Called by MiaoCoreWebViewClient with the result the page reported. */
    public void onBindResult(int result, String deviceno) {
        if (bindResultNewListener != null) {
            bindResultNewListener.onBindResult(result, deviceno);
        }
    }
}
