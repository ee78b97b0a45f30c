/*
 * Drives the login screen: phone plus SMS code login, WeChat login, and agreement consent. The
 * input watcher and the agreement checkbox each feed the submit button's color, which turns
 * primary only when both report true. Submit clicks are throttled, pass through the presenter's
 * check, and then go to AccountApi. Captcha taps validate the number, create a fresh countdown
 * timer and hand off to the presenter, which reports back through captchaSuccess or
 * captchaFailure. WeChat results arrive as an EventBus event, so the activity registers during
 * setup and unregisters in onDestroy.
 */
package com.seltavik.jkehrvip.modules.login.main;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.jakewharton.rxbinding2.view.RxView;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.im.utils.StringUtils;
import com.seltavik.jkehrvip.modules.login.bindphone.BindPhoneActivity;
import com.seltavik.jkehrvip.modules.login.main.event.WeixinLoginEvent;
import com.seltavik.jkehrvip.modules.login.main.model.ApiError;
import com.seltavik.jkehrvip.modules.login.main.watcher.LoginInputWatcher;
import com.seltavik.jkehrvip.modules.login.protocol.ProtocolActivity;
import com.seltavik.jkehrvip.modules.main.MainActivity;
import com.seltavik.jkehrvip.sync.AccountApi;
import com.seltavik.jkehrvip.sync.MiaoInitApi;
import com.seltavik.jkehrvip.sync.WeChatLoginHelper;
import com.seltavik.jkehrvip.sync.callback.InitCallback;
import com.seltavik.jkehrvip.sync.callback.LoginCallback;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.CaptchaCountDownTimer;
import com.seltavik.jkehrvip.utils.PhoneUtils;
import com.seltavik.jkehrvip.utils.WeChatUtils;
import com.seltavik.jkehrvip.widget.ClearEditText;
import com.seltavik.jkehrvip.widget.FlatButton;

