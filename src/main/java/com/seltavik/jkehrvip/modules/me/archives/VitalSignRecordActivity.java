/*
 * Lists one kind of vital-sign record, chosen by the "voice_input_type" intent extra, with a
 * second tab that shows a chart page in a WebView. initData reads the type and asks the presenter
 * for data through pullTypeData. The presenter answers through the set* callbacks, which fill the
 * adapter, switch between the list and the empty view, record hasData and, for some types, store
 * chartUrl and reload the chart. Pull-to-refresh starts a countdown in RecordHandler that fills a
 * progress bar and then pulls again. DataRefreshEvent posts on EventBus also trigger a reload;
 * registration in initView is paired with unregistration in onDestroy.
 */
package com.seltavik.jkehrvip.modules.me.archives;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.seltavik.jkehrvip.R;
import com.seltavik.jkehrvip.modules.base.BaseActivity;
import com.seltavik.jkehrvip.modules.h5.H5WebActivity;
import com.seltavik.jkehrvip.modules.home.event.DataRefreshEvent;
import com.seltavik.jkehrvip.modules.me.archives.adapter.VitalSignRecordAdapter;
import com.seltavik.jkehrvip.modules.me.archives.model.BloodPressRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.BloodSugarRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.BodyFatRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.ElectRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.HeartRateRecord;
import com.seltavik.jkehrvip.modules.me.archives.model.Report3D;
import com.seltavik.jkehrvip.modules.me.archives.model.WeightRecord;
import com.seltavik.jkehrvip.modules.me.archives.presenter.VitalSignRecordPresenter;
import com.seltavik.jkehrvip.modules.me.archives.view.VitalSignRecordView;
import com.seltavik.jkehrvip.modules.me.devices.scan.ScanActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.heartrate.main.HeartRateActivity;
import com.seltavik.jkehrvip.modules.vitalsigns.voiceinput.VoiceInputActivity;
import com.seltavik.jkehrvip.utils.ActivityNavigator;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.Preferences;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的生命体征数据记录
 */

public class VitalSignRecordActivity extends BaseActivity<VitalSignRecordView, VitalSignRecordPresenter> implements VitalSignRecordView {


    @BindView(R.id.tv_right_menu)
    TextView mTvRightMenu;
    @BindView(R.id.iv_right_menu)
    ImageView mIvRightMenu;
    @BindView(R.id.ll_all_waite)
    LinearLayout mLlAllWaite;
    @BindView(R.id.pb_custom)
    ProgressBar mPbCountDown;
    @BindView(R.id.prl_vital_sign)
    SmartRefreshLayout mPrlRefresh;
    @BindView(R.id.lv_vital_sign)
    ListView mLvVitalSign;

    @BindView(R.id.ll_empty)
    LinearLayout mLlEmptyView;

    @BindView(R.id.wv_record_chart)
    WebView mWvRecordChart;
    @BindView(R.id.rg_plus)
    RadioGroup mRgPlus;
    @BindView(R.id.rb_record)
    RadioButton mRbRecord;

    private VitalSignRecordAdapter adapter;
    private int recordType;//数据类型：1：血压；2：血糖；3：体脂率；4：体重；5：心率；6：3D体测报告
    /**
     * Countdown position from 0 to 100, stepped by RecordHandler and shown in mPbCountDown; 100
     * marks a finished countdown.
     */
    private int progress = 0;

    private RecordHandler handler;
    /**
     * Set only by pullTypeData; stays null for an unknown type.
     */
    private String title;
    /**
     * Chart page address, taken from the blood pressure, body fat and heart rate results or from
     * setEmptyView, and loaded by loadChart.
     */
    private String chartUrl;
    /**
     * Read by the tab listener to choose between the list and the empty view when the record tab
     * is selected; only setEmptyView sets it to false.
     */
    private boolean hasData = true;
    /**
     * Holds the activity weakly so pending delayed messages do not keep a finished activity in
     * memory. Each message adds 1 to progress and schedules the next one 300 ms later. Starting
     * from 0, that is 100 steps, about 30 seconds, before the else branch hides the waiting panel
     * and pulls data again.
     */
    private static class RecordHandler extends Handler {
        private Reference<VitalSignRecordActivity> activityRef;

