/*
 * Renders one row per ExaItem showing its name and result. The unit and reference range columns
 * depend on two flags fixed at construction. convert fills each row and shows "--" for any null or
 * empty string. A column whose flag is false is hidden with GONE. When both flags are off, the
 * result column's layout weight is raised to 3 so it takes the freed width.
 */
package com.seltavik.jkehrvip.modules.me.report.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.me.report.model.ExaItem;

import java.util.List;

public class ExaItemDetailAdapter extends BaseQuickAdapter<ExaItem, BaseViewHolder> {

    /**
     * Set once in the constructor, so every row of one adapter shows the same set of columns.
     */
    private boolean showUnit;
    private boolean showRange;

    public ExaItemDetailAdapter(@Nullable List<ExaItem> data, boolean showUnit, boolean showRange) {
        super(R.layout.adapter_exa_item_detail, data);
        this.showUnit = showUnit;
        this.showRange = showRange;
    }

    @Override
    protected void convert(BaseViewHolder helper, ExaItem item) {
        String name = item.getItemName();
        helper.setText(R.id.tv_name, TextUtils.isEmpty(name) ? "--" : name);
        String result = item.getItemResult();
        helper.setText(R.id.tv_result, TextUtils.isEmpty(result) ? "--" : result);
        // Changing the weight needs tv_result's parent to be a LinearLayout, because the layout
        // params are cast to LinearLayout.LayoutParams.
        if (!showUnit && !showRange) {
            //如果不显示单位和参考范围项,设置结果展示项权重
            TextView tvResult = helper.getView(R.id.tv_result);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvResult.getLayoutParams();
            params.weight = 3f;
            tvResult.setLayoutParams(params);
        }
        if (showUnit) {
            helper.setVisible(R.id.tv_unit, true);
            String unit = item.getItemUnit();
            helper.setText(R.id.tv_unit, TextUtils.isEmpty(unit) ? "--" : unit);
        } else {
            // setGone with false makes the view GONE, so it takes no space and the remaining
            // columns share the row.
            helper.setGone(R.id.tv_unit, false);
        }
        if (showRange) {
            helper.setVisible(R.id.tv_range, true);
            String range = item.getItemRange();
            // For example, an item with a null range shows "--" in this column instead of an empty
            // cell.
            helper.setText(R.id.tv_range, TextUtils.isEmpty(range) ? "--" : range);
        } else {
            helper.setGone(R.id.tv_range, false);
        }
    }
}
