/*
 * Wraps a PopupWindow holding a ListView of strings that drops down below an anchor view and
 * highlights one selected row. The items list and the selected index are plain fields that the
 * inner adapter reads on each getCount and getView, so callers set them before showing. Tapping
 * the layout's ll container, or outside the window, dismisses it. Row clicks go to the listener
 * the caller supplies.
 */
package com.seltavik.jkehrvip.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.utils.ViewHolderUtils;

import java.util.List;

public class PopupList {

    private PopupWindow popupWindow;
    private ListView listView;
    private PopupListAdapter adapter;
    private LayoutInflater inflater;

    private List<String> items;
    /**
     * -1 matches no row, so nothing is highlighted until a selection is set.
     */
    private int selectedItem = -1;

    private Context context;

    public PopupList(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.layout_popwindow_list, null);
        RelativeLayout ll = (RelativeLayout) layout.findViewById(R.id.ll);

        adapter = new PopupListAdapter();
        listView = (ListView) layout.findViewById(R.id.pop_listView);
        listView.setAdapter(adapter);
        listView.setFocusableInTouchMode(true);
        listView.setFocusable(true);

        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置背景才可以点击外围消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);//需要有焦点

        ll.setOnClickListener(this::onLayoutClick);
    }

    private void onLayoutClick(View view) {
        popupWindow.dismiss();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }


    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setItems(List<String> items, String selectName) {
        this.items = items;
        // A null or empty name leaves any earlier selection unchanged. Otherwise the first row
        // equal to the name is selected and the search stops.
        if (TextUtils.isEmpty(selectName)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (selectName.equals(items.get(i))) {
                setSelectedItem(i);
                break;
            }
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.popupWindow.setOnDismissListener(onDismissListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.listView.setOnItemClickListener(onItemClickListener);
        dismiss();
    }

    public void setSelectedItem(int selectedItem) {
        // The index is not checked against the list. A value outside 0 to count-1 highlights no
        // row.
        this.selectedItem = selectedItem;
    }

    public void showAsDropDown(View parent, int delY) {
        // 获取控件在屏幕的坐标
        int[] pos = new int[2];
        parent.getLocationOnScreen(pos);
        // 显示窗体
        // x 设置偏移量 往责偏移量相减  往右增加，往左相减
        //  y 同理
        popupWindow.showAsDropDown(parent,0, delY);
        popupWindow.setFocusable(false);//设置焦点
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    private final class PopupListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null items list shows as an empty popup.
            return items != null ? items.size() : 0;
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
                // Rows are inflated only when no recycled view is passed in.
                convertView = inflater.inflate(R.layout.layout_popwindow_item, parent, false);
            }

            TextView tvType = (TextView) ViewHolderUtils.get(convertView, R.id.tv_type);
            // The row equal to selectedItem is drawn in colorPrimary; all other rows use the fixed
            // color literal.
            tvType.setText(items.get(position));
            tvType.setTextColor(
                    (position == selectedItem) ? context.getResources().getColor(R.color.colorPrimary) : Color.parseColor("#333944"));
            return convertView;
        }
    }
}
