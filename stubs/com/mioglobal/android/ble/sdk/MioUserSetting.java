/*
 * Stand-in for the Mio BLE SDK (com.mioglobal.android.ble.sdk), which no registry reached here serves.
 * The records and settings a device reports. Only the figures the drivers read are held; a run
 * or test fills them with what the device sent.
 */
package com.mioglobal.android.ble.sdk;

public class MioUserSetting {
    public enum RType {
    }

    public enum DelOPType {
    }

    public enum VeloMemoryState {
    }

    /** Today's activity so far: steps, active and resting calories, distance. */
    public static class ADLTodayData {
        public int step;
        public int calorie;
        public int rmr;
        public int dist;

        @Override
        public String toString() {
            return "ADLTodayData{step=" + step + ", calorie=" + calorie + ", rmr=" + rmr + ", dist=" + dist + "}";
        }
    }

    /** One past day's activity. */
    public static class ADLDailyData {
        public int year;
        public int month;
        public int day;
        public int step;
        public int calorie;
        public int dist;

        @Override
        public String toString() {
            return "ADLDailyData{" + year + "-" + month + "-" + day + ", step=" + step + ", calorie=" + calorie
                    + ", dist=" + dist + "}";
        }
    }

    public static class WorkoutRecordSummary {
        /** Average heart rate of the workout. */
        public int aHR;
    }

    public static class WorkoutRecord {
        public WorkoutRecordSummary workoutRecordSummary;
    }

    public static class ExerciseSummary {
        public int averageHR;
    }

    public static class ExerciseRecord {
        public ExerciseSummary exerciseSummary;
    }

    public static class RTCSetting {
    }

    public static class GoalSetting {
    }

    public static class StridCaliData {
    }

    public static class OneHourSleepTracking {
    }

    public static class ExerciseSetting {
    }

    public static class FuseDeviceStatus {
    }

    public static class VeloDeviceStatus {
    }

    public static class UserInfo {
    }

    public static class FuseDisplay {
    }

    public static class ExerciseTimerSyncData {
    }

    public static class UserScreenData {
    }

    public static class MIOMisc1Data {
    }

    public static class VeloRecordData {
    }
}
