package com.seltavik.jkehrvip.modules.me.archives.model;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of the examination-report list: a day's header ("yyyy年M月d日") or one image of that day.
 */
public class SectionExaminationReport extends SectionEntity<ExaminationReport> {

    public SectionExaminationReport(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public SectionExaminationReport(ExaminationReport examinationReport) {
        super(examinationReport);
    }
}
