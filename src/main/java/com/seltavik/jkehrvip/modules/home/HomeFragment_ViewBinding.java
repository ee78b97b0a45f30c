/*
 * Assigns the fragment's refresh layout and sticky list from the source view tree by id, and nulls
 * both fields on unbind. Target is cleared on the first unbind, so calling it a second time
 * throws. Unlike the activity binding, it has no base class to chain to.
 */
package com.seltavik.jkehrvip.modules.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HomeFragment_ViewBinding implements Unbinder{
    private HomeFragment target;

    @UiThread
    public HomeFragment_ViewBinding(HomeFragment target ,View source){
        this.target = target;
        // Butter Knife's required lookup fails if the id is missing or the view has a different
        // type.
        target.mPrlHome = Utils.findRequiredViewAsType(source,R.id.prl_home,"field 'mPrlHome'",SmartRefreshLayout.class);
        target.mSlvHome = Utils.findRequiredViewAsType(source,R.id.slv_home,"field 'mSlvHome'", StickyListHeadersListView.class);
    }

    @Override
    @CallSuper
    public void unbind(){
        HomeFragment target = this.target;
        if(target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so any later unbind takes the throwing branch above.
        this.target = null;

        target.mPrlHome = null;
        target.mSlvHome = null;
    }
}
