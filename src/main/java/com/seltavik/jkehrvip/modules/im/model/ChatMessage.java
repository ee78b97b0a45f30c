package com.seltavik.jkehrvip.modules.im.model;

/**
 * One message of a chat: its text, whether the user sent it (else the contact did) and when.
 */
public class ChatMessage {
    private String content;
    private boolean fromUser;
    private long time;

    public ChatMessage(String content, boolean fromUser, long time) {
        this.content = content;
        this.fromUser = fromUser;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public boolean isFromUser() {
        return fromUser;
    }

    public long getTime() {
        return time;
    }
}