import io.reactivex.disposables.Disposable;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity<LoginView, LoginPresenter> implements LoginView {

	@BindView(R.id.et_login_phone)
	ClearEditText mEtLoginPhone;
	@BindView(R.id.et_login_captcha)
	EditText mEtLoginPsw;
	@BindView(R.id.tv_get_captcha)
	TextView mTvGetCaptcha;
	@BindView(R.id.fb_login_submit)
	FlatButton mFbLoginSubmit;
	@BindView(R.id.check_box)
	CheckBox mCheckbox;
	@BindView(R.id.tv_register_protocol)
	TextView mTvRegProtocol;

	/**
	 * Recreated on each accepted captcha tap and null until the first one, so captchaSuccess and
	 * captchaFailure rely on such a tap having run first.
	 */
	private CaptchaCountDownTimer captchaTimer;
	/**
	 * Request code passed when opening the agreement page; onActivityResult does not compare it.
	 */
	private int protocolRequestCode = 0x6f;
	/**
	 * Last value reported by the input watcher; combined with the checkbox state to pick the
	 * submit color.
	 */
	private boolean protocolAgreed = false;

	/**
	 * Rx subscriptions held until onDestroy disposes and clears them.
	 */
	protected LinkedList<Disposable> disposables = new LinkedList<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void registerEventBus() {
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initListeners() {
		bindInputListeners();
	}

	private void bindInputListeners() {
		LoginInputWatcher loginInputWatcher = new LoginInputWatcher();
		loginInputWatcher.addAllEditText(mEtLoginPhone, mEtLoginPsw);
		// The watcher's boolean goes into protocolAgreed and the checkbox listener below reads it,
		// so each handler reads the other's state and the color stays right whichever input
		// changes last.
		loginInputWatcher.setChangeListener(agreed -> onProtocolChecked(agreed));
		mCheckbox.setOnCheckedChangeListener((buttonView, isChecked) ->
				updateSubmitColor(buttonView, isChecked));

		// 防止提交按钮被连续点击
		Disposable disposable = RxView.clicks(mFbLoginSubmit).throttleFirst(1, TimeUnit.SECONDS).subscribe(click -> {
			onSubmitClick(click);
		});
		disposables.add(disposable);
	}

	/**
	 * 根据选择按钮和输入状态更改提交按钮背景
	 *
	 * @param buttonView
	 * @param isChecked
	 */
	private void updateSubmitColor(CompoundButton buttonView, boolean isChecked) {
		// Primary color only when the box is now checked and the watcher last reported true; every
		// other combination gets the dimmed color.
		if (isChecked && protocolAgreed)
			mFbLoginSubmit.setButtonColor(getResources().getColor(R.color.colorPrimary));
		else
			mFbLoginSubmit.setButtonColor(getResources().getColor(R.color.color_38000000));
	}

	private void onSubmitClick(Object object) {
		String phone = mEtLoginPhone.getText().toString();
		String psw = mEtLoginPsw.getText().toString();
		// check shows its own message on failure, so a false result ends here with no request.
		if (mPresenter.check(phone, psw, mCheckbox.isChecked())) {
			new AccountApi().phoneLogin(phone, psw, new LoginCallback() {
				@Override
				public void onFailure(ApiError apiError) {
					showMessage(apiError.getMessage());
				}

				@Override
				public void onSuccess(ApiError apiError, String openId) {
					// Init runs before either branch, and its outcome is not awaited because both
					// callbacks in miaoInit are empty.
					miaoInit();
					// A non-empty openId opens the main screen, logs a stat event and closes this
					// page; an empty or null one opens phone binding without calling finish here.
					if (!TextUtils.isEmpty(openId)) {
						ActivityUtils.startActivity(LoginActivity.this, MainActivity.class, null, true);
						StatService.onEvent(LoginActivity.this, "loginId", "登录", 2);
						finish();
					} else {//绑定手机号
						ActivityUtils.startActivity(LoginActivity.this, BindPhoneActivity.class, null, true);
					}
				}
			});
		}
	}

	/**
	 * 接口初始化
	 */
	public void miaoInit() {
		// Neither callback does anything, so callers carry on without waiting for the init result.
		new MiaoInitApi().miaoInit(new InitCallback() {
			@Override
			public void onFailure(int i, String s) {
			}

			@Override
			public void onSuccess() {
			}
		});
	}

	/**
	 * 输入框状态变化时更改提交按钮背景
	 *
	 * @param isAgreed
	 */
	private void onProtocolChecked(boolean isAgreed) {
		this.protocolAgreed = isAgreed;
		if (protocolAgreed && mCheckbox.isChecked())
			mFbLoginSubmit.setButtonColor(getResources().getColor(R.color.colorPrimary));
		else
			mFbLoginSubmit.setButtonColor(getResources().getColor(R.color.color_38000000));
	}

	@Override
	public void captchaSuccess() {
		// Starts the timer built in onClick for this request; every accepted tap replaces the
		// previous timer reference.
		captchaTimer.start();
	}

	@Override
	public void captchaFailure() {
		// Calling onFinish directly runs the timer's finish handling now instead of after the
		// countdown, and cancel then stops any further ticks.
		captchaTimer.onFinish();
		captchaTimer.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent updates the checkbox, whatever the request or result code; a missing
		// "checkbox" extra defaults to checked, and setChecked fires the color listener when the
		// state changes.
		if (data != null) {
			boolean checkbox = data.getBooleanExtra("checkbox", true);
			mCheckbox.setChecked(checkbox);
		}
	}

	@OnClick({R.id.tv_get_captcha, R.id.tv_register_protocol, R.id.ll_login_wx})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_login_wx://微信登录
				if (WeChatUtils.isWXAppInstalled()) {
					new WeChatLoginHelper().weChatLogin();
				} else {
					showMessage("请安装微信客户端");
				}
				break;
			case R.id.tv_get_captcha://获取验证码
				String phone = mEtLoginPhone.getText().toString();
				// Empty input and a bad format are rejected before a timer is created, so no
				// countdown exists for them.
				if (StringUtils.isEmpty(phone)) {
					showMessage("请填写手机号码");
					return;
				} else if (!PhoneUtils.isMobileNO(phone)) {
					showMessage("手机号格式错误");
					return;
				}
				// 60 000 ms in total with 1 000 ms ticks gives 60 steps on the label; it starts
				// only when the presenter reports success.
				captchaTimer = new CaptchaCountDownTimer(60 * 1000, 1000, this.mTvGetCaptcha);
				mPresenter.getSmsTokenAndCaptcha(phone);
				break;
			case R.id.tv_register_protocol://注册协议
				Intent intent2 = new Intent(this, ProtocolActivity.class);
				startActivityForResult(intent2, protocolRequestCode);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the throttled click subscription, stops any running countdown, and unregisters
		// to match registerEventBus.
		disposeSubscriptions();
		if (captchaTimer != null) {
			captchaTimer.cancel();
		}
		EventBus.getDefault().unregister(this);
	}

	private void disposeSubscriptions() {
		for (Disposable subscription : disposables) {
			// Skips null or already disposed entries, then clears the list so a second call does
			// nothing.
			if (subscription != null && !subscription.isDisposed()) {
				subscription.dispose();
			}
		}
		disposables.clear();
	}

	@Override
	public String getPageName() {
		return "登录";
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void wxLoginSuccess(WeixinLoginEvent event) {
		new AccountApi().wechatLogin(event.getWeixinCode(), new LoginCallback() {
			@Override
			public void onFailure(ApiError apiError) {
				showMessage(apiError.getMessage());
			}

			@Override
			public void onSuccess(ApiError apiError, final String openId) {
				// This path also needs a non-null apiError to reach the main screen. Like the
				// phone path, it runs miaoInit before either navigation; it sends no stat event.
				miaoInit();
				if (apiError != null && !TextUtils.isEmpty(openId)) {
					ActivityUtils.startActivity(LoginActivity.this, MainActivity.class, null, true);
					LoginActivity.this.finish();
				} else {//绑定手机号
					ActivityUtils.startActivity(LoginActivity.this, BindPhoneActivity.class, null, true);
				}
			}
		});
	}
}
