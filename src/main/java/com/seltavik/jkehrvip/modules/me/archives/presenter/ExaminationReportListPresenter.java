/*
 * Loads the member's examination reports of one type from the report-list endpoint and regroups
 * them into day sections for the view, with one header entry per calendar day followed by that
 * day's reports. The grouping made by the last successful non-empty load stays in reportDateMap
 * for callers of getReportDateMap.
 */
package com.seltavik.jkehrvip.modules.me.archives.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.archives.view.ExaminationReportListView;
import com.seltavik.jkehrvip.modules.me.archives.model.ExaminationReport;
import com.seltavik.jkehrvip.modules.me.archives.model.SectionExaminationReport;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.DateUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExaminationReportListPresenter extends BasePresenter<ExaminationReportListView> {
    /**
     * Maps day string to reports in first-appearance order thanks to LinkedHashMap; this order
     * becomes the section order on screen.
     */
    private Map<String, ArrayList<ExaminationReport>> reportDateMap = new LinkedHashMap<>();

    public ExaminationReportListPresenter(ExaminationReportListView view) {
        super(view);
    }

    public void loadExaminationReportsByType(final int type) {
        final ExaminationReportListView view = getView();
        // Called on the view without a check, so this must run while a view is attached.
        view.showLoading();

        Map<String, Object> map = new HashMap<>();
        map.put("memberId", PreferenceUtils.getInstance().getInt("memberId", -1));
        map.put("type", type);

        // Same endpoint as the case-report list; only the type parameter and the response class
        // differ, and the list is read with getList.
        HttpClient.getInstance().httpGetWithToken(ApiUrls.REPORT_LIST, map, new HttpCallback<ExaminationReport>() {
            @Override
            public void onSuccess(ExaminationReport response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.refreshComplete();
                    List<ExaminationReport> reportList = response.getList();
                    if (CollectionUtils.isEmpty(reportList)) {
                        // An empty or absent list shows the empty view and keeps the previous
                        // grouping.
                        view.setEmptyView();
                    } else {
                        List<SectionExaminationReport> sectionList = buildSections(reportList);
                        view.setExaminationReports(sectionList);
                    }
                }

            }

            @Override
            public void onFailure(ExaminationReport response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.refreshComplete();
                    view.showMessage(response.getMessage());
                }
            }
        });

    }

    private List<SectionExaminationReport> buildSections(List<ExaminationReport> reportList) {
        if (reportList == null) {
            return null;
        }
        // Rebuilt from scratch on every call, so days from an earlier type or refresh do not carry
        // over.
        reportDateMap = new LinkedHashMap<>();
        for (ExaminationReport report : reportList) {
            long time = report.getTime();
            // The pattern keeps year, month and day only, so times on the same local day collapse
            // into one key.
            String dateString = DateUtils.dateToString(new Date(time), "yyyy年M月d日");
            ArrayList<ExaminationReport> caseReportList = reportDateMap.get(dateString);
            if (caseReportList == null) {
                caseReportList = new ArrayList<>();
                reportDateMap.put(dateString, caseReportList);
            }
            caseReportList.add(report);
        }
        List<SectionExaminationReport> sectionList = new ArrayList<>();
        for (Map.Entry<String, ArrayList<ExaminationReport>> entry : reportDateMap.entrySet()) {
            sectionList.add(new SectionExaminationReport(true, entry.getKey()));
            ArrayList<ExaminationReport> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                ExaminationReport caseReport = list.get(i);
                // index counts from 0 within each day: three reports on one day get 0, 1, 2, and
                // the first report of the next day gets 0 again.
                caseReport.setIndex(i);
                sectionList.add(new SectionExaminationReport(caseReport));
            }
        }
        return sectionList;
    }

    /**
     * Hands out the field itself; it stays empty until a load brings reports and is replaced by
     * the next build.
     */
    public Map<String, ArrayList<ExaminationReport>> getReportDateMap() {
        return reportDateMap;
    }

}
