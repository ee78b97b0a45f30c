/*
 * Holds a text-message push as an immutable value: sender name, number and body, on top of the
 * base message type and lengths.
 */
package com.evmero.protocol.model.setting;

import com.evmero.protocol.model.enums.ESocailMsg;

/**
 * A text message: the sender's name (may be empty), number and the text.
 */
public class SmsSetting extends SocialMsgSetting {

    private final String contact;

    private final String phoneNumber;

    private final String content;

    public SmsSetting(String contact, String phoneNumber, String content) {
        // Fixes the type to SMS. The inherited allLength and contactLength stay 0 until their
        // setters run.
        super(ESocailMsg.SMS);
        this.contact = contact;
        this.phoneNumber = phoneNumber;
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getContent() {
        return content;
    }
}
