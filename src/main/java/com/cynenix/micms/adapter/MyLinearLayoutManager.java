/*
 * A LinearLayoutManager that adds nothing; the one-argument constructor gives the platform's
 * default vertical layout.
 */
package com.cynenix.micms.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 纵向列表布局
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

	public MyLinearLayoutManager(Context context) {
		super(context);
	}
}
