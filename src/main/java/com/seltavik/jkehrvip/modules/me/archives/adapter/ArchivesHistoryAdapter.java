/*
 * Binds a list of history items, each a name with a check box, and tracks which are ticked.
 * setArchivesHistoryData replaces the rows and clears the tick map. getView then shows each item's
 * selected flag, records ticked rows in the position-to-id map and hands that map to the listener.
 * A tap on a row flips the box, the item flag and the map together, then notifies again.
 */
package com.seltavik.jkehrvip.modules.me.archives.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.me.archives.model.ArchivesHistoryItem;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchivesHistoryAdapter extends BaseAdapter {

    private List<ArchivesHistoryItem> records;
    /**
     * Maps row position to item id for ticked rows. getView, toggleCheck and the listener all
     * share it, and only setArchivesHistoryData empties it.
     */
    private Map<Integer, Integer> checkedPositions = new HashMap<>();
    private OnCheckBoxCheckListener listener;

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Null when no data has been set or the list is empty; otherwise the position goes
        // straight to List.get.
        return CollectionUtils.isEmpty(records) ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(SeltaVikVipApplication.getContext())
                    .inflate(R.layout.adapter_archives_history, parent, false);
        }
        LinearLayout llArchives = ViewHolderUtils.get(view, R.id.ll_archives);  //档案按钮
        final CheckBox cbArchivesHistory = ViewHolderUtils.get(view, R.id.cb_archives_history);  //档案选中状态
        TextView tvArchivesText = ViewHolderUtils.get(view, R.id.tv_archives_text);  //档案
        final ArchivesHistoryItem entry = records.get(position);
        tvArchivesText.setText(entry.getName());
        //设置点击事件的标签，以便获取点击项的位置
        llArchives.setTag(position);
        //若选中直接设置初始状态
        if (entry.isSelected()) {
            cbArchivesHistory.setChecked(true);
            checkedPositions.put(position, entry.getId());
        } else {
            cbArchivesHistory.setChecked(false);
        }
        // The lambda captures this row's box and entry, so a recycled view gets a fresh listener
        // on every bind.
        llArchives.setOnClickListener(v -> toggleCheck(cbArchivesHistory, entry, v)); // 设置点击事件
        // Fires on every bind, not only on a change, so the listener sees the map each time a row
        // is drawn.
        if (listener != null) {
            listener.onCheckBoxCheck(checkedPositions);
        }
        return view;
    }

    /**
     * 改变选中状态并更新回调
     */
    private void toggleCheck(CheckBox checkarchivesbtn, final ArchivesHistoryItem entry, View v) {
        // getView sets this tag to the row's current position, so it stays correct after the view
        // is reused.
        int position = (int) v.getTag();
        ArchivesHistoryItem arItem = records.get(position);
        // The box state, not the item flag, decides the direction, and both are then set to the
        // same new value.
        if (checkarchivesbtn.isChecked()) {
            checkarchivesbtn.setChecked(false);
            arItem.setSelected(false);
            checkedPositions.remove(position);
        } else {
            checkarchivesbtn.setChecked(true);
            arItem.setSelected(true);
            checkedPositions.put(position, entry.getId());
        }
        if (listener != null) {
            listener.onCheckBoxCheck(checkedPositions);
        }
    }

    //返回选中列表，记录在历史病历中选中的项目的id
    public List returnCheckList() {
        List list = new ArrayList<>();
        if (records != null) {
            for (int i = 0, j = records.size(); i < j; i++) {
                if (records.get(i).isSelected()) {
                    list.add(records.get(i).getId());
                }
            }
        }

        return list;
    }

    public void setArchivesHistoryData(List<ArchivesHistoryItem> archivesHistoryItems) {
        if (records == null) {
            records = new ArrayList<>();
        }
        // Replaces all rows, and a null list leaves none. checkedPositions is cleared here and
        // refilled as the new rows are bound.
        records.clear();
        checkedPositions.clear();
        if (archivesHistoryItems != null) {
            records.addAll(archivesHistoryItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Receives the adapter's own map, not a copy, so later binds and taps change what the holder
     * sees.
     */
    public interface OnCheckBoxCheckListener {
        void onCheckBoxCheck(Map checkedPositions);
    }

    public void setOnCheckBoxCheckListener(OnCheckBoxCheckListener listener) {
        this.listener = listener;
    }

}
