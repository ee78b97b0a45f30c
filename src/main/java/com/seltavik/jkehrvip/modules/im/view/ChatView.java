package com.seltavik.jkehrvip.modules.im.view;

import com.seltavik.jkehrvip.modules.base.BaseView;
import com.seltavik.jkehrvip.modules.im.model.ChatMessage;

import java.util.List;

public interface ChatView extends BaseView {

    /** The conversation as the server holds it, oldest first. */
    void setChatMessages(List<ChatMessage> messages);

    /** The typed message reached the server. */
    void messageSent();
}
