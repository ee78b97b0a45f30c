/*
 * Shows one physical-exam report. The report id from the launching intent drives two presenter
 * requests. Their results return through setPhysicalBaseData for the header values and
 * setPhysicalModelData for the list of exam categories. setPhysicalBaseData also stores the PDF
 * address and two page addresses that the click handlers read later, so the handlers act on
 * whatever the latest data set. Each handler opens another screen with a Bundle. The PDF is first
 * loaded by the presenter, which passes a path back to showPdfReport.
 */
package com.seltavik.jkehrvip.modules.health.report;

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
import com.seltavik.jkehrvip.modules.health.report.bean.PhysicalBaseData;
import com.seltavik.jkehrvip.modules.health.report.bean.PhysicalModel;
import com.seltavik.jkehrvip.modules.health.report.view.ReportDetailView;
import com.seltavik.jkehrvip.modules.health.report.presenter.ReportDetailPresenter;
import com.seltavik.jkehrvip.utils.ActivityUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 体检报告详情
 */
public class ReportDetailActivity extends BaseActivity<ReportDetailView, ReportDetailPresenter> implements ReportDetailView {

    /**
     * Title-bar menu text view, turned into the PDF button in initViews.
     */
    @BindView(R.id.tv_right_menu)
    TextView mTvRightMenu;
    @BindView(R.id.iv_report_header)
    CircleImageView mIvReportHeader;
    //体检表头信息
    @BindView(R.id.tv_physical_name)
    TextView mTvPhysicalName;
    @BindView(R.id.tv_report_time)
    TextView mTvPhysicalDate;
    @BindView(R.id.tv_report_height)
    TextView mTvPhysicalHeight;
    @BindView(R.id.tv_diastolic_press)
    TextView mTvDiastolicPress;
    @BindView(R.id.tv_systolic_press)
    TextView mTvSystolicPress;
    @BindView(R.id.tv_report_weight)
    TextView mTvPhysicalWeight;
    @BindView(R.id.tv_weight_index)
    TextView mTvWeightIndex;
    @BindView(R.id.tv_report_heart)
    TextView mTvPhysicalHeart;
    //异常指标解读
    @BindView(R.id.rl_report_advise)
    RelativeLayout mRlPhysicalAdvise;
    //总检建议
    @BindView(R.id.rl_report_abnormal)
    RelativeLayout mRlPhysicalAbnormal;
    //检查类型
    @BindView(R.id.ll_examination_type)
    LinearLayout mLlExamType;

