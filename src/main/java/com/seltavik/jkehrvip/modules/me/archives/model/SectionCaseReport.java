package com.seltavik.jkehrvip.modules.me.archives.model;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of the case-report list: a day's header ("yyyy年M月d日") or one image of that day.
 */
public class SectionCaseReport extends SectionEntity<CaseReport> {

    public SectionCaseReport(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SectionCaseReport(CaseReport caseReport) {
        super(caseReport);
    }
}
