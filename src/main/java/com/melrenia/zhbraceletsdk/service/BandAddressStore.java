/*
 * Reads the bound bracelet's MAC, and reads and writes one on/off switch per messaging app, all in
 * one private preferences file. Each switch is a boolean under its own key, and every public
 * switch pair goes through the shared get and set helpers.
 */
package com.melrenia.zhbraceletsdk.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The bound bracelet's MAC and the per-app notification switches, kept in SharedPreferences.
 */
public class BandAddressStore {
    /**
     * Renaming the file or any key leaves values stored under the old name unreachable, and every
     * switch then reads as off again.
     */
    private static final String PREFS_NAME = "band_address_store";
    private static final String KEY_BIND_MAC = "bind_mac";

    private final SharedPreferences prefs;

    public BandAddressStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * When no MAC has been stored, the default string comes back rather than null.
     */
    public String getBindMac() {
        return prefs.getString(KEY_BIND_MAC, "");
    }

    /**
     * A key that was never written reads as false, so each switch starts off.
     */
    private boolean get(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background. A
     * following get sees the new value, but a failed disk write is not reported.
     */
    private void set(String key, boolean enable) {
        prefs.edit().putBoolean(key, enable).apply();
    }

    public boolean isCallEnabled() {
        return get("call");
    }

    public void setCallEnabled(boolean enable) {
        set("call", enable);
    }

    public boolean isFacebookEnabled() {
        return get("facebook");
    }

    public void setFacebookEnabled(boolean enable) {
        set("facebook", enable);
    }

    public boolean isLineEnabled() {
        return get("line");
    }

    public void setLineEnabled(boolean enable) {
        set("line", enable);
    }

    public boolean isLinkedinEnabled() {
        return get("linkedin");
    }

    public void setLinkedinEnabled(boolean enable) {
        set("linkedin", enable);
    }

    public boolean isQqEnabled() {
        return get("qq");
    }

    public void setQqEnabled(boolean enable) {
        set("qq", enable);
    }

    public boolean isSkypeEnabled() {
        return get("skype");
    }

    public void setSkypeEnabled(boolean enable) {
        set("skype", enable);
    }

    public boolean isSmsEnabled() {
        return get("sms");
    }

    public void setSmsEnabled(boolean enable) {
        set("sms", enable);
    }

    public boolean isTwitterEnabled() {
        return get("twitter");
    }

    public void setTwitterEnabled(boolean enable) {
        set("twitter", enable);
    }

    public boolean isViberEnabled() {
        return get("viber");
    }

    public void setViberEnabled(boolean enable) {
        set("viber", enable);
    }

    public boolean isWhatsappEnabled() {
        return get("whatsapp");
    }

    public void setWhatsappEnabled(boolean enable) {
        set("whatsapp", enable);
    }

    public boolean isWxEnabled() {
        return get("wx");
    }

    public void setWxEnabled(boolean enable) {
        set("wx", enable);
    }
}
