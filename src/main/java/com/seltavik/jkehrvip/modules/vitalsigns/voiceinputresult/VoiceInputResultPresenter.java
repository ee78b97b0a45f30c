/*
 * Validates and uploads one vital-sign reading for a member, then reports back to the view. Each
 * of the four submit methods rejects empty input with a prompt. It then builds a parameter map
 * holding memberId plus one type-specific key, and sends it with httpGetWithToken to its own URL.
 * A non-null success response calls finishActivity on the view, and a non-null failure shows the
 * error's message. Both callbacks check getView() first, so nothing is shown when it returns null.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult;

import android.text.TextUtils;

import com.seltavik.jkehrvip.api.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpError;
import com.seltavik.jkehrvip.http.HttpManager;
import com.seltavik.jkehrvip.modules.base.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class VoiceInputResultPresenter extends BasePresenter<VoiceInputResultView> {

	public VoiceInputResultPresenter(VoiceInputResultView view) {
		super(view);
	}

	/**
	 * 校验血压输入数据
	 *
	 * @param highBp 高压
	 * @param lowBp 低压
	 *
	 * @return 校验是否通过
	 */
	private boolean validateBloodPressure(String highBp, String lowBp) {
		// High is checked first, so when both are empty only the high prompt appears.
		if (TextUtils.isEmpty(highBp)) {
			getView().showMessage("请输入高压值");
			return false;
		}
		if (TextUtils.isEmpty(lowBp)) {
			getView().showMessage("请输入低压值");
			return false;
		}
		return true;
	}

	/**
	 * 校验其他类型输入数据
	 *
	 * @param msg 校验错误提示信息
	 * @param value 需校验的值
	 *
	 * @return 校验是否通过
	 */
	private boolean validateInput(String msg, String value) {
		// TextUtils.isEmpty treats null as empty, so a null from handleInputResult is rejected
		// here with msg.
		if (TextUtils.isEmpty(value)) {
			getView().showMessage(msg);
			return false;
		}
		return true;
	}

	/**
	 * 提交血压数据
	 *
	 * @param memberId 会员Id
	 * @param highBloodPress 高压
	 * @param lowBloodPress 低压
	 */
	public void submitBloodPressData(int memberId, String highBloodPress, String lowBloodPress) {
		if (!validateBloodPressure(highBloodPress, lowBloodPress)) {
			return;
		}
		Map<String, Object> params = new HashMap<>();
		// The readings are put as the strings received; memberId goes in as an Integer, including
		// -1 when the activity found none.
		params.put("memberId", memberId);
		params.put("highPressure", highBloodPress);
		params.put("lowPressure", lowBloodPress);
		HttpManager.getInstance()
				   .httpGetWithToken(ApiUrls.SUBMIT_BLOOD_PRESSURE, params,
						   new HttpCallback<HttpError>() {
							   @Override
							   public void onFailure(HttpError error) {
								   // A null error here, or a null response in onSuccess, leaves
								   // the screen unchanged with no message.
								   if (error != null) {
									   if (getView() != null) {
										   getView().showMessage(error.getMessage());
									   }
								   }
							   }

							   @Override
							   public void onSuccess(HttpError response) {
								   if (response != null) {
									   if (getView() != null) {
										   getView().finishActivity();
									   }
								   }
							   }
						   });
	}

	/**
	 * 提交血糖数据
	 *
	 * @param memberId 会员Id
	 * @param bloodData 血糖值
	 */
	public void submitBloodSugarData(int memberId, String bloodData) {
		if (!validateInput("请输入血糖值", bloodData)) {
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId);
		// Blood sugar is sent under "range"; body fat uses "rate" and weight uses "weight".
		params.put("range", bloodData);
		HttpManager.getInstance()
				   .httpGetWithToken(ApiUrls.SUBMIT_BLOOD_SUGAR, params,
						   new HttpCallback<HttpError>() {
							   @Override
							   public void onFailure(HttpError error) {
								   if (error != null) {
									   if (getView() != null) {
										   getView().showMessage(error.getMessage());
									   }
								   }
							   }

							   @Override
							   public void onSuccess(HttpError response) {
								   if (response != null) {
									   if (getView() != null) {
										   getView().finishActivity();
									   }
								   }
							   }
						   });
	}

	/**
	 * 提交体脂肪率数据
	 *
	 * @param memberId 会员Id
	 * @param bloodData 体脂肪率值
	 */
	public void submitBodyFatData(int memberId, String bloodData) {
		if (!validateInput("请输入体脂值", bloodData)) {
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId);
		params.put("rate", bloodData);
		HttpManager.getInstance()
				   .httpGetWithToken(ApiUrls.SUBMIT_BODY_FAT, params,
						   new HttpCallback<HttpError>() {
							   @Override
							   public void onFailure(HttpError error) {
								   if (error != null) {
									   if (getView() != null) {
										   getView().showMessage(error.getMessage());
									   }
								   }
							   }

							   @Override
							   public void onSuccess(HttpError response) {
								   if (response != null) {
									   if (getView() != null) {
										   getView().finishActivity();
									   }
								   }
							   }
						   });
	}

	/**
	 * 提交体重数据
	 *
	 * @param memberId 会员Id
	 * @param bloodData 体重值
	 */
	public void submitWeightData(int memberId, String bloodData) {
		if (!validateInput("请输入体重值", bloodData)) {
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId);
		// Weight follows the same flow as the other submits; success closes both voice screens
		// through the view's finishActivity.
		params.put("weight", bloodData);
		HttpManager.getInstance()
				   .httpGetWithToken(ApiUrls.SUBMIT_WEIGHT, params,
						   new HttpCallback<HttpError>() {
							   @Override
							   public void onFailure(HttpError error) {
								   if (error != null) {
									   if (getView() != null) {
										   getView().showMessage(error.getMessage());
									   }
								   }
							   }

							   @Override
							   public void onSuccess(HttpError response) {
								   if (response != null) {
									   if (getView() != null) {
										   getView().finishActivity();
									   }
								   }
							   }
						   });
	}
}
