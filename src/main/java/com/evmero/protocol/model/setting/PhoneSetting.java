package com.evmero.protocol.model.setting;

import com.evmero.protocol.model.enums.ESocailMsg;

/**
 * An incoming call: the caller's name (may be empty) and number.
 */
public class PhoneSetting extends SocialMsgSetting {

    private final String contact;

    private final String phoneNumber;

    public PhoneSetting(String contact, String phoneNumber) {
        super(ESocailMsg.PHONE);
        this.contact = contact;
        this.phoneNumber = phoneNumber;
    }

    public String getContact() {
        return contact;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
