/*
 * Shows a bottom-anchored dialog that lists string options, reports the tapped option and its
 * index to a listener, and closes itself after a choice or a tap on the cancel button. The
 * constructor inflates the layout, configures the window, attaches the adapter and wires clicks,
 * in that order, because each step uses views or the adapter made by the one before. Callers then
 * set the options, an optional title, prompt and cancel label, and call showActionSheet. The inner
 * adapter reads the shared sheetList field each time it draws.
 */
package com.seltavik.jkehrvip.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.ScreenUtils;
import com.seltavik.jkehrvip.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet extends Dialog {
    private ListView sheetListView;
    private FlatButton cancelButton;
    private TextView titleView;
    private TextView promptView;
    private SheetAdapter adapter;
    /**
     * Internal copy of the options. It stays null until setSheetList is first called, and the
     * adapter treats null as zero rows.
     */
    private List<String> sheetList;
    private OnSheetSelectListener listener;
    private LinearLayout contentView;
    private LayoutInflater inflater;

    public ActionSheet(Context context) {
        super(context, R.style.ActionSheet);
        initViews(context);
        initWindow();
        initAdapter();
        bindListeners();
    }

    private void initWindow() {
        // contentView must already exist here, so initViews has to run before this method.
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.ActionSheetAnimation);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is 90 percent of the screen, truncated: a 1080 px screen gives 1080 * 0.9 =
            // 972.0, so 972.
            lp.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.9);
        }
    }

    @SuppressLint("InflateParams")
    private void initViews(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            contentView = (LinearLayout) inflater.inflate(R.layout.layout_action_sheet, null);
            sheetListView = (ListView) contentView.findViewById(R.id.lv_sheet_list);
            cancelButton = (FlatButton) contentView.findViewById(R.id.btn_cancel);
            titleView = (TextView) contentView.findViewById(R.id.tv_title);
            promptView = (TextView) contentView.findViewById(R.id.tv_prompt);
        }
    }

    private void initAdapter() {
        adapter = new SheetAdapter();
        sheetListView.setAdapter(adapter);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissActionSheet();
            }
        });

        sheetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The listener gets the option text and its zero-based row. The sheet is
                    // closed afterwards whether or not a listener is set.
                    listener.onSheetSelect((String) adapter.getItem(position), position);
                }
                dismissActionSheet();
            }
        });
    }

    public void dismissActionSheet() {
        // The isShowing guard makes repeated calls a no-op.
        if (isShowing()) {
            dismiss();
        }
    }

    public void setCancelBtnText(String title) {
        if (cancelButton != null) {
            cancelButton.setText(title);
        }
    }

    public void setOnSheetSelectListener(OnSheetSelectListener listener) {
        this.listener = listener;
    }

    public void setPrompt(String prompt) {
        if (promptView != null) {
            // Switches the prompt to VISIBLE before setting its text, so it shows even if the
            // layout starts it hidden.
            promptView.setVisibility(View.VISIBLE);
            promptView.setText(prompt);
        }
    }

    public void setSheetList(List<String> sheetList) {
        if (this.sheetList == null) {
            this.sheetList = new ArrayList<>();
        }
        // The given list is copied into the sheet's own list, so later changes to the caller's
        // list do not reach the adapter. The refresh then redraws the rows.
        this.sheetList.clear();
        this.sheetList.addAll(sheetList);
        adapter.notifyDataSetChanged();
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void showActionSheet() {
        if (!isShowing()) {
            show();
        }
    }

    private class SheetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sheetList == null ? 0 : sheetList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null or empty list.
            return CollectionUtils.isEmpty(sheetList) ? null : sheetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when the ListView has no recycled view to reuse.
                convertView = inflater.inflate(R.layout.adapter_action_sheet, parent, false);
            }

            String content = (String) getItem(position);

            TextView contentView = (TextView) ViewHolderUtils.get(convertView, R.id.tv_content);
            contentView.setText(content);

            return convertView;
        }

    }

    public interface OnSheetSelectListener {
        void onSheetSelect(String option, int index);
    }
}
