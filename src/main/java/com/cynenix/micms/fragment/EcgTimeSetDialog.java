/*
 * Dialog where the user enters an ECG start time as hours, minutes and seconds, each field
 * optional. On confirm, checkInput turns the fields into seconds and accepts the value only if it
 * does not exceed limitTime. An accepted value goes to the WaveUpdater as an Intent, and then the
 * dialog closes. The Android lifecycle drives setup: onCreate makes the DialogHelper, onCreateView
 * inflates the layout and calls initViews and then setListeners, and onResume sizes the window.
 * updateLimitTime can raise the limit at any time, but it redraws the limit text only while the
 * dialog is showing.
 */
package com.cynenix.micms.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynenix.micms.R;
import com.cynenix.micms.listener.WaveUpdater;
import com.cynenix.micms.util.StringUtils;
import com.cynenix.micms.util.TimeFormatter;
import com.cynenix.micms.util.DialogHelper;

/**
 * 设置心电起始时间的对话框类
 */
public class EcgTimeSetDialog extends DialogFragment {
	/**
	 * Dialog样式设置类
	 */
	protected DialogHelper dialogSizer;
	/**
	 * 最大时间限制
	 */
	private float limitTime;
	/**
	 * 选择的时间
	 */
	private float pickedTime;
	/**
	 * 是否被确认
	 */
	private boolean confirmed;
	/**
	 * 此fragment的根view
	 */
	private View rootView;
	/**
	 * 最大时间限制显示
	 */
	private TextView limitTimeText;
	private EditText hourEdit;
	private EditText minEdit;
	private EditText secEdit;
	private Button confirmButton;
	private Toolbar toolbar;
	/**
	 * 用于通知波形更新
	 */
	private WaveUpdater updateListener;

	/**
	 * 校验输入的时间，未超过最大时间限制时保存为选择的时间
	 * @return 确认成功返回true，否则为false
	 */
	private boolean checkInput() {
		// Empty fields add nothing, so entering only "90" in the seconds field gives 90 seconds. A
		// non-numeric entry makes Float.valueOf throw NumberFormatException, which this method
		// does not catch.
		String hour = hourEdit.getText().toString();
		String min = minEdit.getText().toString();
		String sec = secEdit.getText().toString();
		float startTime = 0;
		if (!StringUtils.isEmpty(hour)) {
			startTime += Float.valueOf(hour) * 3600;
		}
		if (!StringUtils.isEmpty(min)) {
			startTime += Float.valueOf(min) * 60;
		}
		if (!StringUtils.isEmpty(sec)) {
			startTime += Float.valueOf(sec);
		}
		// A small tolerance absorbs float rounding. With limitTime 100, an input of 0:1:40 gives
		// 100, the difference is 0 and the time is accepted. An input of 0:1:41 gives a difference
		// of 1, so a toast is shown and pickedTime keeps its old value.
		if (startTime - limitTime < 9.999999747378752E-5) {
			pickedTime = startTime;
			return true;
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.error_ecg_time_set), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
	}

	/**
	 * 获取待显示的布局文件
	 * @return 待显示的布局文件id
	 */
	protected int getLayoutId() {
		return R.layout.ecg_time_set;
	}

	/**
	 * 初始化控件
	 */
	protected void initViews() {
		limitTimeText = (TextView) rootView.findViewById(R.id.ecg_time_limit);
		hourEdit = (EditText) rootView.findViewById(R.id.time_edit_hour);
		minEdit = (EditText) rootView.findViewById(R.id.time_edit_min);
		secEdit = (EditText) rootView.findViewById(R.id.time_edit_sec);
		confirmButton = (Button) rootView.findViewById(R.id.ecg_time_set_btn);
		toolbar = (Toolbar) rootView.findViewById(R.id.ecg_time_set_toolbar);

		toolbar.setTitle(getString(R.string.ecg_time_set_title));
		StringBuilder limitTimeSb = new StringBuilder();
		// The cast drops any fraction, so a limit of 90.7 seconds is formatted as 90 seconds,
		// while checkInput still compares against the full 90.7.
		limitTimeSb.append("00:00:00~").append(
				TimeFormatter.secToTime((int) limitTime));
		limitTimeText.setText(limitTimeSb.toString());
	}

	/**
	 * 设置监听事件
	 */
	protected void setListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// updateWave is called without a null check, so setUpdateListener must be called
				// before the user can confirm.
				if (checkInput()) {
					confirmed = true;
					Intent intent = new Intent();
					// The receiver reads the keys "dialog_fragment_confirmed" and "start_time" (a
					// float of seconds).
					intent.putExtra("dialog_fragment_confirmed", confirmed);
					intent.putExtra("start_time", pickedTime);
					updateListener.updateWave(intent);
					dismiss();
				}
			}
		});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The DialogHelper must exist before onResume, which uses it to size the window.
		dialogSizer = new DialogHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The title feature has to be requested before the content view is set up, which is why
		// this call comes before inflation.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = inflater.inflate(getLayoutId(), container, false);
		initViews();
		setListeners();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sizing is redone on every resume so the window wraps its content each time the dialog is
		// shown again.
		dialogSizer.setWrapDialog(getDialog());
		getDialog().setCanceledOnTouchOutside(true);
	}

	/**
	 * 设置波形更新监听
	 * @param listener 波形更新接口
	 */
	public void setUpdateListener(WaveUpdater listener) {
		this.updateListener = listener;
	}

	/**
	 * 更新时间限制显示(界面为显示状态时)
	 * @param value 时间增量秒数
	 */
	public void updateLimitTime(float value) {
		// The limit always grows, even while the dialog is hidden. The guard skips only the text
		// refresh, so the next initViews still shows the new total.
		limitTime += value;
		if (getDialog() != null && getDialog().isShowing()) {
			StringBuilder limitTimeSb = new StringBuilder();
			limitTimeSb.append("00:00:00~").append(
					TimeFormatter.secToTime((int) limitTime));
			limitTimeText.setText(limitTimeSb.toString());
		}
	}
}
