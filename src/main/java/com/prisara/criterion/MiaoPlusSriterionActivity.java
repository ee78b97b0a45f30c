/*
 * Hosts a web page in a WebView and acts as that page's native side: the page calls the Java
 * methods exposed under the name webview, and Java answers by calling named JavaScript functions
 * in the page. The page can ask for QR scanning, Wi-Fi and Bluetooth device scans, Bluetooth
 * connections, data signing and phone calls. Results come back through listener callbacks or
 * activity results, are packed into JSON, and are posted to messageHandler, whose handleMessage
 * hands them to the page. The flags bleConnecting and wifiScanning are shared by the page calls
 * and the device callbacks, and they decide whether late results still reach the page. GetWifiName
 * stores the SSID and BSSID that ConnectWifiDevice later passes to the Wi-Fi scan.
 */
package com.prisara.criterion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalvovio.lib.MiaoBandApplication;
import cn.jalvovio.lib.listener.BleConnectListener;
import cn.jalvovio.lib.listener.BleScanListener;
import cn.jalvovio.lib.listener.MiaoInitListener;
import cn.jalvovio.lib.listener.WifiDeviceScanListener;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.model.BloodGlucoseBean;
import cn.jalvovio.lib.model.BloodPressureBean;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.HeartBean;
import cn.jalvovio.lib.model.SleepBean;
import cn.jalvovio.lib.model.SleepProBean;
import cn.jalvovio.lib.model.SlimmingBean;
import cn.jalvovio.lib.model.Spo2Bean;
import cn.jalvovio.lib.model.SportBean;
import cn.jalvovio.lib.model.TemperatureBean;

