/*
 * Stand-in for the step counter library cn.miaoplus.stepcounter, which no registry reached here
 * serves: it keeps the application whose preferences hold the daily step records.
 */
package cn.miaoplus.stepcounter.lib;

import android.app.Application;

public class StepCounterManager {
    static Application application;

    public static void init(Application app) {
        application = app;
    }
}
