package com.seltavik.jkehrvip.modules.im.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * The messages of the conversation the user last logged in to, oldest first.
 */
public class ChatHistory extends BaseResponse<ChatHistory> {
    private List<ChatMessage> list;

    public List<ChatMessage> getList() {
        return list;
    }
}
