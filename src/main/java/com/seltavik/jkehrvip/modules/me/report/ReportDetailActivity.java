/*
 * Report detail screen: it shows the examined person's measurements, lists the report's
 * examination sections and opens linked pages. loadData reads REPORT_ID and starts two presenter
 * requests. setPhysicalBaseData fills the header texts and stores the PDF, advice and result URLs
 * that the click handlers read later. setPhysicalModelData rebuilds one clickable row per section,
 * and each row opens ExaItemDetailActivity with that section's ids. The PDF menu passes the stored
 * URL to the presenter, and showPdfReport opens a given file path in PdfActivity.
 */
package com.seltavik.jkehrvip.modules.me.report;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.seltavik.jkehrvip.SeltaVikVipApplication;
import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.common.H5WebActivity;
import com.seltavik.jkehrvip.modules.common.PdfActivity;
import com.seltavik.jkehrvip.modules.me.report.model.PhysicalBaseData;
import com.seltavik.jkehrvip.modules.me.report.model.PhysicalModel;
import com.seltavik.jkehrvip.modules.me.report.view.ReportDetailView;
import com.seltavik.jkehrvip.modules.me.report.presenter.ReportDetailPresenter;
import com.seltavik.jkehrvip.utils.ActivityUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReportDetailActivity extends BaseActivity<ReportDetailView, ReportDetailPresenter>
        implements ReportDetailView {


    @BindView(R.id.tv_right_menu)
    TextView mTvRightMenu;
    @BindView(R.id.iv_report_header)
    CircleImageView mIvReportHeader;
    @BindView(R.id.tv_physical_name)
    TextView mTvPhysicalName;
    @BindView(R.id.tv_report_time)
    TextView mTvPhysicalDate;
    @BindView(R.id.tv_report_height)
    TextView mTvPhysicalHeight;
    @BindView(R.id.tv_systolic_press)
    TextView mTvSystolicPress;
    @BindView(R.id.tv_diastolic_press)
    TextView mTvDiastolicPress;
    @BindView(R.id.tv_report_weight)
    TextView mTvPhysicalWeight;
    @BindView(R.id.tv_weight_index)
    TextView mTvWeightIndex;
    @BindView(R.id.tv_report_heart)
    TextView mTvPhysicalHeart;

    @BindView(R.id.ll_examination_type)
    LinearLayout mLlExamType;

    @BindView(R.id.rl_report_abnormal)
    RelativeLayout mRlPhysicalAbnormal;
    @BindView(R.id.rl_report_advise)
    RelativeLayout mRlPhysicalAdvise;
    /**
     * Empty until setPhysicalBaseData runs, so tapping the PDF menu before then shows the
     * not-found message.
     */
    private String pdfUrl;
    /**
     * The click handlers read these fields when tapped, not when bound, so each tap opens whatever
     * URL the last data load stored.
     */
    private String adviceUrl;
    private String abnormalUrl;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_detail;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initToolbar() {
        mTvRightMenu.setVisibility(View.VISIBLE);
        mTvRightMenu.setText("查看PDF报告");

        setupToolbar(null, "报告详情", null);
    }

    @Override
    protected void loadData() {
        // A missing REPORT_ID arrives as 0 and is still sent to both requests.
        int physicalMemberId = getIntent().getIntExtra("REPORT_ID", 0);

        presenter.getReportDetailData(physicalMemberId);

        presenter.getPhysicalModelList(physicalMemberId);

        // Listeners can be bound before any data arrives because they capture no URL values.
        bindClickListeners();
    }

    /**
     * PDF报告点击
     */
    private void openPdfReport(View view) {
        // An empty or null PDF URL shows a message instead of starting a request.
        if (!TextUtils.isEmpty(pdfUrl)) {
            presenter.loadPdfReport(pdfUrl);
        } else {
            showMessage("未获取到PDF报告");
        }
    }

    /**
     * Opens adviceUrl in H5WebActivity with a fixed title; the row that triggers this is hidden
     * when adviceUrl is empty.
     */
    private void openAdvicePage(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("url", adviceUrl);
        bundle.putString("title", "异常指标解读");
        ActivityUtils.startActivity(ReportDetailActivity.this, H5WebActivity.class, bundle,
                true);
    }

    /**
     * The bundle keys physicalId and modelCode match the extras ExaItemDetailActivity reads in its
     * loadData.
     */
    private void openExaItemDetail(PhysicalModel data, View view) {
        Bundle bundle = new Bundle();
        bundle.putLong("physicalId", data.getPhysicalId());
        bundle.putString("modelCode", data.getModelCode());
        ActivityUtils.startActivity(ReportDetailActivity.this, ExaItemDetailActivity.class,
                bundle, true);
    }

    private void openResultPage(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("url", abnormalUrl);
        bundle.putString("title", "总检建议");
        ActivityUtils.startActivity(ReportDetailActivity.this, H5WebActivity.class, bundle,
                true);
    }

    private void bindClickListeners() {
        mTvRightMenu.setOnClickListener(view -> openPdfReport(view));
        mRlPhysicalAdvise.setOnClickListener(view -> openAdvicePage(view));
        mRlPhysicalAbnormal.setOnClickListener(view -> openResultPage(view));
    }


    @Override
    public String getPageName() {
        return "报告详情";
    }

    @Override
    public void setPhysicalBaseData(PhysicalBaseData data) {
        // A sex value of 0 selects the boy picture, and any other value selects the girl picture.
        if (data.getPhysicalSex() == 0) {
            mIvReportHeader.setImageDrawable(getResources().getDrawable(R.drawable
                    .report_default_boy));
        } else {
            mIvReportHeader.setImageDrawable(getResources().getDrawable(R.drawable
                    .report_default_girl));
        }
        pdfUrl = data.getPdfUrl();

        mTvPhysicalName.setText(data.getPhysicalName());

        // Every measurement below follows one pattern: label plus value and unit when the value is
        // non-empty, otherwise label plus "--". For example, a height of "175" shows 身高：175cm, and
        // an empty height shows 身高：--.
        String physicalDate = data.getPhysicalDate();
        if (!TextUtils.isEmpty(physicalDate)) {
            physicalDate = "体检日期：" + physicalDate;
        } else {
            physicalDate = "体检日期：--";
        }
        mTvPhysicalDate.setText(physicalDate);


        String physicalsg = data.getPhysicalsg();
        if (!TextUtils.isEmpty(physicalsg)) {
            physicalsg = "身高：" + physicalsg + "cm";
        } else {
            physicalsg = "身高：--";
        }
        mTvPhysicalHeight.setText(physicalsg);


        String physicalszy = data.getPhysicalszy();
        if (!TextUtils.isEmpty(physicalszy)) {
            physicalszy = "舒张压：" + physicalszy + "mmHg";
        } else {
            physicalszy = "舒张压：--";
        }
        mTvDiastolicPress.setText(physicalszy);

        String physicalssy = data.getPhysicalssy();
        if (!TextUtils.isEmpty(physicalssy)) {
            physicalssy = "收缩压：" + physicalssy + "mmHg";
        } else {
            physicalssy = "收缩压：--";
        }
        mTvSystolicPress.setText(physicalssy);

        String physicaltz = data.getPhysicaltz();
        if (!TextUtils.isEmpty(physicaltz)) {
            physicaltz = "体重：" + physicaltz + "kg";
        } else {
            physicaltz = "体重：--";
        }
        mTvPhysicalWeight.setText(physicaltz);
        String physicaltzzs = data.getPhysicaltzzs();
        if (!TextUtils.isEmpty(physicaltzzs)) {
            physicaltzzs = "体重指数：" + physicaltzzs;
        } else {
            physicaltzzs = "体重指数：--";
        }
        mTvWeightIndex.setText(physicaltzzs);
        String physicalmb = data.getPhysicalmb();
        if (!TextUtils.isEmpty(physicalmb)) {
            physicalmb = "脉搏：" + physicalmb + "次/分";
        } else {
            physicalmb = "脉搏：--";
        }
        mTvPhysicalHeart.setText(physicalmb);

        // The advice and result rows are hidden whenever their URL is empty, and shown otherwise.
        adviceUrl = data.getPhysicalReading();
        if (!TextUtils.isEmpty(adviceUrl)) {
            mRlPhysicalAdvise.setVisibility(View.VISIBLE);
        } else {
            mRlPhysicalAdvise.setVisibility(View.GONE);
        }
        abnormalUrl = data.getPhysicalResult();
        if (!TextUtils.isEmpty(abnormalUrl)) {
            mRlPhysicalAbnormal.setVisibility(View.VISIBLE);
        } else {
            mRlPhysicalAbnormal.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPhysicalModelData(PhysicalModel data) {

        LayoutInflater inflater = LayoutInflater.from(SeltaVikVipApplication.getContext());

        List<PhysicalModel> list = data.getList();

        // Old rows are removed first, so a repeated response replaces the list instead of adding
        // to it.
        mLlExamType.removeAllViews();

        for (int i = 0; i < list.size(); i++) {

            final PhysicalModel modelItem = list.get(i);

            // Inflating against mLlExamType with attachToRoot false gives the row that container's
            // layout params, and the row is added explicitly below.
            View convertView = inflater.inflate(R.layout.item_report_detail, mLlExamType, false);

            TextView tvName = (TextView) convertView.findViewById(R.id.tv_physical_name);

            tvName.setText(modelItem.getModelName());

            // The row is tagged with its item, but the click listener uses the captured modelItem
            // directly.
            convertView.setTag(modelItem);

            convertView.setOnClickListener((view -> openExaItemDetail(modelItem, view)));

            mLlExamType.addView(convertView);
        }
    }

    @Override
    public void showPdfReport(String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        ActivityUtils.startActivity(ReportDetailActivity.this, PdfActivity.class, bundle,
                true);
    }

}
