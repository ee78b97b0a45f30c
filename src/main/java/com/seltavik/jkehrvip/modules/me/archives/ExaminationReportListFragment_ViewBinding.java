/*
 * Finds the examination list fragment's refresh layout, list and empty text by id in the given
 * view and puts them into the fragment's fields. unbind clears those fields once.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.seltavik.jkehrvip.R;

/**
 * Binds the list fragment's refresh layout, list and empty text.
 */
public class ExaminationReportListFragment_ViewBinding implements Unbinder {
    private ExaminationReportListFragment target;

    @UiThread
    public ExaminationReportListFragment_ViewBinding(ExaminationReportListFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when a view is absent or of the wrong type, and the
        // message names the field it was meant for.
        target.mPrlReports = Utils.findRequiredViewAsType(source, R.id.prl_report, "field 'mPrlReports'", SmartRefreshLayout.class);
        target.mRvReports = Utils.findRequiredViewAsType(source, R.id.rv_report, "field 'mRvReports'", RecyclerView.class);
        target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ExaminationReportListFragment target = this.target;
        // Calling unbind twice throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's hold on views that are gone.
        target.mPrlReports = null;
        target.mRvReports = null;
        target.mTvEmpty = null;
    }
}
