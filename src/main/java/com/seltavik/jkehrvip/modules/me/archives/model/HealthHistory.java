package com.seltavik.jkehrvip.modules.me.archives.model;

import com.seltavik.jkehrvip.http.BaseResponse;

import java.util.List;

/**
 * One section of the member's history (diseases, family diseases, allergies, smoking, drinking):
 * the choices of the section, each marked selected when the member chose it, and hasDisease: 1
 * yes, 0 no, -1 not answered yet.
 */
public class HealthHistory extends BaseResponse<HealthHistory> {
    private int hasDisease;
    private List<ArchivesHistoryItem> list;

    public int getHasDisease() {
        return hasDisease;
    }

    public List<ArchivesHistoryItem> getList() {
        return list;
    }
}
