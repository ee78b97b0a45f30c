/*
 * Groups OriginData records by their date and half-hour start, then reduces each group to one
 * half-hour item. groupByHalfHour builds the groups in first-seen order, and halfHourStart rounds
 * each record's time down to the half hour. The three half-hour methods differ only in how they
 * reduce a group and whether they drop a group with no readings. getAllStep sums steps over the
 * whole list without grouping.
 */
package com.evmero.protocol.util;

import com.evmero.protocol.model.data.DateBean;
import com.evmero.protocol.model.data.HalfHourBp;
import com.evmero.protocol.model.data.HalfHourRate;
import com.evmero.protocol.model.data.HalfHourSport;
import com.evmero.protocol.model.data.OriginData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Folds a day's five-minute records into half hours, each keyed by its start (HH:00 or HH:30).
 * Rates and pressures are averaged over the records that carry a value; activity, steps,
 * distance and energy are summed. The day argument names the day being read; the items take their
 * date from their records.
 */
public class DataAnalyzer {

    public List<HalfHourRate> getHalfHourRate(List<OriginData> list, int day) {
        List<HalfHourRate> result = new ArrayList<>();
        for (List<OriginData> group : groupByHalfHour(list).values()) {
            int sum = 0;
            int count = 0;
            for (OriginData data : group) {
                // Readings of 0 or less are skipped, and a half hour with no positive reading
                // yields no item.
                if (data.getRateValue() > 0) {
                    sum += data.getRateValue();
                    count++;
                }
            }
            if (count > 0) {
                OriginData first = group.get(0);
                // Integer division truncates, so readings 71 and 72 average to 71.
                result.add(new HalfHourRate(first.getDate(), halfHourStart(first), sum / count));
            }
        }
        return result;
    }

    public List<HalfHourSport> getHalfHourSport(List<OriginData> list, int day) {
        List<HalfHourSport> result = new ArrayList<>();
        for (List<OriginData> group : groupByHalfHour(list).values()) {
            int sport = 0;
            int step = 0;
            double dis = 0;
            double cal = 0;
            for (OriginData data : group) {
                sport += data.getSportValue();
                step += data.getStepValue();
                dis += data.getDisValue();
                cal += data.getCalValue();
            }
            // Every group yields an item here, even one whose values are all zero.
            OriginData first = group.get(0);
            result.add(new HalfHourSport(first.getDate(), halfHourStart(first), sport, step, dis, cal));
        }
        return result;
    }

    public List<HalfHourBp> getHalfHourBp(List<OriginData> list) {
        List<HalfHourBp> result = new ArrayList<>();
        for (List<OriginData> group : groupByHalfHour(list).values()) {
            int high = 0;
            int low = 0;
            int count = 0;
            for (OriginData data : group) {
                // A record counts only when both values are positive, so a record missing either
                // value adds nothing to the averages.
                if (data.getHighValue() > 0 && data.getLowValue() > 0) {
                    high += data.getHighValue();
                    low += data.getLowValue();
                    count++;
                }
            }
            if (count > 0) {
                OriginData first = group.get(0);
                result.add(new HalfHourBp(first.getDate(), halfHourStart(first), high / count, low / count));
            }
        }
        return result;
    }

    /**
     * Counts records with a null time too, which the half-hour methods skip.
     */
    public int getAllStep(List<OriginData> list) {
        int step = 0;
        for (OriginData data : list) {
            step += data.getStepValue();
        }
        return step;
    }

    private static Map<String, List<OriginData>> groupByHalfHour(List<OriginData> list) {
        // LinkedHashMap keeps keys in first-seen order, so results follow input order. Records of
        // the same half hour still join one group even when they are not adjacent in the list.
        Map<String, List<OriginData>> groups = new LinkedHashMap<>();
        for (OriginData data : list) {
            if (data.getmTime() == null) {
                continue;
            }
            // The key is the record's date plus its rounded time; for example, a record at 08:47
            // falls in the 08:30 group.
            String key = data.getDate() + " " + halfHourStart(data).getDateAndClockForDb();
            List<OriginData> group = groups.get(key);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(key, group);
            }
            group.add(data);
        }
        return groups;
    }

    private static DateBean halfHourStart(OriginData data) {
        DateBean time = data.getmTime();
        // Minutes 0 to 29 map to 0, and minutes 30 to 59 map to 30.
        return new DateBean(time.getYear(), time.getMonth(), time.getDay(), time.getHour(), time.getMinute() < 30 ? 0 : 30);
    }
}
