/*
 * Loading and sending both answer with the full history and share one callback class, and the flag
 * sent lets that callback drop a stale load. loadMessages clears the flag and sendMessage sets it,
 * so once a send has started any earlier load's answer is ignored, while the send's own answer is
 * shown and tells the view the message went through.
 */
package com.seltavik.jkehrvip.modules.im.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.im.model.ChatHistory;
import com.seltavik.jkehrvip.modules.im.view.ChatView;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes the conversation the user logged in to with ImLoginHelper.
 */
public class ChatPresenter extends BasePresenter<ChatView> {
    /**
     * Set by a send and cleared only by the next load; every HistoryCallback reads it when its
     * answer arrives.
     */
    private boolean sent;

    public ChatPresenter(ChatView view) {
        super(view);
    }

    public void loadMessages() {
        sent = false;
        HttpClient.getInstance().httpGetWithToken(ApiUrls.IM_MESSAGES, null, new HistoryCallback(false));
    }

    public void sendMessage(String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        sent = true;
        // Only a send shows the spinner; both success and failure hide it.
        getView().showLoading();
        HttpClient.getInstance().httpPostWithToken(ApiUrls.IM_SEND, params, new HistoryCallback(true));
    }

    private class HistoryCallback implements HttpCallback<ChatHistory> {
        private final boolean sending;

        HistoryCallback(boolean sending) {
            this.sending = sending;
        }

        @Override
        public void onSuccess(ChatHistory history) {
            // a history asked for before a send may come after the send's, without the text
            if (isViewAttached() && (sending || !sent)) {
                getView().hideLoading();
                getView().setChatMessages(history.getList());
                if (sending) {
                    getView().messageSent();
                }
            }
        }

        @Override
        public void onFailure(ChatHistory history) {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showMessage(history.getMessage());
            }
        }
    }
}
