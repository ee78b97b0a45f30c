/*
 * Connects AddDeviceActivity's annotated fields to the views in its layout and wires the add
 * button to onClick, then undoes all of it on unbind. The one-argument constructor looks views up
 * from the window's decor view, while the two-argument one accepts any root view. Each lookup
 * fails with an error naming the field if the id is missing or the view has the wrong type.
 */
package com.seltavik.jkehrvip.modules.me.devices.adddevices;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.FlatButton;

public class AddDeviceActivity_ViewBinding extends BaseActivity_ViewBinding {
    private AddDeviceActivity target;
    /**
     * Kept so unbind can still remove the click listener after the target's button field has been
     * cleared.
     */
    private View buttonView;

    @UiThread
    public AddDeviceActivity_ViewBinding(AddDeviceActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public AddDeviceActivity_ViewBinding(final AddDeviceActivity target, View source) {
        super(target, source);
        this.target = target;

        target.mTvAddDeviceState = Utils.findRequiredViewAsType(source, R.id.tv_add_device_state,
                "field 'mTvAddDeviceState'", TextView.class);
        target.mLvAddDevices = Utils.findRequiredViewAsType(source, R.id.lv_add_devices,
                "field 'mLvAddDevices'", ListView.class);
        View view = Utils.findRequiredView(source, R.id.fb_add_device, "field 'mFbAddDevice' " +
                "and method 'onClick'");
        target.mFbAddDevice = Utils.castView(view, R.id.fb_add_device,
                "field 'mFbAddDevice'", FlatButton.class);
        buttonView = view;
        // The debouncing listener drops rapid repeat taps, so one press triggers onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        AddDeviceActivity target = this.target;
        // Calling unbind a second time throws, because the first call clears target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTvAddDeviceState = null;
        target.mLvAddDevices = null;
        target.mFbAddDevice = null;

        buttonView.setOnClickListener(null);
        buttonView = null;

        super.unbind();
    }
}