        RecordHandler(VitalSignRecordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get().progress != 100) {
                activityRef.get().progress++;
                activityRef.get().handler.sendEmptyMessageDelayed(0, 300);
            } else {
                activityRef.get().handler.removeMessages(0);
                activityRef.get().mLlAllWaite.setVisibility(View.GONE);
                activityRef.get().pullTypeData(true);
            }
            // Runs after both branches, so the bar ends up showing 100.
            activityRef.get().mPbCountDown.setProgress(activityRef.get().progress);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vital_sign_record;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
    }


    @Override
    protected void initData() {

        handler = new RecordHandler(this);
        // Falls back to -1 when the extra is missing; pullTypeData then returns at once, with no
        // title and no request.
        recordType = getIntent().getIntExtra("voice_input_type", -1);
        // Called before initTitleBar because pullTypeData sets title, which the title bar then
        // shows.
        pullTypeData(true);//获取数据
        mTvRightMenu.setVisibility(View.VISIBLE);
        // Type 5 labels the right menu for detection and type 6 hides the text and shows the scan
        // icon instead; every other type labels it for data entry.
        if (recordType == 5)
            mTvRightMenu.setText("检测");
        else if (recordType == 6) {
            mIvRightMenu.setImageResource(R.drawable.me_scan_icon);
            mTvRightMenu.setVisibility(View.GONE);
        }
        else
            mTvRightMenu.setText("录入");

        initTitleBar(null, title, null);
        adapter = new VitalSignRecordAdapter();
        mLvVitalSign.setAdapter(adapter);
        // Loads whatever chartUrl holds at this point; the callbacks that set chartUrl reload the
        // chart themselves.
        loadChart();
        bindListeners();
    }

