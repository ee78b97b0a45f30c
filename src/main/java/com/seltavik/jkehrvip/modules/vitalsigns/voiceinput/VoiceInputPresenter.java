/*
 * Extracts a vital-sign reading from recognized text and opens the result page for it. parseResult
 * picks one parser by input type. Each parser first requires the whole text to match a pattern
 * built around its keyword, then finds the first keyword followed by a number, strips the keyword
 * and stores the number as a string in the bundle. The page opens with that bundle whether or not
 * a value was found, so a failed parse reaches the result page with an empty bundle.
 */
package com.seltavik.jkehrvip.modules.vitalsigns.voiceinput;

import android.os.Bundle;
import android.text.TextUtils;

import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.VIRBloodPressActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.VIRBloodSugarActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.VIRBodyFatActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinputresult.VIRWeightActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoiceInputPresenter extends BasePresenter<VoiceInputView> {
    public VoiceInputPresenter(VoiceInputView voiceInputView) {
        super(voiceInputView);
    }

    /**
     * Sets value_high_press and value_low_press independently and returns true if either is found:
     * 高压120低压89 stores 120 and 89, while 高压120 alone stores only the high value.
     */
    private boolean parseBloodPressure(String res, Bundle bundle) {
        if (TextUtils.isEmpty(res)) {
            return false;
        }
        if (Pattern.matches("[\\w|\\\\u400-\\u9fa5]*(高压|低压)\\d*[\\w|\\\\u400-\\u9fa5]*", res)) {
            boolean format = false;
            Matcher matcher = Pattern.compile("高压\\d+").matcher(res);
            if (matcher.find()) {
                String group = matcher.group();
                String value = group.replace("高压", "");
                bundle.putString("value_high_press", value);
                format = true;
            }
            Matcher matcher1 = Pattern.compile("低压\\d+").matcher(res);
            if (matcher1.find()) {
                String group = matcher1.group();
                String value = group.replace("低压", "");
                bundle.putString("value_low_press", value);
                format = true;
            }
            return format;
        }
        return false;
    }

    /**
     * Keeps an optional decimal part: 血糖3.9 stores 3.9 under value_blood_sugar.
     */
    private boolean parseBloodSugar(String res, Bundle bundle) {
        if (TextUtils.isEmpty(res)) {
            return false;
        }
        if (Pattern.matches("[\\w|\\\\u400-\\u9fa5]*血糖\\d+(\\.\\d+)?[\\w|\\\\u400-\\u9fa5]*", res)) {
            Matcher matcher = Pattern.compile("血糖\\d+(\\.\\d+)?").matcher(res);
            if (matcher.find()) {
                String group = matcher.group();
                String value = group.replace("血糖", "");
                bundle.putString("value_blood_sugar", value);
                return true;
            }
        }
        return false;
    }

    /**
     * The gate accepts a percent sign after the number, but the stored value leaves it out: 体脂18%
     * stores 18 under value_body_fat.
     */
    private boolean parseBodyFat(String res, Bundle bundle) {
        if (TextUtils.isEmpty(res)) {
            return false;
        }
        if (Pattern.matches("[\\w|\\\\u400-\\u9fa5]*体脂\\d+(\\.\\d+)?%*[\\w|\\\\u400-\\u9fa5]*", res)) {
            Matcher matcher = Pattern.compile("体脂\\d+(\\.\\d+)?").matcher(res);
            if (matcher.find()) {
                String group = matcher.group();
                String value = group.replace("体脂", "");
                bundle.putString("value_body_fat", value);
                return true;
            }
        }
        return false;
    }

    /**
     * 体重50.5公斤 stores 50.5 under value_weight; the unit after the number is not stored.
     */
    private boolean parseWeight(String res, Bundle bundle) {
        if (TextUtils.isEmpty(res)) {
            return false;
        }
        if (Pattern.matches("[\\w|\\\\u400-\\u9fa5]*体重\\d+(\\.\\d+)?[\\w|\\\\u400-\\u9fa5]*", res)) {
            Matcher matcher = Pattern.compile("体重\\d+(\\.\\d+)?").matcher(res);
            if (matcher.find()) {
                String group = matcher.group();
                String value = group.replace("体重", "");
                bundle.putString("value_weight", value);
                return true;
            }
        }
        return false;
    }

    /**
     * The parsers' return values are not checked. An unknown input type leaves clazz null, and no
     * page opens.
     */
    public void parseResult(int inputType, String res) {
        Bundle bundle = new Bundle();
        Class<? extends BaseActivity> clazz = null;
        switch (inputType) {
            case VoiceInputActivity.TYPE_BLOOD_PRESSURE: {
                parseBloodPressure(res, bundle);
                clazz = VIRBloodPressActivity.class;
            }
            break;
            case VoiceInputActivity.TYPE_BLOOD_SUGAR: {
                parseBloodSugar(res, bundle);
                clazz = VIRBloodSugarActivity.class;
            }
            break;
            case VoiceInputActivity.TYPE_BODY_FAT: {
                parseBodyFat(res, bundle);
                clazz = VIRBodyFatActivity.class;
            }
            break;
            case VoiceInputActivity.TYPE_WEIGHT: {
                parseWeight(res, bundle);
                clazz = VIRWeightActivity.class;
            }
            break;
            default:
                break;
        }
        if (clazz != null) {
            getView().goToVoiceInputResultPage(clazz, bundle);
        }
    }
}
