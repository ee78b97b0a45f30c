/*
 * Backs a ListView with the conversation as a growing list of ButlerFlowItem, which
 * addButlerFlowData appends to and nothing here removes. A row can show the butler's text, a link,
 * the user's replies joined into one line and a thinking mark, and each part is hidden when the
 * item lacks it. getButlerFlowAnswers reads the replies back out of the same items, and link taps
 * go to the single listener set from outside.
 */
package com.seltavik.jkehrvip.modules.butler.smartbutler.a;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.butler.smartbutler.c.ButlerAnswerRecord;
import com.seltavik.jkehrvip.modules.butler.smartbutler.c.StudyFlowQuestion;
import com.seltavik.jkehrvip.modules.butler.smartbutler.model.ButlerFlowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The butler's conversation: the butler's lines on the left, the user's replies on the right.
 * While the butler's latest line is marked thinking, the last row shows that it is thinking. A
 * line that links to a page opens it when tapped.
 */
public class ButlerFlowAdapter extends BaseAdapter {
    private final List<ButlerFlowItem> items = new ArrayList<>();
    private OnButlerItemClickListener itemClickListener;

    public void addButlerFlowData(ButlerFlowItem item) {
        items.add(item);
        // Each append redraws the whole list, which also decides again which row shows the
        // thinking mark.
        notifyDataSetChanged();
    }

    /** The user's replies to the butler's questions so far, in the order given. */
    public List<ButlerAnswerRecord> getButlerFlowAnswers() {
        List<ButlerAnswerRecord> records = new ArrayList<>();
        for (ButlerFlowItem item : items) {
            if (item.getAnswers() != null) {
                for (ButlerAnswerRecord record : item.getAnswers()) {
                    // Records with questionId 0 are left out, so only replies tied to a question
                    // are returned.
                    if (record.getQuestionId() != 0) {
                        records.add(record);
                    }
                }
            }
        }
        return records;
    }

    public void setOnButlerItemClickListener(OnButlerItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so the visibility of each part is set again for every item and
            // nothing hidden by an earlier item stays wrong.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_butler_flow, parent, false);
        }
        TextView robotText = convertView.findViewById(R.id.tv_butler_robot);
        TextView linkText = convertView.findViewById(R.id.tv_butler_link);
        TextView userText = convertView.findViewById(R.id.tv_butler_user);
        TextView thinkingText = convertView.findViewById(R.id.tv_butler_thinking);

        ButlerFlowItem item = items.get(position);
        StudyFlowQuestion question = item.getStudyFlowQuestion();
        robotText.setVisibility(question != null ? View.VISIBLE : View.GONE);
        linkText.setVisibility(question != null && !TextUtils.isEmpty(question.getUrl()) ? View.VISIBLE : View.GONE);
        if (question != null) {
            robotText.setText(question.getQuestionDesc());
            // The listener is replaced on each bind and reads this item's url, so a recycled row
            // opens the current line's page; with no listener set, a tap does nothing.
            linkText.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(question.getUrl());
                }
            });
        }
        userText.setVisibility(item.getAnswers() != null ? View.VISIBLE : View.GONE);
        if (item.getAnswers() != null) {
            StringBuilder text = new StringBuilder();
            for (ButlerAnswerRecord record : item.getAnswers()) {
                // Several replies share one row, joined by the 、 separator: texts A and B show as
                // "A、B".
                text.append(text.length() > 0 ? "、" : "").append(record.getAnswerText());
            }
            userText.setText(text);
        }
        // Only the last row can show the mark, and isRobotThinking is evaluated only for that row.
        thinkingText.setVisibility(position == items.size() - 1 && isRobotThinking() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /** Whether the butler's latest line is marked thinking. */
    private boolean isRobotThinking() {
        // Scans back to the newest item that holds a butler line and takes its flag, skipping rows
        // of user replies. For [line marked thinking, reply], the reply row is last and shows the
        // mark; with no butler line at all the result is false.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getStudyFlowQuestion() != null) {
                return items.get(i).isRobotThinking();
            }
        }
        return false;
    }

    public interface OnButlerItemClickListener {
        void onItemClick(String url);
    }
}
