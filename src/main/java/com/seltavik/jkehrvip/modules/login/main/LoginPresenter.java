/*
 * Validates login input and requests an SMS code in two chained GETs: first a token for the
 * number, then the captcha send carrying that token. Results go back to the view as a message plus
 * captchaSuccess or captchaFailure, which the activity uses to start or reset its countdown.
 */
package com.seltavik.jkehrvip.modules.login.main;

import android.text.TextUtils;

import com.seltavik.jkehrvip.constant.ApiUrls;
import com.seltavik.jkehrvip.http.BaseResponse;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.login.main.model.SmsTokenResponse;
import com.seltavik.jkehrvip.utils.PhoneUtils;
import com.seltavik.jkehrvip.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录页面逻辑
 */
public class LoginPresenter extends BasePresenter<LoginView> {

	public LoginPresenter(LoginView view) {
		super(view);
	}

	/**
	 * 携带token请求发送验证码
	 *
	 * @param mobile
	 * @param smsToken
	 */
	private void requestCaptcha(String mobile, String smsToken) {
		// Captured once at call time; the callbacks still check getView() before using it.
		final LoginView view = getView();
		Map<String, Object> params = new HashMap<>();
		params.put("mobilePhone", mobile);
		params.put("token", smsToken);
		HttpClient.getInstance().httpGet(ApiUrls.SEND_CAPTCHA, params, new HttpCallback<BaseResponse>() {
			@Override
			public void onFailure(BaseResponse response) {
				if (getView() != null) {
					view.showMessage(response.getMessage());
					view.captchaFailure();
				}
			}

			@Override
			public void onSuccess(BaseResponse baseResponse) {
				if (getView() != null) {
					getView().showMessage("发送成功");
					view.captchaSuccess();
				}
			}
		});
	}

	/**
	 * 注册信息校验
	 *
	 * @param phone        手机号
	 * @param captcha      验证码
	 * @param isProtocoled 是否勾选注册协议
	 * @return 是否通过校验
	 */
	public boolean check(String phone, String captcha, boolean isProtocoled) {
		// Checks run in this order and only the first failure is shown, e.g. a valid number with
		// an empty code shows the code prompt and returns false even if the box is unchecked.
		if (!PhoneUtils.isMobileNO(phone)) {
			getView().showMessage("手机号格式错误");
		} else if (TextUtils.isEmpty(captcha)) {
			getView().showMessage("请填写验证码");
		} else if (!isProtocoled) {
			getView().showMessage("请阅读悦享健康注册协议");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 获取SMS token 后请求验证码
	 *
	 * @param mobile
	 */
	public void getSmsTokenAndCaptcha(final String mobile) {
		// Same capture as in requestCaptcha; the failure callback reports through it only while
		// getView() is non-null.
		final LoginView view = getView();
		if (StringUtils.isEmpty(mobile)) {
			getView().showMessage("请填写手机号");
		} else {
			Map<String, Object> params = new HashMap<>();
			params.put("mobilePhone", mobile);
			HttpClient.getInstance().httpGet(ApiUrls.SMS_TOKEN, params, new HttpCallback<SmsTokenResponse>() {
				@Override
				public void onSuccess(SmsTokenResponse smsTokenResponse) {
					// A null response or an empty token stops here without calling the view.
					if (smsTokenResponse != null && !StringUtils.isEmpty(smsTokenResponse.getToken())) {
						requestCaptcha(mobile, smsTokenResponse.getToken());
					}
				}

				@Override
				public void onFailure(SmsTokenResponse response) {
					if (getView() != null) {
						view.showMessage(response.getMessage());
						view.captchaFailure();
					}
				}
			});
		}
	}
}
