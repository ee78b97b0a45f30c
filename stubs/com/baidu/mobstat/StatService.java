/*
 * Stand-in for Baidu's statistics SDK (com.baidu.mobstat), which no registry reached here serves.
 * An analytics service is not rebuilt: the events and page views the app reports go nowhere.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
