/*
 * Holds SDK-wide state in static fields and hands out the health managers built from it. init must
 * run first: it stores the application context, the environment flag and the credentials that the
 * getters and MiaoHealthImpl rely on. It then starts a delayed background replay of requests
 * cached on disk. setDeviceSn loads a device-binding request into the caller's WebView, using the
 * stored account values.
 */
package cn.jalvovio.core.lib;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalvovio.core.lib.account.AccountConfig;
import cn.jalvovio.core.lib.cache.CacheFileManager;
import cn.jalvovio.core.lib.cache.JsonConverter;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.net.NetUtils;
import cn.jalvovio.core.lib.util.Log2;
import cn.jalvovio.core.lib.util.TimeUtils;
import cn.jalvovio.core.lib.webview.MiaoCoreWebViewClient;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.MiaoHealthElder;
import cn.jalvovio.lib.listeners.MiaoInitListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * miao 核心
 *
 */
public class MiaoCore {

	/**
	 * Overwritten by TimeUtils.getReal in init, so the initial true only holds until init runs.
	 */
	public static Boolean realEnvironment = true;//true 生产环境   false测试环境
	private static Context appContext;

	/**
	 * Incremented on each setDeviceSn call and passed to NetUtils.makeHeader, so each request in
	 * the process gets a new value.
	 */
	private static long requestCounter = 0;

	public static String appId;
	public static String appKey;

	private static final long CACHE_SEND_DELAY_MS = 1000 * 30;//三十秒后 开始发送缓存
	/**
	 * The replay thread clears this when it starts running and sets it again when the loop ends,
	 * so sendCacheUrl calls made while a replay runs start no second thread.
	 */
	private static boolean cacheSendEnabled = true;//发送缓存期间的锁定

	public static void init(Application context, String appId, String appKey, final MiaoInitListener listener) {
		appContext = context.getApplicationContext();
		realEnvironment = TimeUtils.getReal();
		MiaoCore.appId = appId;
		MiaoCore.appKey = appKey;
		MiaoHealthImpl.getInstance(appContext).init(context, appId, appKey, listener);
		Log.i("MiaoCoreApplication", "MiaoCoreApplication===init======" + appId + "  " + appKey);
		sendCacheUrl();
	}

	public static MiaoCoreWebViewClient getMiaoWebViewClient(WebViewClient webViewClient) {
		Log.e("MiaoCoreApplication", "getMiaoWebViewClient: ");
		return new MiaoCoreWebViewClient(webViewClient);
	}

	public static MiaoHealth getMiaoHealthManager() {
		Log2.e("MiaoCoreApplication", "检查环境 " + realEnvironment);
		// Returns the MiaoHealthImpl that init set up; before init runs, appContext is still null.
		return MiaoHealthImpl.getInstance(appContext);
	}

	public static Context getMiaoContext() {
		return appContext;
	}

	public static MiaoHealthElder getMiaoHealthElderManager() {
		return ElderManagerProvider.getInstance(appContext);
	}

	/**
	 * 发送离线缓存的url
	 */
	public static void sendCacheUrl() {
		if (!cacheSendEnabled) {
			return;
		}
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				cacheSendEnabled = false;
				try {
					// Waits 30 seconds (1000 * 30 ms) before the replay; an interrupt only cuts
					// the wait short, and the replay still runs.
					Thread.sleep(CACHE_SEND_DELAY_MS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//发送缓存请求
				JsonConverter jsonConverter = JsonConverter.getInstance();
				ArrayList<String> urlFileName = CacheFileManager.getInstance().getUrlFileName();
				for (String fileName : urlFileName) {
					if (TextUtils.isEmpty(fileName)) {//读取到的文件名为空 计算下一个
						continue;
					}
					// The file-name suffix picks GET or POST for the replay; names that match
					// neither suffix are skipped.
					if (fileName.trim().endsWith("_GET.dat")) {
						jsonConverter.setGETRequset(fileName);
					} else if (fileName.trim().endsWith("_POST.dat")) {
						jsonConverter.setPOSTRequset(fileName);
					}
				}
				cacheSendEnabled = true;
			}
		});
		mThread.start();
	}

	public static void setDeviceSn(WebView mDeviceWebView, String deviceSn, String bracId) {
		// 设备绑定
		HashMap<String, Object> paramBind = new HashMap<String, Object>();
		paramBind.put("open_appid", AccountConfig.getOpenAppId());
		paramBind.put("access_token", AccountConfig.getAccessToken());
		paramBind.put("open_id", AccountConfig.getOpenId());
		paramBind.put("device_sn", deviceSn);
		paramBind.put("timestamp", System.currentTimeMillis());

		// makeURL builds the address from the bind URL constant and this parameter map, whose
		// timestamp is the current time in milliseconds.
		mDeviceWebView.loadUrl(NetUtils.makeURL(ApiUrls.DEVICE_AUTH2_BIND_ALT_URL, paramBind), NetUtils.makeHeader(requestCounter++));
	}


	public static void deleteAllCacheUrls() {
		CacheFileManager cacheFileManager = CacheFileManager.getInstance();
		// Removes the whole cache directory, so any queued GET and POST files are dropped before a
		// later replay can send them.
		cacheFileManager.deleteDirectory(cacheFileManager.getCacheDirectory());
	}
}
