/*
 * Stores, in one Android SharedPreferences file, the watch facts and measuring flags that later
 * commands need, one key per value. The context factory keeps the application context in a static
 * field, and the address factory reuses it, so the context form must run first. Each factory call
 * builds a new object over the same file. Every save uses apply, so readers see the value at once
 * and it reaches disk later.
 */
package com.evmero.protocol.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.setting.CustomSettingData;
import com.evmero.protocol.model.data.FunctionSupportData;
import com.evmero.protocol.model.data.SocialMsgSupport;

/**
 * Writes the state of the connected watch that later commands depend on: what it supports, what
 * it is measuring and the user's height. SpStatusReader reads it back. The SDK serves one watch at
 * a time, so all of it lives in one preferences file; the address form of getVpSpVariInstance
 * needs the context WatchManager set up first.
 */
public class SpHelper {

    /**
     * SpStatusReader opens this file through this constant, and PrefsUtil opens a file of the same
     * name, so keys must stay distinct across all three classes.
     */
    static final String FILE = "evmero_sdk";
    static final String KEY_DETECT_BP = "detect_bp";
    static final String KEY_DETECT_HEART = "detect_heart";
    static final String KEY_DETECT_FTG = "detect_ftg";
    static final String KEY_DETECT_SPO2H = "detect_spo2h";
    static final String KEY_ALL_MSG_LENGTH = "all_msg_length";
    static final String KEY_CONTACT_LENGTH = "contact_msg_length";
    static final String KEY_CALC_STEP_NEW = "calc_step_new";
    static final String KEY_SPORT_MODEL = "sport_model";
    static final String KEY_SPORT_MODEL_DAY = "sport_model_day";
    static final String KEY_PERSON_HEIGHT = "person_height";
    static final String KEY_SOCIAL_MSG = "social_msg";
    static final String KEY_CUSTOM_SETTING = "custom_setting";

    /**
     * Set by the context factory and read by the address factory; it stays null until the context
     * factory has run once.
     */
    static Context appContext;

    final SharedPreferences preferences;

    protected SpHelper(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the application context rather than the one passed in, then opens the file with it.
     */
    public static SpHelper getVpSpVariInstance(Context context) {
        appContext = context.getApplicationContext();
        return new SpHelper(appContext);
    }

    /**
     * The address is not read. If appContext is still null, the constructor throws
     * NullPointerException.
     */
    public static SpHelper getVpSpVariInstance(String address) {
        return new SpHelper(appContext);
    }

    public void saveDetectBp(boolean detecting) {
        preferences.edit().putBoolean(KEY_DETECT_BP, detecting).apply();
    }

    public void saveDetectHeart(boolean detecting) {
        preferences.edit().putBoolean(KEY_DETECT_HEART, detecting).apply();
    }

    public void savePersonHeight(int height) {
        preferences.edit().putInt(KEY_PERSON_HEIGHT, height).apply();
    }

    /**
     * Keeps the two lengths and the sport-model day as ints and reduces two feature statuses to
     * booleans: only SUPPORT stores true, and any other status stores false.
     */
    public void saveDeviceFuctionA7(FunctionSupportData data) {
        preferences.edit()
                .putInt(KEY_ALL_MSG_LENGTH, data.getAllMsgLength())
                .putInt(KEY_CONTACT_LENGTH, data.getContactMsgLength())
                .putBoolean(KEY_CALC_STEP_NEW, data.getNewCalcSport() == EFunctionStatus.SUPPORT)
                .putBoolean(KEY_SPORT_MODEL, data.getSportModel() == EFunctionStatus.SUPPORT)
                .putInt(KEY_SPORT_MODEL_DAY, data.getSportmodelday())
                .apply();
    }

    public void saveDeviceFuctionAD(SocialMsgSupport data) {
        // Stores the object's toString text, so what is kept depends on that method's output.
        preferences.edit().putString(KEY_SOCIAL_MSG, data.toString()).apply();
    }

    public void saveDeviceFuctionB8(CustomSettingData data) {
        preferences.edit().putString(KEY_CUSTOM_SETTING, data.toString()).apply();
    }
}
