/*
 * MessageAdapter draws one list, messages, which setChatMessages rebuilds from the server's
 * history each time, with the local greeting kept at the top. initView sets up the online notice,
 * the optional service bar and the send button, and loadData asks ChatPresenter for the history. A
 * send also returns the whole conversation; the input clears only in messageSent, so a failed send
 * keeps the typed text.
 */
package com.seltavik.jkehrvip.modules.im.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.h5.H5WebActivity;
import com.seltavik.jkehrvip.modules.im.model.ChatMessage;
import com.seltavik.jkehrvip.modules.im.presenter.ChatPresenter;
import com.seltavik.jkehrvip.modules.im.view.ChatView;
import com.seltavik.jkehrvip.utils.ActivityUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;
import com.seltavik.jkehrvip.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat of the conversation ImLoginHelper logged in to (health manager, suggestions or help).
 * Extras: "contact_doctor" the title (the health manager's when absent), "im_greet" the contact's
 * greeting shown first, "im_online_state" 1 when the contact is online, and "im_user_service_url"
 * a page about the order the user asks about, opened from a bar above the messages.
 */
public class ChatActivity extends BaseActivity<ChatView, ChatPresenter> implements ChatView {

    /**
     * The adapter reads size and items from this list directly; it is cleared and refilled but,
     * being final, never replaced, so the adapter always sees the current contents.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Made once from the greeting extra, stamped with the current time; it stays null when the
     * extra is empty, and then nothing is put first.
     */
    private ChatMessage greeting;
    private MessageAdapter adapter;
    private RecyclerView mRvMessages;
    private EditText mEdtInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initToolbar() {
        String title = getIntent().getStringExtra("contact_doctor");
        // Without the extra, the title uses the stored manager name, and with no stored name it is
        // "健康管家 - " with nothing after it.
        if (title == null) {
            title = "健康管家 - " + PreferenceUtils.getInstance().getString("managerName", "");
        }
        setTitleBar(null, title, null);
    }

    @Override
    protected void initView() {
        TextView state = findViewById(R.id.tv_chat_state);
        // Any value other than 1, an absent extra included (default 0), shows the offline notice.
        state.setText(getIntent().getIntExtra("im_online_state", 0) == 1 ? "对方在线" : "对方暂时不在线，留言后会尽快回复您");
        String serviceUrl = getIntent().getStringExtra("im_user_service_url");
        View serviceBar = findViewById(R.id.tv_chat_service);
        // With no URL the bar is hidden, so it can't open an empty page.
        if (StringUtils.isEmpty(serviceUrl)) {
            serviceBar.setVisibility(View.GONE);
        } else {
            serviceBar.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("url", serviceUrl);
                bundle.putString("title", "订单服务");
                ActivityUtils.startActivity(this, H5WebActivity.class, bundle, true);
            });
        }
        String greet = getIntent().getStringExtra("im_greet");
        if (!StringUtils.isEmpty(greet)) {
            // Added before the history arrives, so the greeting is on screen while loading.
            greeting = new ChatMessage(greet, false, System.currentTimeMillis());
            messages.add(greeting);
        }
        mRvMessages = findViewById(R.id.rv_chat_messages);
        mRvMessages.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter();
        mRvMessages.setAdapter(adapter);
        mEdtInput = findViewById(R.id.edt_chat_input);
        findViewById(R.id.btn_chat_send).setOnClickListener(v -> {
            String content = mEdtInput.getText().toString().trim();
            if (!content.isEmpty()) {
                presenter.sendMessage(content);
            }
        });
    }

    @Override
    protected void loadData() {
        presenter.loadMessages();
    }

    @Override
    public void setChatMessages(List<ChatMessage> list) {
        // Clearing first makes every call a full replacement, so repeated loads don't duplicate
        // messages.
        messages.clear();
        if (greeting != null) {
            messages.add(greeting);
        }
        if (list != null) {
            messages.addAll(list);
        }
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // Jumps to the newest message, the last one; skipped for an empty list, where position
            // -1 would be invalid.
            mRvMessages.scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    public void messageSent() {
        mEdtInput.setText("");
    }

    @Override
    public String getPageName() {
        return "聊天";
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChatMessage message = messages.get(position);
            TextView text = holder.itemView.findViewById(R.id.tv_chat_message);
            text.setText(message.getContent());
            // The cast assumes the text view's parent in item_chat_message is a FrameLayout; END
            // puts the user's messages on the trailing side, START the contact's on the leading
            // side.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) text.getLayoutParams();
            params.gravity = message.isFromUser() ? Gravity.END : Gravity.START;
            text.setLayoutParams(params);
            // Colours are set on every bind because a recycled row keeps the colours of the
            // message it showed before.
            text.setBackgroundColor(ContextCompat.getColor(ChatActivity.this,
                    message.isFromUser() ? R.color.colorPrimary : R.color.white));
            text.setTextColor(ContextCompat.getColor(ChatActivity.this,
                    message.isFromUser() ? R.color.white : R.color.color_text_dark));
        }
    }
}
