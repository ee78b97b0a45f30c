package cn.jalvovio.core.lib.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvovio.lib.DeviceBindWebView;

/**
 * The WebViewClient of the SDK's pages. It hands every event on to the app's client, except the
 * result address that the device authorisation page opens when it is done
 * (miaohealth://bind/result?result=..&device_no=..), which it reports to the DeviceBindWebView;
 * a page that fails to load is reported there as -2.
 */
public class MiaoCoreWebViewClient extends WebViewClient {
    private static final String RESULT_SCHEME = "miaohealth";
    private final WebViewClient client;

    public MiaoCoreWebViewClient(WebViewClient client) {
        this.client = client;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (RESULT_SCHEME.equals(uri.getScheme())) {
            if (view instanceof DeviceBindWebView) {
                int result;
                try {
                    result = Integer.parseInt(uri.getQueryParameter("result"));
                } catch (NumberFormatException e) {
                    result = -1;
                }
                ((DeviceBindWebView) view).onBindResult(result, uri.getQueryParameter("device_no"));
            }
            return true;
        }
        return client.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        client.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        client.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        client.onReceivedError(view, errorCode, description, failingUrl);
        if (view instanceof DeviceBindWebView) {
            ((DeviceBindWebView) view).onBindResult(-2, null);
        }
    }
}
