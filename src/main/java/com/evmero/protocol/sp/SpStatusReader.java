/*
 * Reads values under SpHelper's keys from the same preferences file. Each getter is a single
 * lookup that returns false or 0 for a key that was never written.
 */
package com.evmero.protocol.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the watch state that SpHelper writes.
 */
public class SpStatusReader {

    final SharedPreferences preferences;

    protected SpStatusReader(Context context) {
        preferences = context.getSharedPreferences(SpHelper.FILE, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application context, so the reader does not keep the caller's context. Each call
     * returns a new reader over the same file.
     */
    public static SpStatusReader getVpSpVariInstance(Context context) {
        return new SpStatusReader(context.getApplicationContext());
    }

    public boolean isDetectingBp() {
        return preferences.getBoolean(SpHelper.KEY_DETECT_BP, false);
    }

    public boolean isDetectingHeart() {
        return preferences.getBoolean(SpHelper.KEY_DETECT_HEART, false);
    }

    public boolean isDetectingFtg() {
        return preferences.getBoolean(SpHelper.KEY_DETECT_FTG, false);
    }

    public boolean isDetectingSpo2h() {
        return preferences.getBoolean(SpHelper.KEY_DETECT_SPO2H, false);
    }

    /**
     * Packets a pushed message may take.
     */
    public int getAllLength() {
        // Returns 0 until saveDeviceFuctionA7 has run. In SocialMsgUtils, an allLength of 0 puts
        // no cap on the number of packets.
        return preferences.getInt(SpHelper.KEY_ALL_MSG_LENGTH, 0);
    }

    /**
     * Bytes of the contact name in a pushed message; 0 when the watch shows no name.
     */
    public int getNickNameLength() {
        return preferences.getInt(SpHelper.KEY_CONTACT_LENGTH, 0);
    }

    /**
     * Returns the height as savePersonHeight stored it, or 0 before any save.
     */
    public int getPersonHeight() {
        return preferences.getInt(SpHelper.KEY_PERSON_HEIGHT, 0);
    }

    /**
     * True only if the saved status was SUPPORT.
     */
    public boolean isSupportCalcStepNew() {
        return preferences.getBoolean(SpHelper.KEY_CALC_STEP_NEW, false);
    }

    public boolean isSupportSportModel() {
        return preferences.getBoolean(SpHelper.KEY_SPORT_MODEL, false);
    }

    public int getSportModelDay() {
        return preferences.getInt(SpHelper.KEY_SPORT_MODEL_DAY, 0);
    }
}