import com.prisara.sdk.R;
import com.prisara.criterion.capture.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MiaoPlusSriterionActivity extends Activity implements View.OnClickListener {


    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String tag = this.getClass().getSimpleName();

    /**
     * The what codes from here on are used with messageHandler, except REQUEST_CODE_SCAN_QR, which
     * is the startActivityForResult request code; all of them must stay distinct because one
     * switch and one onActivityResult tell them apart by value.
     */
    private static final int MSG_RESERVED_1000           = 1000;
    private static final int REQUEST_CODE_SCAN_QR        = 1001;
    private static final int MSG_QR_RESULT               = 1002;
    private static final int MSG_SDK_VERSION             = 1003;
    private static final int MSG_DEVICE_DATA             = 1004;
    private static final int MSG_BLUETOOTH_DEVICE_LIST   = 1005;
    private static final int MSG_WIFI_NAME               = 1006;
    private static final int MSG_WIFI_DEVICE_NO          = 1007;
    private static final int MSG_WIFI_TIMEOUT            = 1008;

    /**
     * Prefix that marks a link as a phone call in shouldOverrideUrlLoading; its length is also
     * used to cut the number out of the URL.
     */
    private static final String TEL_SCHEME = "tel:";
    /**
     * URL from the launching intent's "url" extra, loaded once at the end of initWebView.
     */
    private String   initialUrl;
    /**
     * Secret from the launching intent's "opensecret" extra, used only by getSignJson; SDK
     * initialization reads its own secret from shared preferences instead.
     */
    private String   openSecret;
    private WebView   webView;
    private String    phoneNumber = "";
    /**
     * Set by updateHardware and cleared by the next back navigation, which then asks the page to
     * run refreshData() once.
     */
    private boolean   needRefresh = false;

    /**
     * True while a Bluetooth scan or connection is wanted; disConnectDevice clears it so that data
     * or status callbacks arriving afterwards are dropped instead of being sent to the page.
     */
    private boolean bleConnecting = false;
    /**
     * True from ConnectWifiDevice until a scan result arrives; the delayed timeout message reports
     * a failure only while this is still set.
     */
    private boolean wifiScanning  = false;

    /**
     * Quote-stripped SSID saved by GetWifiName; it stays null until that method has run and is
     * then passed unchanged to the Wi-Fi device scan.
     */
    private String    wifiSsid;

    /**
     * Quote-stripped BSSID saved by GetWifiName, paired with wifiSsid for the Wi-Fi device scan.
     */
    private String    wifiBssid;

    // 保存拨打的电话号码
    private SharedPreferences phoneSp = null;

    /**
     * The one runtime permission requested before dialing.
     */
    private String[]  callPermissions = new String[] { Manifest.permission.CALL_PHONE };
    /**
     * Request code for the call permission; onRequestPermissionsResult compares against the
     * literal 200, so the two must change together.
     */
    private final int requestCode     = 200;

    private TextView     titleView;
    private ImageView    backButton;
    private FrameLayout  webContainer;

    private ProgressBar progressBar;


    /**
     * Binds the header views, builds the WebView in code, configures it and its two clients, and
     * finally loads initialUrl. It must run after setContentView, because every findViewById here
     * reads the inflated layout.
     */
    private void initWebView() {
        phoneSp = getSharedPreferences("phone",MODE_PRIVATE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);

        backButton.setOnClickListener(this);

        webContainer = (FrameLayout) findViewById(R.id.layoutWebView);

        // The WebView is created with the application context rather than the activity and is
        // added to the layout's container by hand; onDestroy tears it down and sets the field to
        // null.
        webView = new WebView(getApplicationContext());

        // SINGLE_COLUMN layout and overlay scrollbars let the page fit the container width without
        // the scrollbars taking up layout space.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webContainer.addView(webView);

        webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings()
               .setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存

        // Exposes this activity to page scripts as window.webview, so every @JavascriptInterface
        // method in this class becomes callable from JavaScript under that name.
        webView.addJavascriptInterface(this, "webview");
        //javascript interface
        webView.getSettings().setDomStorageEnabled(true);//开启DOM storage
        // The app cache uses the app's private cache directory, while the separate LOAD_NO_CACHE
        // mode makes every load go to the network instead of the HTTP cache.
        String cacheDirPath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAllowFileAccess(true);//设置可以访问文件
        webView.getSettings().setAppCacheEnabled(true);
        //https页面中只允许http图片、音视频，不加载http脚本
        webView.getSettings()
               .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Mirrors the page's loading progress on the bar and copies the page title into the
        // header.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a value of exactly 100 hides the bar; any lower value shows it again, so a
                // new navigation makes it reappear.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Appending an empty string turns a null title into the text "null" instead of
                // passing null to setText.
                titleView.setText(title + "");
            }
        });


        // Decides how navigations and certificate errors are handled inside the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(tag, "onPageStarted=====" + url);
            }

            /**
             * https证书错误时不继续加载
             * @param view
             * @param handler
             * @param error
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e(tag, "SslError=====" + error);
                // Cancelling the handler stops the load on any certificate error, so the page
                // stays unloaded instead of continuing over an unverified connection.
                handler.cancel();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(tag, "shouldOverrideUrlLoading=====" + url);
                // Any URL containing the tel: prefix is treated as a phone call and kept out of
                // the WebView; every other URL returns false, so the WebView loads it itself.
                if (url.contains(TEL_SCHEME)) {
                    // The number is everything after the first four characters, for example
                    // "tel:10086" gives "10086".
                    String phone = url.substring(TEL_SCHEME.length(), url.length());
                    phoneNumber = phone;
                    // commit writes the number to the "phone" preferences synchronously before the
                    // permission flow starts.
                    phoneSp.edit().putString("phoneNumber",phone).commit();
                    checkCallPermission();
                    // Returning true tells the WebView that the app handled this URL, so it does
                    // not try to load the tel: link.
                    return true;
                }
                return false;
            }
        });

        // Loads the intent's URL only after both clients and the JavaScript interface are set, so
        // the first page already has access to window.webview.
        webView.loadUrl(initialUrl);

    }


    /**
     * 初始化SDK
     */
    private void initMiaoSdk(){
        // app id
        SharedPreferences miaoHealthSp = getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);
        // Both values default to empty strings when the preferences file has no entry, and they
        // are passed to the SDK as they are.
        String app_id = miaoHealthSp.getString("miao_open_app_id","");
        String opensecret = miaoHealthSp.getString("miao_open_secret","");
        // Starts the device SDK with the application object; the listener ignores both success and
        // error, so the page is not told whether initialization worked and the calling method goes
        // on right away.
        MiaoBandApplication.init ((Application) getApplicationContext (), app_id, opensecret, new MiaoInitListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * 6.0及以上先申请拨打电话权限，否则直接拨打
     */
    private void checkCallPermission() {
        // On API 23 and higher, CALL_PHONE must be granted at runtime, so the request is made and
        // dialing continues in onRequestPermissionsResult; on older versions the permission is
        // granted at install time and dialing happens at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(callPermissions, requestCode);
        } else {
            // Below API 23 the permission check inside dialPhone passes when the manifest declares
            // CALL_PHONE.
            dialPhone();
        }
    }

    /**
     * 拨打电话
     */
    private void dialPhone() {
        // Checks the permission again before dialing, so nothing happens when it was denied.
        int permissionCheck = ActivityCompat.checkSelfPermission (this,
                Manifest.permission.CALL_PHONE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user; the number comes from phoneNumber, which a tel: link or callPhone sets.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            startActivity(intent);
        }
    }

    /**
     * The back key is always consumed here and routed through goBackOrFinish, so the page history
     * is used before the activity closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i (tag, "isJump====" + needRefresh);
        // Other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish ();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 页面能回退时断开蓝牙连接并回退，否则关闭Activity
    private void goBackOrFinish(){
        // Disconnecting happens only when there is page history to go back to; when there is none,
        // finish() closes the activity without calling disConnectDevice.
        if (webView.canGoBack()) {
            // 点击返回按钮的时候关闭连接
            disConnectDevice ();
            Log.i (tag, "isJump====" + needRefresh);
            // The flag is cleared before the refresh call, so one updateHardware leads to exactly
            // one refreshData() on the next back navigation.
            if (needRefresh) {
                // 硬件数据更新过，通知h5刷新数据
                needRefresh = false;
                Log.i (tag, "contentWebView====" + webView);
                if (webView != null) {
                    // The refresh script is issued before goBack, while the current page is still
                    // loaded.
                    webView.loadUrl ("javascript:refreshData()");
                }
            }
            webView.goBack();
        } else {
            // With no history left, the back key and the header back button both end the activity.
            finish();
        }
    }


    /**
     * Only the back image is registered with this listener, and it goes down the same path as the
     * hardware back key.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            goBackOrFinish();
        }
    }


    /**
     * Receives the QR scanner's answer and forwards the scanned device number to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // The scan counts only when the result code equals 1 (written 0b1); any other code,
        // including a cancelled scan, is ignored.
        if (requestCode == REQUEST_CODE_SCAN_QR && resultCode == 0b1) {
            // Reads the device_no extra; if the extra is missing, qrResult is null and the handler
            // later calls toString on it.
            String qrResult = data.getStringExtra ("device_no");
            Log.e (tag, "二维码扫描成功: " + qrResult);
            Message msg = new Message();
            msg.what = MSG_QR_RESULT;
            msg.obj = qrResult;
            // Even though onActivityResult runs on the UI thread, the result is routed through the
            // handler so that all calls into the page share one path.
            messageHandler.sendMessage (msg);
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so this Handler is bound
     * to the main looper and handleMessage runs on the UI thread. JavascriptInterface methods and
     * SDK callbacks post here because evaluateJavascript and loadUrl must be called on the UI
     * thread.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each case checks webView for null because onDestroy sets it to null, and queued or
            // delayed messages can still arrive after that.
            super.handleMessage(msg);
            switch (msg.what) {
                // 设置SDK版本代码
                case MSG_SDK_VERSION:
                    // Sends the fixed version 1000 to the page's setSDKVersion function through a
                    // javascript: URL, the same value that getSDKVersion returns.
                    if (webView != null) {
                        webView.loadUrl("javascript:setSDKVersion('" + 1000 + "')");
                    }
                    break;
                    // 获取WIFI名称
                case MSG_WIFI_NAME:
                    if (webView != null) {
                        // msg.obj is the JSONObject built in GetWifiName; the page's getWifiName
                        // function receives it as a JSON string.
                        callJsWithString("getWifiName", msg.obj);
                    }

                    break;
                    // 二维码扫描的结果
                case MSG_QR_RESULT:
                    // toString is called before the null check on webView, so a null device number
                    // from the scanner fails here.
                    String scanCodeJS = msg.obj.toString();
                    if (webView != null) {
                        callJsWithString("scanCodeJS", scanCodeJS);
                    }
                    break;
                    // wifi设备扫描的结果
                case MSG_WIFI_DEVICE_NO:
                    // device_no
                    if (webView != null) {
                        // Both real scan results and the timeout object go to the same page
                        // function, wifiDeviceNo.
                        callJsWithString("wifiDeviceNo", msg.obj);
                    }
                    break;
                    // 获取蓝牙扫描到的列表
                case MSG_BLUETOOTH_DEVICE_LIST:
                    if (webView != null) {
                        // Delivers the JSON built in onScanbleResponse, including the empty list
                        // that a failed scan produces.
                        callJsWithString("informBluetoothState", msg.obj);
                    }
                    break;
                    // 获取蓝牙连接的数据
                case MSG_DEVICE_DATA:
                    if (webView != null) {
                        // Measurement data and the connection-failure object from connectBleDevice
                        // both reach the page through getDeviceDataList, told apart by their
                        // status and type fields.
                        callJsWithString("getDeviceDataList", msg.obj);
                    }
                    break;
                case MSG_WIFI_TIMEOUT:
                    // 只有在wifi处于扫描时，才会显示超时情况
                    if (!wifiScanning) {
                        // A scan that already produced a result has cleared wifiScanning, so a
                        // timeout message that slips through is dropped here.
                        return;
                    }
                    // Builds a failure reply in the same shape as a scan result, for example
                    // {"code":-1,"deviceno":""}, so the page handles a timeout like an
                    // unsuccessful scan.
                    JSONObject objTimeout = new JSONObject ();
                    try {
                        objTimeout.put ("code", -1);
                        objTimeout.put ("deviceno", "");
                    } catch (JSONException e) {
                        e.printStackTrace ();
                    }

                    if (webView != null) {
                        // This path is used both by the 25-second timer and by the scan listener's
                        // onError.
                        callJsWithString("wifiDeviceNo", objTimeout);
                    }
                    break;
            }
        }
    };

    // 以字符串字面量的形式把参数传给页面中的JS函数
    private void callJsWithString(String function, Object arg) {
        // Converts arg to text and wraps it with JSONObject.quote, so the function always receives
        // a single JavaScript string literal. For example, a JSONObject
        // {"code":"1","wifiname":"Home"} becomes
        // getWifiName("{\"code\":\"1\",\"wifiname\":\"Home\"}"), and the page has to parse that
        // string to get an object.
        webView.evaluateJavascript(function + "(" + JSONObject.quote(String.valueOf(arg)) + ")", null);
    }

    /********************************** 提供Javascript调用的Java方法 **************************************/

    /**
     * 开启二维码扫描页面
     */
    @JavascriptInterface
    public void scanCode() {
        // Alias kept so the page can start the scanner under either name.
        startScanCode ();
    }

    /**
     * Opens the QR scanner; the result comes back through onActivityResult with request code
     * REQUEST_CODE_SCAN_QR.
     */
    @JavascriptInterface
    public void startScanCode() {
        Log.e (tag, "startScanCode");
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult (intent, REQUEST_CODE_SCAN_QR);
    }

    /**
     * 返回SDK版本号，目前返回1000
     */
    @JavascriptInterface
    public String getSDKVersion() {
        // Returns the version to the page right away as the string "1000", unlike setSDKVersion,
        // which pushes the same number through the handler.
        Log.e (tag, "getSDKVersion");
        return 1000 + "";
    }

    /**
     * 使用openSecret对h5传入的数据进行签名
     * @param signValue
     * @param signModel
     * @return
     */
    @JavascriptInterface
    public String getSignJson(String signValue, int signModel) {
        // The signature is computed in Java and returned to the page's call directly; signModel is
        // passed on to the helper unchanged.
        Log.e (tag, "str===" + signValue + "    signType===" + signModel);
        // Java直接签名
        String secondSign = com.prisara.criterion.sign.MiaoSignHelper.getInstance().getMiaoSign(signValue,openSecret, signModel);

        // The computed signature is logged before being returned.
        Log.e (tag, "str===" + secondSign);
        return secondSign;
    }

    /**
     * 拨打电话
     *
     * @param phoneNum
     */
    @JavascriptInterface
    public void callPhone(String phoneNum) {
        Log.e(tag, "phoneNum===" + phoneNum);
        // Stores the number before the permission flow, because dialing may happen later in
        // onRequestPermissionsResult, which reads phoneNumber.
        this.phoneNumber = phoneNum;
        checkCallPermission();
    }

    /**
     * 获取手机的wifi名称
     */
    @JavascriptInterface
    @SuppressLint (value = "WifiManagerLeak")
    public void GetWifiName() {
        Log.e (tag, "getWifiName");
        // Reads the current connection of the Wi-Fi service and stores SSID and BSSID in fields
        // for a later ConnectWifiDevice call, then reports the network name to the page.
        WifiManager wm = (WifiManager) getSystemService (Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo ();
        // The SSID is reported with surrounding double quotes when it is a plain text name, which
        // is why the quotes are removed below.
        wifiSsid = wi.getSSID ();
        wifiBssid = wi.getBSSID ();

        JSONObject obj = new JSONObject ();

        int wifiSignal = -1;
        // An empty or null SSID keeps the code at -1; any non-empty SSID sets the code to 1.
        if (!TextUtils.isEmpty (wifiSsid)) {
            // 去除双引号
            wifiSsid = wifiSsid.replaceAll ("\"", "");
            // Here the code is stored as the string "1" or "-1", while the Wi-Fi scan reply stores
            // it as a number.
            wifiSignal = 0b1;
        }

        // The BSSID may be null, so quotes are stripped only when a value is present.
        if (wifiBssid != null) {
            wifiBssid = wifiBssid.replaceAll ("\"", "");
        }
        try {
            // Example: an SSID of "\"Home\"" becomes Home, and the page receives
            // {"code":"1","wifiname":"Home"}.
            obj.put ("code", wifiSignal + "");
            obj.put ("wifiname", wifiSsid);
        } catch (JSONException e1) {
            e1.printStackTrace ();
        }
        Log.e (tag, "code===" + wifiSignal);
        Log.e (tag, "wifiname==" + wifiSsid);
        Log.e (tag, "apBSSid==" + wifiBssid);

        // Posts to the UI thread, because this method runs on the WebView's JavaScript thread and
        // cannot call into the page itself.
        Message msg = new Message ();
        msg.what = MSG_WIFI_NAME;
        msg.obj = obj;
        messageHandler.sendMessage (msg);
    }

    /**
     * wifi模式下扫描设备，向H5返回扫描结果，25秒未返回则按超时处理
     *
     * @param deviceNo
     */
    @JavascriptInterface
    public void ConnectWifiDevice(String deviceNo) {

        // Marks the scan as running before arming the timer, so a timeout that fires will be
        // reported.
        wifiScanning = true;
        // Removing any pending timeout first means that a repeated call restarts the 25000 ms
        // window instead of leaving an earlier timer to fire in the middle of the new scan.
        messageHandler.removeMessages (MSG_WIFI_TIMEOUT);
        // 25 * 1000 = 25000 ms; if no result has cancelled the message by then, handleMessage
        // sends the code -1 reply.
        messageHandler.sendEmptyMessageDelayed (MSG_WIFI_TIMEOUT, 25 * 1000);

        // The SSID and BSSID saved by GetWifiName are passed along with the device number from the
        // page, and the result arrives through the listener.
        MiaoBandApplication.getMiaoHealthManager().scanDevice_no (wifiSsid, wifiBssid, deviceNo,
                new WifiDeviceScanListener() {
            @Override
            public void onScanResult(String deviceNo) {

                // Clearing the flag and removing the timer together stop a timeout from reporting
                // a failure after a real result.
                wifiScanning = false;
                messageHandler.removeMessages (MSG_WIFI_TIMEOUT);

                Log.e (tag, "onScanResult =====: " + deviceNo);
                JSONObject resultObj = new JSONObject ();
                // A null device number from the scan keeps the code at -1; any non-null value
                // gives the code 1, for example {"code":1,"deviceno":"<number>"}.
                int status = -1;
                if (deviceNo != null) {
                    status = 0b1;
                }
                try {
                    resultObj.put ("code", status);
                    resultObj.put ("deviceno", deviceNo);
                } catch (JSONException e) {
                    e.printStackTrace ();
                }

                Message msg = new Message ();
                msg.what = MiaoPlusSriterionActivity.MSG_WIFI_DEVICE_NO;
                msg.obj = resultObj;
                messageHandler.sendMessage (msg);
            }

            @Override
            public void onError(int code, String message) {
                Log.i (tag, "未扫描到设备");

                // Setting the flag to true makes sure the timeout case below sends the failure
                // reply instead of returning early.
                wifiScanning = true;
                // Sends the timeout message at once, so an error reaches the page in the same
                // shape as a 25-second timeout; the delayed timer is not removed here.
                Message msg = new Message ();
                msg.what = MiaoPlusSriterionActivity.MSG_WIFI_TIMEOUT;
                messageHandler.sendMessage (msg);
            }
        });
    }

    /**
     * H5调用这个接口进行蓝牙设备的断开
     */
    @JavascriptInterface
    public void disConnectDevice() {
        Log.i (tag, "disConnectDevice====");
        // Clearing the flag first makes any data or status callbacks that arrive during or after
        // disconnection return early.
        bleConnecting = false;
        // Disconnects every device in the SDK, not only the one from the last connectBleDevice
        // call.
        MiaoBandApplication.getMiaoHealthManager().disConnectAll();
    }


    /**
     * 连接蓝牙设备，把测量数据返回给H5
     *
     * @param connect_type 连接的设备类型
     * @param device_sn
     * @param device_no
     */
    @JavascriptInterface
    public void connectBleDevice(String connect_type, String device_sn, String device_no) {
        // Connects to one Bluetooth device and turns each measurement callback into a JSON message
        // for the page.
        Log.e (tag, "MiaoApplication.getMiaoContext()：" + MiaoBandApplication.getMiaoContext());
        // A null SDK context is taken as a sign that the SDK is not initialized, so it is set up
        // on demand before the first connection.
        if (MiaoBandApplication.getMiaoContext () == null) {
            initMiaoSdk ();

        }
        // Set before the connect call so that the first callbacks pass the bleConnecting check.
        bleConnecting = true;
        Log.e (tag, "connect_type："+connect_type + "  device_sn:"+device_sn+"  device_no:"+device_no);
        Log.e (tag, "getDevcieId："+MiaoBandApplication.getDevcieId (connect_type));
        // The device type string from the page is mapped to an SDK device id; the serial number
        // and device number are passed through, along with an empty extra-parameter map.
        MiaoBandApplication.getMiaoHealthManager().fetchBLEConnect (MiaoBandApplication
                .getDevcieId (connect_type), device_sn, device_no, new HashMap<> (), new BleConnectListener () {

            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum dataTypeEnum, T
                    bleDataBean) {
                Log.i (tag, "onBleDataResponse===" + dataTypeEnum + "    bleDataBean===" + bleDataBean);

                // Drops data once disConnectDevice has cleared the flag, so measurements from a
                // closed session never reach the page.
                if (!bleConnecting) {
                    return;
                }

                JSONObject obj;
                Message msg;
                // Each branch casts the bean to the class that matches the data type, then builds
                // {"status":21,"type":N,"data":{...}}; the type numbers are 1 sport, 2 sleep, 3
                // blood pressure, 4 glucose, 5 temperature, 7 slimming, 8 heart, 9 SpO2 and 11
                // sleep pro.
                if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_GLUCOSE) {
                    // 血糖
                    BloodGlucoseBean bloodGlucoseBean = (BloodGlucoseBean) bleDataBean;
                    if (bloodGlucoseBean != null) {
                        Log.e (tag, "血糖值： " + bloodGlucoseBean.getGlucose_value ());

                        obj = new JSONObject ();
                        try {
                            // Every measurement uses the same status value 21; the page tells the
                            // kinds apart by the type field that follows.
                            obj.put ("status", 21);
                            obj.put ("type", 4);
                            JSONObject userObj = new JSONObject ();
                            userObj.put ("glucose_value", bloodGlucoseBean.getGlucose_value ());
                            userObj.put ("measure_time", bloodGlucoseBean.getMeasure_time ());
                            obj.put ("data", userObj);
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }

                        msg = new Message ();
                        msg.obj = obj;
                        msg.what = MiaoPlusSriterionActivity.MSG_DEVICE_DATA;
                        messageHandler.sendMessage (msg);
                    } else {
                        Log.e (tag, "获取血糖数据失败");
                    }
                } else if (dataTypeEnum == DataTypeEnum.DATA_TEMPERATURE) {
                    // 体温
                    TemperatureBean bloodGlucoseBean = (TemperatureBean) bleDataBean;
                    if (bloodGlucoseBean != null) {
                        Log.e (tag, "体温: " + bloodGlucoseBean.getTemperature ());

                        obj = new JSONObject ();
                        try {
                            obj.put ("status", 21);
                            // Type 5 marks temperature readings; only the temperature and the
                            // measure time are sent.
                            obj.put ("type", 5);
                            JSONObject userObj = new JSONObject ();
                            userObj.put ("temperature", bloodGlucoseBean.getTemperature ());
                            userObj.put ("measure_time", bloodGlucoseBean.getMeasure_time ());
                            obj.put ("data", userObj);
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }

                        msg = new Message ();
                        msg.obj = obj;
                        msg.what = MiaoPlusSriterionActivity.MSG_DEVICE_DATA;
                        messageHandler.sendMessage (msg);
                    } else {
                        Log.e (tag, "获取蓝牙体温数据失败");
                    }
                } else if (dataTypeEnum == DataTypeEnum.DATA_SLIMMING) {
                    // 瘦身
                    SlimmingBean notifyBand = (SlimmingBean) bleDataBean;
                    if (notifyBand != null) {

                        JSONObject objData = new JSONObject ();
                        try {
                            objData.put ("status", 21);
                            // Type 7 sends all the body-composition values, including fat_scale,
                            // which the log text below leaves out.
                            objData.put ("type", 7);
                            JSONObject userObj = new JSONObject ();
                            userObj.put ("weight", notifyBand.getWeight ());
                            userObj.put ("fat_ratio", notifyBand.getFat_ratio ());
                            userObj.put ("muscle", notifyBand.getMuscle ());
                            userObj.put ("bone_mass", notifyBand.getBone_mass ());
                            userObj.put ("metabolism", notifyBand.getMetabolism ());
                            userObj.put ("moisture", notifyBand.getMoisture ());
                            userObj.put ("fat_scale", notifyBand.getFat_scale ());
                            userObj.put ("bmi", notifyBand.getBmi ());
                            userObj.put ("measure_time", notifyBand.getMeasure_time ());
                            objData.put ("data", userObj);
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }
                        Message msgData = new Message ();
                        msgData.obj = objData;
                        msgData.what = MiaoPlusSriterionActivity.MSG_DEVICE_DATA;
                        messageHandler.sendMessage (msgData);

                        // The readable summary is only written to the log; the page receives the
                        // JSON above.
                        String resultString = "体重:" + notifyBand.getWeight () + "kg"
                                + "\n体脂率:" + notifyBand.getFat_ratio () + "%"
                                + "\n肌肉量:" + notifyBand.getMuscle () + "kg"
                                + "\n骨重:" + notifyBand.getBone_mass () + "kg"
                                + "\n基础代谢:" + notifyBand.getMetabolism () + "kcal"
                                + "\n体水分:" + notifyBand.getMoisture () + "%"
                                + "\nbmi:" + notifyBand.getBmi ();

                        Log.e (tag, resultString);
                    } else {
                        Log.e (tag, "获取蓝牙瘦身数据失败");
                    }
                } else if (dataTypeEnum == DataTypeEnum.DATA_BLOOD_PRESSURE) {
                    // 血压
                    BloodPressureBean notifyBand = (BloodPressureBean) bleDataBean;
                    if (notifyBand != null) {
                        String resultString = "" + "高压:" + notifyBand.getHigh_press () + "" + "\n低压:" +
                                notifyBand.getLow_press () + "" + "\n心率：" + notifyBand
                                .getHeart_rate ();
                        Log.e (tag, resultString);

                        obj = new JSONObject ();
                        try {
                            obj.put ("status", 21);
                            // Type 3 sends systolic, diastolic and heart rate readings as separate
                            // fields.
                            obj.put ("type", 3);
                            JSONObject userObj = new JSONObject ();
                            userObj.put ("high_press", notifyBand.getHigh_press ());
                            userObj.put ("low_press", notifyBand.getLow_press ());
                            userObj.put ("heart_rate", notifyBand.getHeart_rate ());
                            userObj.put ("measure_time", notifyBand.getMeasure_time ());
                            obj.put ("data", userObj);
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }

                        msg = new Message ();
                        msg.obj = obj;
                        msg.what = MiaoPlusSriterionActivity.MSG_DEVICE_DATA;
                        messageHandler.sendMessage (msg);
                    } else {
                        Log.e (tag, "获取蓝血压瘦身数据失败");
                    }
                } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP) {
                    SleepBean notifyBand = (SleepBean) bleDataBean;
                    if (notifyBand != null) {
                        String resultString = "有效睡眠:" + notifyBand.getEffect_duration() + "秒"
                                + "\n总睡眠:" + notifyBand.getDuration() + "秒"
                                + "\n深睡:" + notifyBand.getDeep_time() + "秒"
                                + "\n浅睡:" + notifyBand.getLight_time() + "秒"
                                + "\n测量时间:" + notifyBand.getDate_time ()
                                + "\n开始时间:" + notifyBand.getStart_at()
                                + "\n结束时间:" + notifyBand.getEnd_at();
                        Log.e (tag, resultString);

                        obj = new JSONObject ();
                        try {
                            obj.put ("status", 21);
                            // Type 2 carries the sleep durations, which the log text reports in
                            // seconds.
                            obj.put ("type", 2);
                            JSONObject userObj = new JSONObject ();
                            userObj.put ("effect_duration", notifyBand.getEffect_duration ());
                            userObj.put ("duration", notifyBand.getDuration ());
                            userObj.put ("deep_time", notifyBand.getDeep_time ());
                            userObj.put ("light_time", notifyBand.getLight_time ());
                            userObj.put ("date_time", notifyBand.getDate_time ());
                            // The SDK's start_at and end_at values are sent under the names
                            // start_time and end_time, so the page must use those key names.
                            userObj.put ("start_time", notifyBand.getStart_at ());
                            userObj.put ("end_time", notifyBand.getEnd_at ());
                            userObj.put ("measure_time", notifyBand.getMeasure_time ());
                            obj.put ("data", userObj);
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }

                        Log.e (tag, "回调睡眠");
                        msg = new Message ();
                        msg.obj = obj;
                        msg.what = MiaoPlusSriterionActivity.MSG_DEVICE_DATA;
                        messageHandler.sendMessage (msg);
                    } else {
                        Log.e (tag, "获取蓝牙睡眠数据失败");
                    }
                } else if (dataTypeEnum == DataTypeEnum.DATA_SPORT) {
                    SportBean sportBean = (SportBean) bleDataBean;
                    if (sportBean != null) {
                        String resultString = "步数:" + sportBean.getSteps() + "步" + "\n卡路里:"
                                + sportBean.getCalories() + "Kcal" + "\n距离里:"
                                + sportBean.getDistance() + "米" + "\n时间:"
                                + sportBean.getDate_time ();
                        Log.e (tag, resultString);

                        obj = new JSONObject ();
                        try {
                            obj.put ("status", 21);
                            // Type 1 sends steps, calories, distance and both time fields.
                            obj.put ("type", 1);
                            JSONObject userObj = new JSONObject ();
                            userObj.put ("steps", sportBean.getSteps ());
                            userObj.put ("calories", sportBean.getCalories ());
                            userObj.put ("distance", sportBean.getDistance ());
                            userObj.put ("date_time", sportBean.getDate_time ());
                            userObj.put ("measure_time", sportBean.getMeasure_time ());
                            obj.put ("data", userObj);
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }

                        msg = new Message ();
                        msg.obj = obj;
                        msg.what = MiaoPlusSriterionActivity.MSG_DEVICE_DATA;
                        messageHandler.sendMessage (msg);
                    } else {
                        Log.e (tag, "获取蓝牙运动数据失败");
                    }
                } else if (dataTypeEnum == DataTypeEnum.DATA_HEART) {
                    HeartBean heartBean = (HeartBean) bleDataBean;
                    if (heartBean != null) {
                        Log.e (tag, "心率:" + heartBean.getHeart_rate ());

                        obj = new JSONObject ();
                        try {
                            obj.put ("status", 21);
                            // Type 8 sends only the heart rate and its measure time.
                            obj.put ("type", 8);
                            JSONObject userObj = new JSONObject ();
                            userObj.put ("heart_rate", heartBean.getHeart_rate ());
                            userObj.put ("measure_time", heartBean.getMeasure_time ());
                            obj.put ("data", userObj);
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }

                        msg = new Message ();
                        msg.obj = obj;
                        msg.what = MiaoPlusSriterionActivity.MSG_DEVICE_DATA;
                        messageHandler.sendMessage (msg);
                    } else {
                        Log.e (tag, "获取蓝牙瘦心率数据失败");
                    }
                } else if (dataTypeEnum == DataTypeEnum.DATA_SPO2) {
                    Spo2Bean notifyBand = (Spo2Bean) bleDataBean;
                    if (notifyBand != null) {
                        // 血氧
                        JSONObject spo2Obj = new JSONObject ();
                        try {
                            spo2Obj.put ("status", 21);
                            // Type 9 sends blood oxygen together with the heart rate measured with
                            // it.
                            spo2Obj.put ("type", 9);
                            JSONObject userObj = new JSONObject ();
                            userObj.put ("blood_oxygen", notifyBand.getBlood_oxygen ());
                            userObj.put ("heart_rate", notifyBand.getHeart_rate ());
                            userObj.put ("measure_time", notifyBand.getMeasure_time ());
                            spo2Obj.put ("data", userObj);
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }
                        Message spo2Msg = new Message ();
                        spo2Msg.obj = spo2Obj;
                        spo2Msg.what = MiaoPlusSriterionActivity.MSG_DEVICE_DATA;
                        messageHandler.sendMessage (spo2Msg);
                        String resultString = "血氧:" + notifyBand.getBlood_oxygen () + "\n心率:" +
                                notifyBand.getHeart_rate ();
                        Log.e (tag, resultString);
                    } else {
                        Log.e (tag, "获取蓝牙血氧数据失败");
                    }
                } else if (dataTypeEnum == DataTypeEnum.DATA_SLEEP_PRO) {
                    SleepProBean proBean = (SleepProBean) bleDataBean;
                    if (proBean != null) {

                        JSONObject spo2Obj = new JSONObject ();
                        try {
                            spo2Obj.put ("status", 21);
                            // Type 11 is reported with an empty data object; the duration and
                            // breath count are only written to the log below.
                            spo2Obj.put ("type", 11);
                            JSONObject userObj = new JSONObject ();
                            // The empty userObj is still attached, so the page receives "data":{}
                            // rather than a missing key.
                            spo2Obj.put ("data", userObj);
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }
                        Message spo2Msg = new Message ();
                        spo2Msg.obj = spo2Obj;
                        spo2Msg.what = MiaoPlusSriterionActivity.MSG_DEVICE_DATA;
                        messageHandler.sendMessage (spo2Msg);
                        //回调数据
                        String resultString = "总睡:" + proBean.getDuration() + "\n呼吸次数:" + proBean
                                .getBreath_times();
                        Log.e (tag, resultString);
                    } else {
                        Log.e (tag, "获取蓝牙血氧数据失败");
                    }
                }
            }

            @Override
            public void onBleStatusChange(int status, String message) {
                if (!bleConnecting) {
                    return;
                }

                Log.e (tag, "蓝牙状态改变 code："+status + " msg:" + message);
                // Only status 3, or status 5 with exactly the message "连接中断", is reported to the
                // page; every other status change is only logged.
                if (status == 3 || (status == 5 && "连接中断".equals (message))) {
                    JSONObject obj = new JSONObject ();
                    try {
                        // The failure object uses -1 for both status and type and a text message
                        // as data, so the page can tell it apart from status 21 measurements.
                        obj.put ("status", -1);
                        obj.put ("type", -1);
                        obj.put ("data", "蓝牙连接失败");
                    } catch (JSONException e) {
                        e.printStackTrace ();
                    }

                    Message msg = new Message ();
                    msg.obj = obj;
                    msg.what = MiaoPlusSriterionActivity.MSG_DEVICE_DATA;
                    messageHandler.sendMessage (msg);
                }
            }

            // Device messages are only logged and are not sent to the page.
            @Override
            public void onBleDeviceMsg(int code, String str) {
                Log.e (tag, code + " : " + str);
            }

            // Connection errors are only logged; the page receives a failure only through
            // onBleStatusChange.
            @Override
            public void onError(int code, String message) {
                Log.e (tag, "获取蓝牙数据失败"+code + "  " + message);
            }
        });
    }

    /**
     * 开始扫描蓝牙设备，返回扫描到的数据
     *
     * @param connect_type 设备类型
     */
    @JavascriptInterface
    public void scanBLEDevice(String connect_type) {
        // Scans for Bluetooth devices of the given type and sends the page a list of name and MAC
        // pairs.
        Log.e (tag, "MiaoApplication.getMiaoContext()："+MiaoBandApplication.getMiaoContext());
        // Initializes the SDK on demand, the same way connectBleDevice does.
        if (MiaoBandApplication.getMiaoContext () == null) {
            initMiaoSdk ();
        }
        Log.e (tag, "scanBLEDevice  connect_type："+connect_type);
        // This sets the flag that connection callbacks check; the scan listener below does not
        // read it.
        bleConnecting = true;
        // The scan uses an empty second argument and a limit of 10 * 1000 = 10000 ms, and its
        // result arrives through the listener.
        MiaoBandApplication.getMiaoHealthManager().scanBLEDevice(MiaoBandApplication.getDevcieId (connect_type), "", 10 * 1000,
                new BleScanListener() {
            @Override
            public void onScanbleResponse(ArrayList<HashMap<String, String>> deviceList) {
                // 扫描完成回调，把设备名和mac返回给H5
                JSONObject resultObj = new JSONObject ();
                try {

                    // Status 21 is set even for an empty list, so the page treats a failed scan as
                    // a finished scan that found nothing.
                    resultObj.put ("status", 21);
                    // A null list leaves out the data key entirely, while an empty list produces
                    // "data":[].
                    if (deviceList != null) {
                        JSONArray array = new JSONArray ();
                        for (HashMap<String, String> map : deviceList) {
                            JSONObject object = new JSONObject ();
                            object.put ("name", map.get ("name"));
                            object.put ("mac", map.get ("mac"));
                            array.put (object);
                        }
                        // Example: one device named Band with MAC AA:BB gives
                        // {"status":21,"data":[{"name":"Band","mac":"AA:BB"}]}; entries without a
                        // name or mac key leave that field out.
                        resultObj.put ("data", array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace ();
                }

                Message msg = new Message ();
                msg.what = MiaoPlusSriterionActivity.MSG_BLUETOOTH_DEVICE_LIST;
                msg.obj = resultObj;
                messageHandler.sendMessage (msg);

            }

            @Override
            public void onError(int code, String message) {
                // A failed scan hands the page an empty list, so it stops waiting for one.
                onScanbleResponse (new ArrayList<HashMap<String, String>> ());
            }
        });
    }


    /**
     * H5通知硬件数据已更新，返回时需要刷新数据
     */
    @JavascriptInterface
    public void updateHardware() {
        // Called by the page after device data has changed; it only sets needRefresh, and the
        // refresh happens on the next back navigation.
        Log.e (tag, "updateHardware");
        // 标记之后，返回时通知h5刷新数据
        needRefresh = true;

    }

    /**
     * Lets the page step back itself; unlike the back key, this path neither disconnects Bluetooth
     * nor triggers refreshData().
     */
    @JavascriptInterface
    public void webviewGoback() {
        // JavascriptInterface calls arrive on the WebView's own thread, and WebView navigation
        // must run on the UI thread, so the work is posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // By the time the posted block runs, the activity may already be destroyed, so
                    // webView is checked for null first.
                    if (webView.canGoBack ()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
    }


    /**
     * Continues the call flow that checkCallPermission started on API 23 and higher.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strArr, int[] grantResults) {
        // Compared with the literal 200 because the parameter hides the requestCode field; both
        // values must stay equal.
        if (requestCode == 200) {
            // Checks the current grant state rather than reading grantResults, so a permission
            // that is already granted counts even if the array is empty.
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                // dialPhone checks the permission again, so a denial at this point only leads to
                // the log line.
                dialPhone();
            } else {
                Log.i(tag, "没有权限操作这个请求");
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        // A missing "url" extra leaves initialUrl null, and that value is still passed to loadUrl.
        initialUrl = this.getIntent().getStringExtra("url");
        // The secret is kept for getSignJson; SDK initialization reads its own secret from
        // preferences.
        openSecret = getIntent().getStringExtra("opensecret");
        // The preferences file opened here is not stored; initMiaoSdk opens it again when needed.
        getSharedPreferences("MIAO_HEAL_SP", Context.MODE_PRIVATE);
        // Runs after setContentView, so the views that initWebView looks up already exist.
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed by hand because the layout did not create it.
        if (webView != null) {
            webView.removeAllViews();
            webView.clearCache(true);
            // After destroy the WebView must not be used again, which is why the field is set to
            // null.
            webView.destroy();
            // A null field makes the handler cases and webviewGoback skip work for messages that
            // arrive after the activity is gone.
            webView = null;
        }
    }

}
