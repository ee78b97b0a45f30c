/*
 * Hosts the device-bind web view for one serial number and returns its outcome to the screen that
 * opened it. initViews reads the "deviceSn" extra and hands it to the view after registering a
 * result listener. When the view reports a result, finishWithResult packs it into an intent and
 * finishes. The lifecycle overrides forward resume and pause to the view.
 */
package com.seltavik.jkehrvip.modules.me.devices.devicetype;

import android.content.Intent;

import butterknife.BindView;

import cn.jalvovio.lib.DeviceBindWebView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.presenter.BindAuthViewPresenter;
import com.seltavik.jkehrvip.modules.me.devices.devicetype.view.BindAuthView;

public class BindAuthViewActivity extends BaseActivity<BindAuthView, BindAuthViewPresenter> implements BindAuthView {
	@BindView(R.id.miao_auth_view)
	DeviceBindWebView mMiaoAuthView;//设备绑定 WebView 控件

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bind_auth_view;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		Intent i = getIntent();
		// A missing extra yields null, which is passed on to setDeviceSn unchanged.
		String deviceSn = i.getStringExtra("deviceSn");
		//加载授权绑定页面
		loadAuthView(deviceSn);
	}

	//配置绑定 WebView
	private void loadAuthView(String deviceSn) {

		//先设置绑定结果监听
		mMiaoAuthView.setBindResultNewListener((result, deviceno) -> finishWithResult(result, deviceno));

		//设置SnCode
		mMiaoAuthView.setDeviceSn(deviceSn);
	}

	//关闭绑定并返回相关参数
	private void finishWithResult(int result, String deviceno) {
		Intent i = new Intent();
		i.putExtra("result", result);
		i.putExtra("device_no", deviceno);
		// Result code 2 is the value DeviceBindActivity checks in its REQUEST_AUTH branch, where
		// "result" values 1, -1 and -2 are told apart.
		setResult(2, i);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//同步 WebView 生命周期
		mMiaoAuthView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		//同步 WebView 生命周期
		mMiaoAuthView.onPause();
	}

	@Override
	public String getPageName() {
		return null;
	}
}
