/*
 * Shows a full-width popup with an inflated layout whose wave view renders an array of ECG samples
 * passed in by the caller. The Context constructor inflates the layout, looks up the wave view and
 * sets size, focus, outside touch, animation and back-key handling. createPop then rebuilds the
 * wave view's configuration, bitmaps and grid, loads the samples and draws the trace. createPop
 * needs the Context constructor, because the no-argument constructor leaves the wave view unset.
 */
package com.cynenix.micms.draw;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cynenix.micms.R;

public class EcgPopupWindow extends PopupWindow {

	private Context context;
	private View popView;
	private EcgWaveView waveView;

	public EcgPopupWindow() {
		super();
	}

	public EcgPopupWindow(Context context) {
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popView = inflater.inflate(R.layout.abnormal_rhythm_pop, null);
		setContentView(popView);
		waveView = (EcgWaveView) popView.findViewById(R.id.piece_ecg_wave);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setAnimationStyle(R.style.popwindow_anim_style);
		// 当点击了返回键，取消显示
		this.getContentView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Only the back key's down event is consumed, and only while the popup is showing,
				// so the up event and all other keys pass on.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (EcgPopupWindow.this.isShowing()) {
						EcgPopupWindow.this.dismiss();
						return true;
					}
				}
				return false;
			}
		});
	}

	private void initWave() {
		// The rect's right and bottom take the layout-param width and height as given, rather than
		// being computed from the view's edges.
		Rect rect = new Rect(waveView.getLeft(), waveView.getTop(),
				waveView.getLayoutParams().width,
				waveView.getLayoutParams().height);
		waveView.setBgRect(rect);
		waveView.initPopWaveParams();
		waveView.drawBitmap();
		waveView.drawPopWaveBg();
		waveView.invalidate();
	}

	/**
	 * Each call runs initWave again, which creates a new configuration, renderer and bitmaps
	 * before the samples load. A reused popup therefore does not keep the previous grid. It
	 * returns this so the call can be chained with show.
	 */
	public EcgPopupWindow createPop(short[] lists) {
		initWave();
		waveView.initWaveData(lists);
		waveView.drawWave();
		waveView.invalidate();
		return this;
	}

}
