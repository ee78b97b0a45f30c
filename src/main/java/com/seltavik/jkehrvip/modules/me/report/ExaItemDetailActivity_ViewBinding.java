/*
 * Assigns ExaItemDetailActivity's list field from its layout and clears it again on unbind. The
 * one-argument constructor searches the window's decor view. A missing or mistyped id fails with
 * an error that names the field. Calling unbind twice throws, because the stored target is cleared
 * the first time.
 */
package com.seltavik.jkehrvip.modules.me.report;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class ExaItemDetailActivity_ViewBinding extends BaseActivity_ViewBinding {

    private ExaItemDetailActivity target;

    @UiThread
    public ExaItemDetailActivity_ViewBinding(ExaItemDetailActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public ExaItemDetailActivity_ViewBinding(ExaItemDetailActivity target, View source) {
        super(target, source);
        this.target = target;


        target.mRcvExaItem = Utils.findRequiredViewAsType(source, R.id.rcv_exa_item, "field " +
                "'mRcvExaItem'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ExaItemDetailActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRcvExaItem = null;

        super.unbind();
    }
}
