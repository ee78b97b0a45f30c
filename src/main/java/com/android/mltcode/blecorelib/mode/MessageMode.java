package com.android.mltcode.blecorelib.mode;

/**
 * Notification source; bit i of the message-switch mask and the notification type byte are the ordinal.
 */
public enum MessageMode {
    CALL, SMS, EMAIL, WECHAT, QQ, WEIBO, FACEBOOK, TWITTER, WHATSAPP, LINE, SKYPE, INSTAGRAM,
    LINKEDIN, MESSENGER, OTHER
}
