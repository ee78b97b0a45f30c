/*
 * Pure static checks that turn one sleep measurement into a pass/fail verdict by testing it
 * against an inclusive range, with some ranges chosen by age band. No state is kept, so the
 * methods can be called in any order.
 */
package com.lanralix.qsleeplib.analysis;

public class SleepDecider
{

    public static boolean decideBodyMovement(int bodysensor) {
        return bodysensor <= 10;
    }

    /**
     * Age bands are tested top-down with inclusive upper bounds: age 30 falls in 21–65, so 8 hours
     * passes (7–9) while 10 fails; any age above 65 uses 5–6 hours.
     */
    public static boolean decideSleepDuration(int age, int sleepHours) {
        boolean isProperSleepTime = true;
        if (age <= 6) {
            if (sleepHours < 11 || sleepHours > 14) {
                isProperSleepTime = false;
            }
        } else if (age <= 20) {
            if (sleepHours < 8 || sleepHours > 10) {
                isProperSleepTime = false;
            }
        } else if (age <= 65) {
            if (sleepHours < 7 || sleepHours > 9) {
                isProperSleepTime = false;
            }
        } else {
            if (sleepHours < 5 || sleepHours > 6) {
                isProperSleepTime = false;
            }
        }
        return isProperSleepTime;
    }

    /**
     * Passes 10 to 20 minutes inclusive: 600 and 1200 pass, 599 fails.
     */
    public static boolean decideStartSleepDuration(int intervalSeconds) {
        return (intervalSeconds >= 600 && intervalSeconds <= 1200);
    }

    /**
     * Ages 41–65 use the same 21–23 window as 18–40, while ages up to 6 accept only 20–21.
     */
    public static boolean decideStartSleepTime(int age, int hour) {
        if (age <= 6) {
            if (hour >= 20 && hour <= 21) {
                return true;
            }
            return false;
        } else if (age <= 17) {
            if (hour >= 21 && hour <= 22) {
                return true;
            }
            return false;
        } else if (age <= 40) {
            if (hour >= 21 && hour <= 23) {
                return true;
            }
            return false;
        } else if (age <= 65) {
            if (hour >= 21 && hour <= 23) {
                return true;
            }
            return false;
        } else {
            if (hour >= 21 && hour <= 22) {
                return true;
            }
            return false;
        }
    }

    /**
     * The bound is exclusive at 25 here, while the light and deep checks below include both ends
     * of their ranges.
     */
    public static boolean decideWakeDream(int wakeScale) {
        return wakeScale < 25;
    }

    public static boolean decideLightSleep(int lightScale) {
        return lightScale >= 40 && lightScale <= 50;
    }

    public static boolean decideDeepSleep(int deepScale) {
        return deepScale >= 24 && deepScale <= 30;
    }
}
