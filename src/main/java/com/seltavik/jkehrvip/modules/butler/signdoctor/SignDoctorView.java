package com.seltavik.jkehrvip.modules.butler.signdoctor;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.butler.signdoctor.model.SignManagerInfo;

import java.util.List;

/**
 * The sign-a-manager screen, as its presenter sees it.
 */
public interface SignDoctorView extends BaseView {
    /** The managers one may shake through, the first shown at once. */
    void setSignData(List<SignManagerInfo> managers);

    /** Signing needs an account: the screen gives way to the login. */
    void startLogin();
}
