/*
 * Shows a device's description page and drives binding it by one of four methods chosen by its
 * binding type. The device record arrives as the "device_info" extra, and its fields are copied
 * into this activity's state and handed to the presenter on each click. Type 1 asks for location
 * permission, then shows a search dialog and starts a Bluetooth scan whose results come back
 * through setScanDevicesList. Types 2 and 3 go through the presenter, and type 4 opens a scanner.
 * Results from the scanner and authorization screens return in onActivityResult, which routes them
 * to presenter calls that check or complete the bind.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import cn.jalvovio.lib.MiaoApplication;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.PermissionCallback;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.dialog.SearchDeviceDialog;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.model.DeviceListDataRes;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.presenter.DeviceBindPresenter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.view.DeviceBindView;
import com.seltavik.jkehrvip.modules.me.devices.mydevices.MyDeviceListActivity;
import com.seltavik.jkehrvip.modules.me.devices.scan.ScanActivity;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.AppManager;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.widget.AlertView;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceBindActivity extends BaseActivity<DeviceBindView, DeviceBindPresenter> implements View.OnClickListener,
        AdapterView.OnItemClickListener, DeviceBindView {
    //req
    private static final int REQUEST_SCAN_BIND = 1001;
    /**
     * REQUEST_AUTH pairs with result code 2, which BindAuthViewActivity sets when it finishes.
     */
    private static final int REQUEST_AUTH = 1002;
    private static final int REQUEST_SCAN_QR = 1003;
    @BindView(R.id.wv_h5)
    WebView mWv;
    @BindView(R.id.tv_bind)
    TextView mTvBind;
    private DeviceListDataRes deviceInfo;
    private String url;
    /**
     * Defaults to 1 but is overwritten from the device record in initData. Values 1 to 4 select
     * the branch in onClick, and any other value makes the bind button do nothing.
     */
    private int bindingType = 1;
    private String serialNum;
    private String connectType;
    private int deviceId;

    /**
     * Created anew on each type-1 bind click and nulled when dismissed. While it is null,
     * setScanDevicesList and showSearchDialog skip their dialog steps.
     */
    private SearchDeviceDialog searchDialog;

    /**
     * Latest scan results; onItemClick reads the "mac" entry of each map. The list is kept after
     * the dialog closes.
     */
    private ArrayList<HashMap<String, String>> scanDevices;
    private AlertDialog locationDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5_device_bind;
    }

    @Override
    protected void initData() {
        setToolbar(null, "绑定", null);

        // Requires the "device_info" extra, as put by DeviceTypeListFragment; without it the next
        // line throws a NullPointerException.
        deviceInfo = (DeviceListDataRes) getIntent().getSerializableExtra("device_info");
        url = deviceInfo.getDespUrl();
        bindingType = deviceInfo.getBindingType();
        serialNum = deviceInfo.getSerialNum();
        connectType = deviceInfo.getConnectType();
        deviceId = deviceInfo.getDeviceId();
        // The page load starts here, so mWv must already be bound when initData runs.
        initWebView();
    }

    @Override
    protected void initViews() {
        mTvBind.setOnClickListener(this);
    }

    private void initWebView() {
        WebSettings webSettings = mWv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mWv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded into this same view, and returning true tells the
                // WebView the load was handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);

                // The loading indicator stays up from each page start until the matching finish
                // callback.
                showLoading();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);

                hideLoading();
            }
        });

        mWv.loadUrl(url);
    }

    public void checkPermissions() {
        // Granted and already-held both open the search dialog, and a permanent denial points the
        // user to app settings. A plain denial shows the location dialog, whose button asks again,
        // so the request repeats until it is granted or permanently denied.
        requestPermissions(new PermissionCallback() {
                               @Override
                               public void permissionGranted(com.tbruyelle.rxpermissions2.Permission permission) {
                                   showSearchDialog();
                               }

                               @Override
                               public void permissionPermanentDenied(com.tbruyelle.rxpermissions2.Permission permission) {
                                   showAppSettingsDialog("提示", "为了您能够正常使用我们的服务，请在设置界面打开定位权限",
                                           "授权", null);
                               }

                               @Override
                               public void permissionDenied(com.tbruyelle.rxpermissions2.Permission permission) {
                                   showLocationDialog();
                               }

                               @Override
                               public void permissionHad() {
                                   showSearchDialog();
                               }
                           }, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);

    }

    private void showSearchDialog() {
        if (searchDialog != null) {
            searchDialog.show();

            // The scan starts 100 ms after the dialog is shown. It is posted through the bind
            // button's handler, so it runs on the main thread.
            mTvBind.postDelayed(this::startBleScan, 100);
        }
    }

    private void dismissSearchDialog() {
        if (searchDialog != null) {
            searchDialog.dismiss();

            searchDialog = null;
            // Closing by this path also stops the BLE scan, which the dismiss in onItemClick does
            // not.
            MiaoApplication.getMiaoHealthManager().stopScanBLEDevice();
        }
    }

    private void showLocationDialog() {
        // Built once and reused. It cannot be cancelled, so the only way out is its button, which
        // runs checkPermissions again.
        if (locationDialog == null) {
            locationDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("为了您能够正常使用示例应用的服务，需要获取定位权限。")
                    .setCancelable(false)
                    .setPositiveButton("下一步", (DialogInterface dialog, int which) -> {
                        onLocationDialogClick(dialog, which);
                    })
                    .setNegativeButton(null, null)
                    .create();
        }

        locationDialog.show();
    }

    @Override
    public void finishActivity() {
        // After a bind the user lands on the device list, and both this screen and the type list
        // behind it are closed.
        ActivityUtils.startActivity(this, MyDeviceListActivity.class, null, true);

        finish();

        AppManager.getInstance().finishActivity(DeviceTypeListActivity.class);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 carries an "etk_url" from the scanner, and 3 carries a scanned
        // "device_no". For example, a scan returning code 3 with device_no "X" leads to
        // checkDeviceBind(serialNum, "X").
        if (requestCode == REQUEST_SCAN_BIND && resultCode == 1 && data != null) {
            String qrCodeUrl = data.getStringExtra("etk_url");
            presenter.bindEtkSuccess(qrCodeUrl, deviceId);
        } else if (requestCode == REQUEST_SCAN_BIND && resultCode == 3 && data != null) {
            String mac = data.getStringExtra("device_no");
            presenter.checkDeviceBind(serialNum, mac);
        } else if (requestCode == REQUEST_AUTH && resultCode == 2 && data != null) {
            // "result" defaults to 0 when absent, and 0 or any value other than 1, -1 and -2
            // produces no message.
            int bindResult = data.getIntExtra("result", 0);
            if (bindResult == 1) {
                presenter.showAuthResultMsg("绑定成功");

                String mac = data.getStringExtra("device_no");
                presenter.bindSuccess(mac);
            } else if (bindResult == -1) {
                presenter.showAuthResultMsg("绑定失败");
            } else if (bindResult == -2) {
                presenter.showAuthResultMsg("绑定页面出错");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Runs before the id check, so the presenter receives the current device fields on every
        // click, including tv_cancel.
        presenter.setDeviceInfo(bindingType, deviceId, connectType, serialNum);

        if (v.getId() == R.id.tv_bind) {
            switch (bindingType) {
                case 1:
                    // This activity is passed to the dialog three times, so the dialog's cancel
                    // click and list picks come back to onClick and onItemClick.
                    searchDialog = new SearchDeviceDialog(this, this, this);
                    checkPermissions();

                    break;
                case 2:
                    presenter.scanQRCode();

                    break;
                case 3:
                    presenter.startAuth2Activity();

                    break;
                case 4:
                    Intent intent = new Intent(this, ScanActivity.class);
                    intent.putExtra("scan", 1);
                    startActivityForResult(intent, REQUEST_SCAN_QR);

                    break;
            }
        } else if (v.getId() == R.id.tv_cancel) {
            dismissSearchDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leaving this screen disconnects every device the health manager holds, whichever bind
        // path was used.
        MiaoApplication.getMiaoHealthManager().disConnectAll();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (searchDialog != null) {
            // The dialog is dropped first, so later scan results only update scanDevices.
            searchDialog.dismiss();

            searchDialog = null;
        }

        // A position past the end of the stored list is ignored, for example position 3 when there
        // are two results.
        if (scanDevices != null && scanDevices.size() > position) {
            presenter.checkDeviceBind(serialNum, scanDevices.get(position).get("mac"));
        }
    }

    @Override
    public void setScanDevicesList(ArrayList<HashMap<String, String>> mList) {
        scanDevices = mList;

        // Results arriving after the dialog was closed are stored but shown nowhere.
        if (searchDialog != null) {
            searchDialog.setReslutData(mList);

            // An empty result closes the dialog and offers to cancel or search again. Searching
            // again reuses the same dialog object, which is still non-null at this point.
            if (CollectionUtils.isEmpty(mList)) {
                if (searchDialog != null) {
                    searchDialog.dismiss();
                }

                AlertView.showAlertView(this, "提示", "未发现可用设备", "取消绑定", (int which) -> {
                    handleSearchDialogAction(which);
                }, new String[]{"重新搜索"});
            }
        }
    }

    private void handleSearchDialogAction(int which) {
        // Index 0 closes the dialog and stops scanning. Index 1 shows the dialog again and
        // restarts the scan.
        if (which == 0) {
            dismissSearchDialog();
        } else if (which == 1) {
            showSearchDialog();
        }
    }

    @Override
    public void showBindDialog(String mac) {
        AlertView.showAlertView(this, "检查绑定", "设备已被其他人绑定", "绑定", (int which) -> {
            onBindDialogClick(mac, which);
        }, new String[]{"取消"});
    }

    private void onBindDialogClick(String mac, int which) {
        // Only index 0 triggers the bind; other indexes do nothing here.
        if (which == 0) {
            presenter.bindDevice(serialNum, mac);
        }
    }

    private void onLocationDialogClick(DialogInterface dialog, int which) {
        checkPermissions();
    }

    @Override
    public void startAuthView() {
        Intent intent = new Intent(DeviceBindActivity.this, BindAuthViewActivity.class);
        // The auth screen reads this serial back as its "deviceSn" extra.
        intent.putExtra("deviceSn", serialNum);
        startActivityForResult(intent, REQUEST_AUTH);
    }

    @Override
    public void startScanCode() {
        Intent intent = new Intent(DeviceBindActivity.this, ScanActivity.class);
        // Scan mode 3 is passed here, while type 4 passes 1. The result returns under
        // REQUEST_SCAN_BIND and is handled in onActivityResult.
        intent.putExtra("scan", 3);
        startActivityForResult(intent, REQUEST_SCAN_BIND);
    }

    private void startBleScan() {
        presenter.scanBLEDevice();
    }

}
