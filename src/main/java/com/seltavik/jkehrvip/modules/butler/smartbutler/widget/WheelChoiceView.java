/*
 * Shows a wheel picker of strings with a confirm text view, and reports the picked text and its
 * position to a listener. setOptions supplies the list and setSelectOption the starting index. The
 * wheel's selection listener keeps selectedIndex and selectedText current while the user scrolls,
 * and tapping confirm re-reads both from the wheel before calling the listener.
 */
package com.seltavik.jkehrvip.modules.butler.smartbutler.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltavik.jkehrvip.R;
import com.zyyoona7.wheel.WheelView;

import java.util.List;

/**
 * Description:
 * 滚轮选择view，包括一个滚轮选择器和一个确定按钮
 */

public class WheelChoiceView extends FrameLayout {
    /**
     * 选择的下标
     */
    private int selectedIndex;
    /**
     * 选择的文本
     */
    private String selectedText;
    /**
     * Only this one-argument constructor exists; initView builds and configures the wheel
     * immediately.
     */
    public WheelChoiceView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Holds the strings passed to setOptions; the positions it reports are indexes into that list.
     */
    private WheelView<String> wheelView;
    private void initView(Context context){
        // With attachToRoot set to true, the layout is added under this FrameLayout and the
        // lookups below search that tree.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_wheel_choice,this,true);
        wheelView =  view.findViewById(R.id.wheel_view);
        //设置是否循环滚动
        wheelView.setCyclic(true);
        //设置选中条目文字的颜色
        wheelView.setSelectedItemTextColor(Color.parseColor("#333333"));
        //设置弧形方向系数
        wheelView.setCurvedArcDirectionFactor(0f);
        //设置滚轮文字大小
        wheelView.setTextSize(18f,true);
        //设置条目间距
        wheelView.setLineSpacing(6f, true);
        //显示的条目数
        wheelView.setVisibleItems(7);
        //设置是否显示分割线
        wheelView.setShowDivider(true);
        //设置分割线的高度
        wheelView.setDividerHeight(1f,true);
        //设置分割线的类型
        wheelView.setDividerType(0);
        //设置分割线的颜色
        wheelView.setDividerColorRes(R.color.common_line_color_gray);
        //滚动监听
        wheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(WheelView wheelView, String data, int position) {
                // These fields are also refreshed from the wheel's current item when confirm is
                // clicked.
                selectedIndex = position;
                selectedText = data;
            }
        });
        //确定点击监听
        TextView tvCheck = view.findViewById(R.id.tv_check);
        tvCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap does nothing, and the selection fields are not
                // refreshed.
                if(choiceListener != null){
                    selectedIndex = wheelView.getSelectedItemPosition();
                    selectedText = wheelView.getSelectedItemData();
                    choiceListener.onChoice(selectedText,selectedIndex);
                }
            }
        });
    }
    private OnChoiceListener choiceListener;
    /**
     * Only the most recently set listener is kept.
     */
    public void setOnChoiceListener(OnChoiceListener onChoiceListener){
        choiceListener = onChoiceListener;
    }
    public void setOptions(List<String> options){
        // The list is handed straight to the wheel.
        wheelView.setData(options);
    }

    /**
     * 设置默认选项
     * @param position 默认的下标
     */
    public void setSelectOption(int position){
        // The position is an index into the list given to setOptions.
        wheelView.setSelectedItemPosition(position);
    }
    public interface OnChoiceListener {
        /**
         *
         * @param item 选择的文本
         * @param position 选择的下标
         */
        void onChoice(String item,int position);
    }
}
