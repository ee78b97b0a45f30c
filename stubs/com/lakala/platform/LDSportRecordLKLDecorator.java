// Stand-in for com.lakala.platform.LDSportRecordLKLDecorator of the Lakala wearable platform,
// which turns a band sport record into Lakala's hourly items; the platform library is not served
// here.
package com.lakala.platform;

import com.lakala.platform.device.entity.SportsRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.landibandb3sdk.bean.LDStepSize;

import java.util.ArrayList;
import java.util.List;

/**
 * The hours of a band sport record with running totals: distance from the band's stride lengths,
 * energy at 40 cal per walking step and 52 per running step.
 */
public class LDSportRecordLKLDecorator {

    private final LDSportRecord record;
    private final LDStepSize stepSize;

    public LDSportRecordLKLDecorator(LDSportRecord record, LDStepSize stepSize) {
        this.record = record;
        this.stepSize = stepSize;
    }

    /**
     * The hourly items, or null when the record has none.
     */
    public List<SportsRecord.SportsRecordHourItem> getRecord() {
        if (record.getSportRecordItems() == null) {
            return null;
        }
        int walkStride = stepSize == null ? 0 : stepSize.getWalkStep();
        int runStride = stepSize == null ? 0 : stepSize.getRunStep();
        List<SportsRecord.SportsRecordHourItem> items = new ArrayList<SportsRecord.SportsRecordHourItem>();
        long centimetres = 0;
        long calories = 0;
        for (LDSportRecord.LDSportRecordItem item : record.getSportRecordItems()) {
            centimetres += (long) item.getWalkSteps() * walkStride + (long) item.getRunSteps() * runStride;
            calories += item.getWalkSteps() * 40L + item.getRunSteps() * 52L;
            items.add(new SportsRecord.SportsRecordHourItem(item.getHour(), item.getWalkSteps(), item.getRunSteps(),
                    (int) (centimetres / 100), (int) (calories / 1000)));
        }
        return items;
    }
}
