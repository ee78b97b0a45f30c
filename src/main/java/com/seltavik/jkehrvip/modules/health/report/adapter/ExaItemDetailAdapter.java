/*
 * Binds examination items into rows with a name and result, plus an optional unit and range column
 * chosen once per adapter by the constructor flags. Empty text in any column is shown as "--".
 */
package com.seltavik.jkehrvip.modules.health.report.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.health.report.model.ExaItem;

import java.util.List;

public class ExaItemDetailAdapter extends BaseQuickAdapter {

    private boolean showUnit;
    private boolean showRange;

    public ExaItemDetailAdapter(@Nullable List<ExaItem> data, boolean showUnit, boolean showRange) {
        super(R.layout.adapter_exa_item_detail, data);
        this.showUnit = showUnit;
        this.showRange = showRange;
    }

    protected void convertItem(BaseViewHolder helper, ExaItem item) {
        String itemName = item.getItemName();
        helper.setText(R.id.tv_name, TextUtils.isEmpty(itemName) ? "--":itemName);

        String itemResult = item.getItemResult();
        helper.setText(R.id.tv_result, TextUtils.isEmpty(itemResult) ? "--" : itemResult);

        //调整结果显示参数
        if(!showUnit && !showRange) {
            TextView tvResult = helper.getView(R.id.tv_result);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvResult.getLayoutParams();
            layoutParams.weight = 3;
            tvResult.setLayoutParams(layoutParams);
        }

        if(showUnit) {
            helper.setVisible(R.id.tv_unit, true);
            String itemUnit = item.getItemUnit();
            helper.setText(R.id.tv_unit, TextUtils.isEmpty(itemUnit) ? "--" : itemUnit);
        } else {
            // Passing false here hides the unit view and removes it from layout, rather than just
            // making it invisible.
            helper.setGone(R.id.tv_unit, false);
        }

        if(showRange) {
            helper.setVisible(R.id.tv_range, true);
            String itemRange = item.getItemRange();
            helper.setText(R.id.tv_range, TextUtils.isEmpty(itemRange) ? "--" : itemRange);
        } else {
            helper.setGone(R.id.tv_range, false);
        }

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        // The adapter is raw-typed, so each item is cast to ExaItem before binding.
        convertItem(baseViewHolder, (ExaItem) item);
    }

}
