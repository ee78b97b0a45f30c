/*
 * Screen contract the presenter calls to open the result page for a parsed reading.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinput;

import android.os.Bundle;

import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BaseView;

public interface VoiceInputView extends BaseView {
    void goToVoiceInputResultPage(Class<? extends BaseActivity> clazz, Bundle bundle);
}
