/*
 * Loads the member's case reports of one type and turns the flat list into a sectioned list for
 * the view: a header entry per calendar day followed by that day's reports. The grouping is kept
 * in reportDateMap, which each successful non-empty load replaces and getReportDateMap exposes to
 * callers.
 */
package com.seltavik.jkehrvip.modules.me.archives.presenter;

import com.seltavik.jkehrvip.config.ApiUrls;
import com.seltavik.jkehrvip.http.HttpCallback;
import com.seltavik.jkehrvip.http.HttpClient;
import com.seltavik.jkehrvip.modules.base.BasePresenter;
import com.seltavik.jkehrvip.modules.me.archives.view.CaseReportListView;
import com.seltavik.jkehrvip.modules.me.archives.model.CaseReport;
import com.seltavik.jkehrvip.modules.me.archives.model.SectionCaseReport;
import com.seltavik.jkehrvip.utils.CollectionUtils;
import com.seltavik.jkehrvip.utils.DateUtils;
import com.seltavik.jkehrvip.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CaseReportListPresenter extends BasePresenter<CaseReportListView> {
    /**
     * Keyed by the formatted day string; LinkedHashMap keeps days in the order they first appear
     * in the server list, which sets the section order.
     */
    private Map<String, ArrayList<CaseReport>> reportDateMap = new LinkedHashMap<>();

    public CaseReportListPresenter(CaseReportListView view) {
        super(view);
    }

    public void loadCaseReportsByType(final int type) {
        final CaseReportListView view = getView();
        // Loading is shown without an attachment check, so the view must be attached when this is
        // called.
        view.showLoading();

        Map<String, Object> map = new HashMap<>();
        // memberId comes from preferences and is -1 when none has been stored.
        map.put("memberId", PreferenceUtils.getInstance().getInt("memberId", -1));
        map.put("type", type);

        HttpClient.getInstance().httpGetWithToken(ApiUrls.REPORT_LIST, map, new HttpCallback<CaseReport>() {
            @Override
            public void onSuccess(CaseReport response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.refreshComplete();
                    List<CaseReport> reportList = response.getCaseReportList();
                    // An empty or missing list shows the empty view and leaves reportDateMap as it
                    // was.
                    if (CollectionUtils.isEmpty(reportList)) {
                        view.setEmptyView();
                    } else {
                        List<SectionCaseReport> sectionList = buildSections(reportList);
                        view.setCaseReports(sectionList);
                    }
                }
            }

            @Override
            public void onFailure(CaseReport response) {
                if (isViewAttached()) {
                    view.hideLoading();
                    view.refreshComplete();
                    view.showMessage(response.getMessage());
                }
            }
        });

    }

    private List<SectionCaseReport> buildSections(List<CaseReport> reportList) {
        if (reportList == null) {
            return null;
        }
        // A fresh map per build, so days from an earlier load never carry into this one.
        reportDateMap = new LinkedHashMap<>();
        for (CaseReport report : reportList) {
            long time = report.getTime();
            // Reports whose times fall on the same local calendar day share one key and therefore
            // one section.
            String dateString = DateUtils.dateToString(new Date(time), "yyyy年M月d日");
            ArrayList<CaseReport> caseReportList = reportDateMap.get(dateString);
            if (caseReportList == null) {
                caseReportList = new ArrayList<>();
                reportDateMap.put(dateString, caseReportList);
            }
            caseReportList.add(report);
        }
        List<SectionCaseReport> sectionList = new ArrayList<>();
        for (Map.Entry<String, ArrayList<CaseReport>> entry : reportDateMap.entrySet()) {
            sectionList.add(new SectionCaseReport(true, entry.getKey()));
            ArrayList<CaseReport> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                CaseReport caseReport = list.get(i);
                // index restarts at 0 in each day; for reports r1, r2 on day A and r3 on day B the
                // output is [header A, r1 with 0, r2 with 1, header B, r3 with 0].
                caseReport.setIndex(i);
                sectionList.add(new SectionCaseReport(caseReport));
            }
        }
        return sectionList;
    }

    /**
     * Returns the field itself from the last build; it is empty until a load returns reports.
     */
    public Map<String, ArrayList<CaseReport>> getReportDateMap() {
        return reportDateMap;
    }

}
