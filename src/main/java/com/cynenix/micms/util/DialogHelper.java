package com.cynenix.micms.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 按屏幕尺寸计算心电网格数与对话框大小
 */
public class DialogHelper {
	private final DisplayMetrics metrics;

	public DialogHelper(Context context) {
		this.metrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * 屏幕宽度上 1mm 的小格数目
	 */
	public int getSmallGridNum(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.max(10, Math.round(dm.widthPixels / dm.xdpi * 25.4f));
	}

	/**
	 * 文字缩放系数
	 */
	public float caculateScale() {
		return metrics.density;
	}

	/**
	 * 宽为屏幕的 9/10，高为屏幕的 4/5
	 */
	public void setDialogSize(Dialog dialog) {
		Window window = dialog.getWindow();
		if (window != null) {
			window.setLayout(metrics.widthPixels * 9 / 10, metrics.heightPixels * 4 / 5);
		}
	}

	/**
	 * 宽为屏幕的 9/10，高度自适应
	 */
	public void setWrapDialog(Dialog dialog) {
		Window window = dialog.getWindow();
		if (window != null) {
			window.setLayout(metrics.widthPixels * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
