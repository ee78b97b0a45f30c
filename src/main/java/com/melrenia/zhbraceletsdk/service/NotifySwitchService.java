/*
 * Exposes notification switches as paired get_ and set_ methods, one pair for each of eleven
 * channels, such as calls, SMS and messaging apps. Every method forwards straight to a
 * BandAddressStore built from the supplied Context. This class keeps no flag values of its own, so
 * whether a setting lasts or is shared between instances depends on that store.
 */
package com.melrenia.zhbraceletsdk.service;

import android.content.Context;

public class NotifySwitchService {
    private BandAddressStore settings;

    /**
     * Each instance builds its own store from the given context.
     */
    public NotifySwitchService(Context context) {
        this.settings = new BandAddressStore(context);
    }

    /**
     * Each read goes to the store with no caching, so a set_call on this instance is seen by the
     * next get_call.
     */
    public boolean get_call() {
        return this.settings.isCallEnabled();
    }

    public boolean get_facebook() {
        return this.settings.isFacebookEnabled();
    }

    public boolean get_line() {
        return this.settings.isLineEnabled();
    }

    public boolean get_linkedin() {
        return this.settings.isLinkedinEnabled();
    }

    public boolean get_qq() {
        return this.settings.isQqEnabled();
    }

    public boolean get_skype() {
        return this.settings.isSkypeEnabled();
    }

    public boolean get_sms() {
        return this.settings.isSmsEnabled();
    }

    public boolean get_twitter() {
        return this.settings.isTwitterEnabled();
    }

    public boolean get_viber() {
        return this.settings.isViberEnabled();
    }

    public boolean get_whatsapp() {
        return this.settings.isWhatsappEnabled();
    }

    public boolean get_wx() {
        return this.settings.isWxEnabled();
    }

    /**
     * The flag is passed through unchanged, with no check here.
     */
    public void set_call(boolean enable) {
        this.settings.setCallEnabled(enable);
    }

    public void set_facebook(boolean enable) {
        this.settings.setFacebookEnabled(enable);
    }

    public void set_line(boolean enable) {
        this.settings.setLineEnabled(enable);
    }

    public void set_linkedin(boolean enable) {
        this.settings.setLinkedinEnabled(enable);
    }

    public void set_qq(boolean enable) {
        this.settings.setQqEnabled(enable);
    }

    public void set_skype(boolean enable) {
        this.settings.setSkypeEnabled(enable);
    }

    public void set_sms(boolean enable) {
        this.settings.setSmsEnabled(enable);
    }

    public void set_twitter(boolean enable) {
        this.settings.setTwitterEnabled(enable);
    }

    public void set_viber(boolean enable) {
        this.settings.setViberEnabled(enable);
    }

    public void set_whatsapp(boolean enable) {
        this.settings.setWhatsappEnabled(enable);
    }

    public void set_wx(boolean enable) {
        this.settings.setWxEnabled(enable);
    }
}
