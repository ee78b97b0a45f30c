/*
 * Connects H5WebActivity's WebView field to the view with id wv_h5 and clears it again on unbind,
 * chaining to the base activity binding for everything else.
 */
package com.seltavik.jkehrvip.modules.h5;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;

public class H5WebActivity_ViewBinding extends BaseActivity_ViewBinding{
    private H5WebActivity target;

    @UiThread
    public H5WebActivity_ViewBinding(H5WebActivity target) {
        // Uses the window's decor view as the root, so the whole activity window is searched.
        this(target,target.getWindow().getDecorView());
    }

    @UiThread
    public H5WebActivity_ViewBinding(H5WebActivity target, View source) {
        super(target,source);
        this.target = target;
        // Butter Knife's required lookup fails if the view is missing or is not a WebView.
        target.mWvH5 =  Utils.findRequiredViewAsType(source,R.id.wv_h5,"field 'mWvH5'",WebView.class);
    }

    @Override
    public void unbind(){
        H5WebActivity target = this.target;
        // Because target is cleared on the first call, a second unbind throws.
        if(target == null){
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target =null;
        target.mWvH5 =null;
        // The subclass field is cleared before the base binding clears its own fields.
        super.unbind();
    }
}