    //体检报告PDF地址
    private String pdfUrl;
    /**
     * Page addresses taken from the base data; each one also decides whether its row is shown.
     */
    private String physicalReading, physicalResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_detail;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        mTvRightMenu.setVisibility(View.VISIBLE);
        mTvRightMenu.setTextSize(14);
        mTvRightMenu.setText("查看PDF报告");
        initTitleBar(null, "报告详情", null);
    }

    @Override
    protected void initData() {
        // A missing extra yields 0, and that 0 is still sent to the presenter as the id;
        // ReportListActivity supplies this key.
        int reportId = getIntent().getIntExtra("REPORT_ID", 0);
        mPresenter.getReportDetailData(reportId);
        mPresenter.getPhysicalModelList(reportId);
        // The listeners read the fields at click time rather than capturing them, so they see
        // values set after the requests return.
        bindClickListeners();
    }

    @Override
    public String getPageName() {
        return "报告详情";
    }

    private void bindClickListeners() {
        mTvRightMenu.setOnClickListener(view -> openPdfReport(view));
        mRlPhysicalAdvise.setOnClickListener(view -> openAbnormalReading(view));
        mRlPhysicalAbnormal.setOnClickListener(view -> openOverallAdvice(view));
    }

    /**
     * 查看总检建议
     */
    private void openOverallAdvice(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("url", physicalResult);
        bundle.putString("title", "总检建议");
        ActivityUtils.startActivity(this, H5WebActivity.class, bundle, true);
    }

    /**
     * 查看数据列表详情
     */
    private void openExamItemDetail(PhysicalModel modelBean, View view) {
        Bundle bundle = new Bundle();
        // The detail screen gets the physical id as a long, plus the model code that picks the
        // category.
        bundle.putLong("physicalId", modelBean.getPhysicalId());
        bundle.putString("modelCode", modelBean.getModelCode());
        ActivityUtils.startActivity(this, ExaItemDetailActivity.class, bundle, true);
    }

    /**
     * 查看异常指标解读
     */
    private void openAbnormalReading(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("url", physicalReading);
        bundle.putString("title", "异常指标解读");
        ActivityUtils.startActivity(this, H5WebActivity.class, bundle, true);
    }

    /**
     * 查看PDF报告
     */
    private void openPdfReport(View view) {
        // An empty or null address shows a message instead of calling the presenter. A non-empty
        // one is loaded and comes back through showPdfReport.
        if (!TextUtils.isEmpty(pdfUrl)) {
            mPresenter.loadPdfReport(pdfUrl);
        } else {
            showMessage("未获取到PDF报告");
        }
    }

    @Override
    public void setPhysicalBaseData(PhysicalBaseData data) {
        // 0 表示男性
        if (data.getPhysicalSex() == 0) {
            mIvReportHeader.setImageDrawable(getResources().getDrawable(R.drawable.report_default_boy));
        } else {
            mIvReportHeader.setImageDrawable(getResources().getDrawable(R.drawable.report_default_girl));
        }

        pdfUrl = data.getPdfUrl();
        mTvPhysicalName.setText(data.getPhysicalName());

        String physicalDate = data.getPhysicalDate();
        // Keeps only the text before the first space, so a date-time value shows just its date
        // part; an empty or null value shows the dash placeholder.
        String strDate = !TextUtils.isEmpty(physicalDate) ? "体检日期：" + physicalDate.split(" ")[0] : "体检日期：--";
        mTvPhysicalDate.setText(strDate);

        String physicalsg = data.getPhysicalsg();
        // Each measurement uses the same pattern of label, value and unit, so "170" becomes
        // 身高：170cm; an empty or null value becomes the label followed by --.
        String strHeight = !TextUtils.isEmpty(physicalsg) ? "身高：" + physicalsg + "cm" : "身高：--";
        mTvPhysicalHeight.setText(strHeight);

        String physicalszy = data.getPhysicalszy();
        String strDia = !TextUtils.isEmpty(physicalszy) ? "舒张压：" + physicalszy + "mmHg" : "舒张压：--";
        mTvDiastolicPress.setText(strDia);

        String physicalssy = data.getPhysicalssy();
        String strSys = !TextUtils.isEmpty(physicalssy) ? "收缩压：" + physicalssy + "mmHg" : "收缩压：--";
        mTvSystolicPress.setText(strSys);

        String physicaltz = data.getPhysicaltz();
        String strWeight = !TextUtils.isEmpty(physicaltz) ? "体重：" + physicaltz + "kg" : "体重：--";
        mTvPhysicalWeight.setText(strWeight);

        String physicaltzzs = data.getPhysicaltzzs();
        // Unlike the other measurements, this one gets no unit.
        String strWeightIndex = !TextUtils.isEmpty(physicaltzzs) ? "体重指数：" + physicaltzzs : "体重指数：--";
        mTvWeightIndex.setText(strWeightIndex);

        String physicalmb = data.getPhysicalmb();
        String strHeart = !TextUtils.isEmpty(physicalmb) ? "脉搏：" + physicalmb + "次/分" : "脉搏：--";
        mTvPhysicalHeart.setText(strHeart);

        physicalReading = data.getPhysicalReading();
        // Once base data is set, the row is hidden when there is no address to open.
        if (!TextUtils.isEmpty(physicalReading)) {
            mRlPhysicalAdvise.setVisibility(View.VISIBLE);
        } else {
            mRlPhysicalAdvise.setVisibility(View.GONE);
        }

        physicalResult = data.getPhysicalResult();
        if (!TextUtils.isEmpty(physicalResult)) {
            mRlPhysicalAbnormal.setVisibility(View.VISIBLE);
        } else {
            mRlPhysicalAbnormal.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPhysicalModelData(PhysicalModel data) {
        LayoutInflater inflater = LayoutInflater.from(SeltaVikVipApplication.getContext());
        List<PhysicalModel> list = data.getList();
        // Cleared first so a repeated callback replaces the rows instead of appending duplicates.
        mLlExamType.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            PhysicalModel modelBean = list.get(i);
            // attachToRoot is false, so the row gets the container's layout params without being
            // added; addView below adds it exactly once.
            View itemView = inflater.inflate(R.layout.item_report_detail, mLlExamType, false);
            // Searched within the row only, so it does not hit the header's view that shares this
            // id.
            TextView pMName = (TextView) itemView.findViewById(R.id.tv_physical_name);
            pMName.setText(modelBean.getModelName());
            itemView.setTag(modelBean);
            // The lambda captures this iteration's modelBean, so each row opens its own category.
            itemView.setOnClickListener(view -> openExamItemDetail(modelBean, view));
            mLlExamType.addView(itemView);
        }
    }

    @Override
    public void showPdfReport(String path) {
        // Path from the presenter's PDF load, passed to PdfActivity under filePath.
        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        ActivityUtils.startActivity(this, PdfActivity.class, bundle, true);
    }
}
