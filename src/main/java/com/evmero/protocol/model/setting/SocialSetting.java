/*
 * Holds an app notification as an immutable value: a title and text on top of the base message
 * setting.
 */
package com.evmero.protocol.model.setting;

import com.evmero.protocol.model.enums.ESocailMsg;

/**
 * A notification of an app: its source, title and text.
 */
public class SocialSetting extends SocialMsgSetting {

    private final String title;

    private final String content;

    public SocialSetting(ESocailMsg eSocailMsg, String title, String content) {
        // The caller chooses the message type here, whereas the phone and SMS subclasses fix their
        // own.
        super(eSocailMsg);
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