    private void bindListeners() {
        // The record tab hides the chart and shows the list or the empty view according to
        // hasData; any other tab shows only the chart.
        mRgPlus.setOnCheckedChangeListener((group, checkedId) -> {
            if (R.id.rb_record == checkedId) {
                mWvRecordChart.setVisibility(View.GONE);
                if (hasData) {
                    mLvVitalSign.setVisibility(View.VISIBLE);
                    mLlEmptyView.setVisibility(View.GONE);
                } else {
                    mLvVitalSign.setVisibility(View.GONE);
                    mLlEmptyView.setVisibility(View.VISIBLE);

                }
            } else {
                mWvRecordChart.setVisibility(View.VISIBLE);
                mLvVitalSign.setVisibility(View.GONE);
                mLlEmptyView.setVisibility(View.GONE);
            }
        });


        // Type 6 only pulls again; the other types also show the waiting panel and run the
        // countdown. A running countdown (progress below 100) restarts from 0, and its pending
        // message is dropped so only one message chain runs. If progress is already 100 it is not
        // reset, so the message sent here takes the handler's finishing branch at once: the panel
        // is hidden and data is pulled again.
        mPrlRefresh.setOnRefreshListener(refreshlayout -> {
            if (recordType == 6) {
                pullTypeData(true);//获取数据
            } else {
                pullTypeData(true);//获取数据
                mLlAllWaite.setVisibility(View.VISIBLE);
                if (progress != 100) {
                    progress = 0;
                    handler.removeMessages(0);
                }
                handler.sendEmptyMessage(0);
            }
        });

        //点击各个listItem触发事件
        mLvVitalSign.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bundle = new Bundle();
            String url = "";
            if(recordType ==5){
                ElectRecord electRecord = (ElectRecord) adapter.getItem(position);

                if(electRecord.getSourceType()==1){
                    String urlElect = electRecord.getUrlElect();
                    url=urlElect;
                }else{
                    return;
                }

            }else if(recordType==6){

                Report3D report3D = (Report3D ) adapter.getItem(position);
                url=report3D.getHtmlUrl();
                int userid = Preferences.getInstance().getInt("userId", -1);
                String token = Preferences.getInstance().getString("token", null);

                url=url+"?uid="+userid +"&token="+token+"&deviceId="+report3D.getDeviceId()+"&scanId="+report3D.getScanId();

            }else {
                return;
            }
            bundle.putString("url", url);
            com.seltavik.jkehrvip.utils.ActivityNavigator.startActivity(this, H5WebActivity.class, bundle, true);
        });


    }

    @Override
    public int getDataSourceCount() {
        // Number of rows the adapter currently holds.
        return adapter.getCount();
    }

    @Override
    public String getPageName() {
        return "生命体征记录";
    }

    @OnClick(R.id.tv_right_menu)
    public void onClick() {
        // Type 5 opens HeartRateActivity. Every other type opens VoiceInputActivity and passes
        // recordType under the same "voice_input_type" key this activity reads.
        if (recordType==5){
            ActivityNavigator.startActivity(this, HeartRateActivity.class, null, true);
        }else{
            Bundle bundle = new Bundle();
            bundle.putInt( "voice_input_type", recordType);
            ActivityNavigator.startActivity( this, VoiceInputActivity.class, bundle, true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending countdown messages are dropped so the handler stops stepping once the activity
        // is destroyed.
        handler.removeMessages(0);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataRefreshEvent dataRefreshEvent) {
        pullTypeData(true);//获取数据
        if(recordType==1||recordType==3||recordType==5){
            mRbRecord.setChecked(true);
            loadChart();
        }
    }

    @Override
    public void onRefreshComplete() {
        // Ends the refresh animation after a 2000 ms delay and marks it successful.
        mPrlRefresh.finishRefresh(2000, true);
    }

    /**
     * Maps recordType to a title and the matching presenter request; every request except the 3D
     * report receives forceRefresh. Types 2, 4 and 6 hide the tab group and types 1, 3 and 5 show
     * it. Any other value returns early and leaves the title and the tabs unchanged.
     */
    public void pullTypeData(boolean forceRefresh) {
        switch (recordType) {
            case 1:
                title = "血压";
                mPresenter.pullBloodPressRecordList(forceRefresh);
                break;
            case 2:
                title = "血糖";
                mPresenter.pullBloodSugarRecordList(forceRefresh);
                mRgPlus.setVisibility(View.GONE);
                break;
            case 3:
                title = "体脂率";
                mPresenter.pullBodyFatRecordList(forceRefresh);
                break;
            case 4:
                title = "体重";
                mPresenter.pullWeightRecordList(forceRefresh);
                mRgPlus.setVisibility(View.GONE);
                break;
            case 5:
                title = "心率";
                mPresenter.pullHeartRateRecordList(forceRefresh);
                break;
            case 6:
                title = "3D体测报告";
                mPresenter.pull3DReportData();
                mRgPlus.setVisibility(View.GONE);
                break;
            default:
                return;
        }
        if(recordType!=2&&recordType!=4&&recordType!=6){
            mRgPlus.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Prefers cached content over the network and loads chartUrl. It runs again after each new
     * chartUrl, applying the same settings and a fresh client each time.
     */
    private void loadChart() {
        WebSettings settings = mWvRecordChart.getSettings();
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWvRecordChart.setWebViewClient(new WebViewClient() {
            // Links open within the chart view, and each load shows the loading indicator until it
            // finishes.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();

            }
        });
        mWvRecordChart.loadUrl(chartUrl);
    }


    @OnClick(R.id.iv_right_menu)
    public void scanClick() {
        Bundle bundle = new Bundle();
        bundle.putInt( "scan", 2);
        // Opens the scanner with "scan" set to 2 and closes this screen.
        ActivityNavigator.startActivity( this, ScanActivity.class, bundle, true);
        finish();
    }

    @Override
    public void set3DReportData(List<Report3D> reportDeductionBeanList) {

        // hasData becomes true even for an empty list; only the visible view reflects that the
        // list is empty.
        hasData = true;
        if (!CollectionUtils.isEmpty(reportDeductionBeanList)) {
            mLvVitalSign.setVisibility(View.VISIBLE);
            mLlEmptyView.setVisibility(View.GONE);
            adapter.set3DReportData(recordType, reportDeductionBeanList);
        } else {
            mLvVitalSign.setVisibility(View.GONE);
            mLlEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setBloodPressRecord(BloodPressRecord bloodPressRecord) {
        hasData = true;
        // Blood pressure, body fat and heart rate results carry a chart URL, so these callbacks
        // store it and reload the chart after updating the list. The blood sugar, weight and 3D
        // callbacks leave the chart as it is.
        chartUrl = bloodPressRecord.getUrl();
        if (!CollectionUtils.isEmpty(bloodPressRecord.getList())) {
            mLvVitalSign.setVisibility(View.VISIBLE);
            mLlEmptyView.setVisibility(View.GONE);
            adapter.setBloodPressRecordData(recordType, bloodPressRecord.getList());
        } else {
            mLvVitalSign.setVisibility(View.GONE);
            mLlEmptyView.setVisibility(View.VISIBLE);
        }
        loadChart();
    }

    @Override
    public void setBloodSugarRecord(List<BloodSugarRecord> bloodSugarRecordList) {
        hasData = true;
        if (!CollectionUtils.isEmpty(bloodSugarRecordList)) {
            mLvVitalSign.setVisibility(View.VISIBLE);
            mLlEmptyView.setVisibility(View.GONE);
            adapter.setBloodSugarRecordData(recordType, bloodSugarRecordList);
        } else {
            mLvVitalSign.setVisibility(View.GONE);
            mLlEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setBodyFatRecord(BodyFatRecord bodyFatRecord) {
        hasData = true;
        chartUrl = bodyFatRecord.getUrl();
        if (!CollectionUtils.isEmpty(bodyFatRecord.getList())) {
            mLvVitalSign.setVisibility(View.VISIBLE);
            mLlEmptyView.setVisibility(View.GONE);
            adapter.setBodyFatRecordData(recordType, bodyFatRecord.getList());
        } else {
            mLvVitalSign.setVisibility(View.GONE);
            mLlEmptyView.setVisibility(View.VISIBLE);
        }
        loadChart();
    }

    @Override
    public void setEmptyView(String chartUrl) {
        // Marks that there is no data, so the record tab shows the empty view, but still loads the
        // supplied chart page.
        hasData = false;
        this.chartUrl = chartUrl;
        loadChart();
        mLvVitalSign.setVisibility(View.GONE);
        mLlEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHeartRateRecord(HeartRateRecord heartRateRecord) {
        hasData = true;
        chartUrl = heartRateRecord.getUrl();
        if (!CollectionUtils.isEmpty(heartRateRecord.getList())) {
            mLvVitalSign.setVisibility(View.VISIBLE);
            mLlEmptyView.setVisibility(View.GONE);
            adapter.setHeartRateRecordData(recordType, heartRateRecord.getList());
        } else {
            mLvVitalSign.setVisibility(View.GONE);
            mLlEmptyView.setVisibility(View.VISIBLE);
        }
        loadChart();

    }

    @Override
    public void setWeightRecord(List<WeightRecord> weightRecordList) {
        hasData = true;
        if (!CollectionUtils.isEmpty(weightRecordList)) {
            mLvVitalSign.setVisibility(View.VISIBLE);
            mLlEmptyView.setVisibility(View.GONE);
            adapter.setWeightRecordData(recordType, weightRecordList);
        } else {
            mLvVitalSign.setVisibility(View.GONE);
            mLlEmptyView.setVisibility(View.VISIBLE);
        }
    }

}
