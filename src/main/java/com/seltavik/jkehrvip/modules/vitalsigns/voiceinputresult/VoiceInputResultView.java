package com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult;

import com.seltavik.jkehrvip.modules.base.BaseView;

/**
 * The voice input result page, as its presenter sees it.
 */
public interface VoiceInputResultView extends BaseView {
    /** The reading was submitted: the page closes, with the voice input page behind it. */
    void finishActivity();
}
