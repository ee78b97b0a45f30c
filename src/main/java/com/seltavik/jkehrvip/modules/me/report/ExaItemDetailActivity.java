/*
 * Shows the examination items of one report section in a list whose unit and range columns are
 * optional. loadData reads physicalId and modelCode from the intent and asks the presenter for the
 * detail, and setExaItemDetail then builds the adapter. It scans the items once for any unit and
 * once for any range, hides each column whose values are all empty, and widens the result column
 * when both are hidden. An optional summary header, a column-title header and a footer are added
 * before the adapter is set on the list. The list's vertical layout manager is installed in
 * initToolbar.
 */
package com.seltavik.jkehrvip.modules.me.report;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.me.report.adapter.ExaItemDetailAdapter;
import com.seltavik.jkehrvip.modules.me.report.model.ExaItem;
import com.seltavik.jkehrvip.modules.me.report.model.ExaItemDetailData;
import com.seltavik.jkehrvip.modules.me.report.presenter.ExaItemDetailPresenter;
import com.seltavik.jkehrvip.modules.me.report.view.ExaItemDetailView;
import com.seltavik.jkehrvip.utils.CollectionUtils;

import java.util.List;

public class ExaItemDetailActivity extends BaseActivity<ExaItemDetailView,
        ExaItemDetailPresenter> implements
        ExaItemDetailView {

    @BindView(R.id.rcv_exa_item)
    RecyclerView mRcvExaItem;

    /**
     * Replaced with a new adapter on every setExaItemDetail call.
     */
    ExaItemDetailAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exa_item_detail;
    }

    @Override
    protected void initToolbar() {
        setupToolbar(null, "检查详情", null);

        // The layout manager is set before loadData runs, so the list is ready to lay out once the
        // adapter arrives.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRcvExaItem.setLayoutManager(layoutManager);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // A missing physicalId arrives as 0 and is still sent to the presenter.
        long physicalId = intent.getLongExtra("physicalId", 0);
        String modelCode = intent.getStringExtra("modelCode");
        presenter.loadExaItemDetail(physicalId, modelCode);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public void setExaItemDetail(ExaItemDetailData data) {

        LayoutInflater inflater = LayoutInflater.from(this);

        List<ExaItem> exaItems = data.getExaItems();

        // A column is shown if at least one item has a non-empty value. For example, units "",
        // "mg", "" give isHasUnit true. An empty or null item list leaves both flags false.
        boolean isHasUnit = false;
        boolean isHasRange = false;
        if (!CollectionUtils.isEmpty(exaItems)) {
            for (int i = 0; i < exaItems.size(); i++) {
                if (!TextUtils.isEmpty(exaItems.get(i).getItemUnit())) {
                    isHasUnit = true;
                    break;
                }
            }
        }
        if (!CollectionUtils.isEmpty(exaItems)) {
            for (int i = 0; i < exaItems.size(); i++) {
                if (!TextUtils.isEmpty(exaItems.get(i).getItemRange())) {
                    isHasRange = true;
                    break;
                }
            }
        }


        // The same flags go to the adapter, so its rows can drop the same columns as the title
        // header.
        adapter = new ExaItemDetailAdapter(exaItems, isHasUnit, isHasRange);

        String summary = data.getSummary();

        // The summary header is added before the title header, so it appears above it in the list.
        if (!TextUtils.isEmpty(summary)) {
            View headerItem1 = inflater.inflate(R.layout.header_exa_item_detail, null, false);
            TextView tv_summary = (TextView) headerItem1.findViewById(R.id.tv_summary);

            tv_summary.setText(summary);

            adapter.addHeaderView(headerItem1);
        }

        //最上边标签
        View headerItem0 = inflater.inflate(R.layout.header_exa_item_detail_title, null, false);
        TextView resultTV = (TextView) headerItem0.findViewById(R.id.tv_result);
        TextView unitTV = (TextView) headerItem0.findViewById(R.id.tv_unit);
        TextView rangeTV = (TextView) headerItem0.findViewById(R.id.tv_range);

        if (!isHasUnit) {
            unitTV.setVisibility(View.GONE);
        }
        if (!isHasRange) {
            rangeTV.setVisibility(View.GONE);
        }

        // With both columns hidden, the result column's layout weight is raised to 3 so it takes
        // up their space.
        if (!isHasUnit && !isHasRange) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) resultTV
                    .getLayoutParams();
            //没有单位和范围列时加宽结果列
            params.weight = 3;

            resultTV.setLayoutParams(params);
        }
        //最上边标签
        adapter.addHeaderView(headerItem0);

        //脚步布局
        View bottomItem0 = inflater.inflate(R.layout.footer_exa_item_detail, null, false);

        // The footer is added after all the headers and sits below the items.
        adapter.addFooterView(bottomItem0);

        mRcvExaItem.setAdapter(adapter);
    }
}
