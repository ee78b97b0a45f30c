package com.evmero.protocol.model.enums;

/**
 * Source of a message pushed to the watch; the type byte sent is the ordinal.
 */
public enum ESocailMsg {
    PHONE, SMS, WECHAT, QQ, SINA, FACEBOOK, TWITTER, FLICKR, LINKIN, WHATS, LINE, INSTAGRAM,
    SNAPCHAT, SKYPE, GMAIL, OTHER
}
