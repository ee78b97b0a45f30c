/*
 * Binds VoiceInputActivity's five annotated view fields to views from the layout and clears them
 * again. Construction first runs the base binding, then looks up each id in the source view, by
 * default the window's decor view, and assigns the typed view to its field. unbind reverses this,
 * nulling the fields before delegating to the base class, and can succeed only once.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinput;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity_ViewBinding;
import com.seltavik.jkehrvip.widget.WaveView;

public class VoiceInputActivity_ViewBinding extends BaseActivity_ViewBinding {
    private VoiceInputActivity target;

    @UiThread
    public VoiceInputActivity_ViewBinding(VoiceInputActivity target) {
        // Uses the decor view as the source, so any id in the activity's content can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VoiceInputActivity_ViewBinding(VoiceInputActivity target, View source) {
        super(target, source);
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type; the quoted string
        // names the field in that message.
        target.mIvRecord = Utils.findRequiredViewAsType(source, R.id.iv_record, "field 'mIvRecord'", ImageView.class);
        target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'mWaveView'", WaveView.class);
        target.mVoiceLine = Utils.findRequiredViewAsType(source, R.id.voice_line, "field 'mVoiceLine'", VoiceLineView.class);
        target.mTvSayTip = Utils.findRequiredViewAsType(source, R.id.tv_say_tip, "field 'mTvSayTip'", TextView.class);
        target.mTvParseResult = Utils.findRequiredViewAsType(source, R.id.tv_parse_result, "field 'mTvParseResult'", TextView.class);
    }

    @Override
    public void unbind() {
        VoiceInputActivity target = this.target;
        if (target == null) {
            // A second unbind fails here because the first one cleared target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mIvRecord = null;
        target.mWaveView = null;
        target.mVoiceLine = null;
        target.mTvSayTip = null;
        target.mTvParseResult = null;

        super.unbind();
    }
}
