package com.evmero.protocol.model.setting;

import com.evmero.protocol.model.enums.ESocailMsg;

/**
 * A message to push to the watch. allLength (packets the watch takes) and contactLength (bytes of
 * the contact name, 0 for none) come from the watch's reported functions and are filled in by the
 * SDK before sending.
 */
public class SocialMsgSetting {

    private final ESocailMsg eSocailMsg;

    private int allLength;

    private int contactLength;

    public SocialMsgSetting(ESocailMsg eSocailMsg) {
        this.eSocailMsg = eSocailMsg;
    }

    public ESocailMsg geteSocailMsg() {
        return eSocailMsg;
    }

    public int getAllLength() {
        return allLength;
    }

    public void setAllLength(int allLength) {
        this.allLength = allLength;
    }

    public int getContactLength() {
        return contactLength;
    }

    public void setContactLength(int contactLength) {
        this.contactLength = contactLength;
    }
}
