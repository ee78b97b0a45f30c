// Stand-in for com.lakala.platform.device.entity.SportsRecord of the Lakala wearable platform,
// which the band drivers read step records through; the platform library is not served here.
package com.lakala.platform.device.entity;

/**
 * A day of steps in hours.
 */
public class SportsRecord {

    /**
     * One hour: its steps walked and run, and the day's distance (m) and energy (kcal) up to the
     * end of the hour.
     */
    public static class SportsRecordHourItem {
        private final int hour;
        private final int walkCount;
        private final int runCount;
        private final int distance;
        private final int calorie;

        public SportsRecordHourItem(int hour, int walkCount, int runCount, int distance, int calorie) {
            this.hour = hour;
            this.walkCount = walkCount;
            this.runCount = runCount;
            this.distance = distance;
            this.calorie = calorie;
        }

        public int getHour() {
            return hour;
        }

        public int getWalkCount() {
            return walkCount;
        }

        public int getRunCount() {
            return runCount;
        }

        public int getDistance() {
            return distance;
        }

        public int getCalorie() {
            return calorie;
        }
    }
}
