/*
 * Reads boolean flags from the app's manifest metadata, and maps or formats millisecond timestamps
 * in the device's default time zone.
 */
package cn.jalvovio.core.lib.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.jalvovio.core.lib.MiaoCore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static boolean getMetaData(String key) {
        // Returns true when there is no context or when anything throws, such as a missing
        // metadata bundle; a bundle that is present but lacks the key gives false.
        boolean rs = true;
        try {
            if (null != MiaoCore.getMiaoContext()) {
                ApplicationInfo appInfo = MiaoCore.getMiaoContext().getPackageManager()
                        .getApplicationInfo(MiaoCore.getMiaoContext().getPackageName(), PackageManager.GET_META_DATA);
                return appInfo.metaData.getBoolean(key);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return rs;
    }

    public static Integer getPartOfDay(Long dateTime) {
        // A null or 0 timestamp means the current time.
        if (null == dateTime || 0L == dateTime) {
            dateTime = System.currentTimeMillis();
        }
        Integer partOfDay = null;
        Date date = new Date(dateTime);
        Integer hours = date.getHours();
        // Every hour from 0 to 23 falls into one bucket, so the result is never null; for example,
        // 10:30 local time gives 2 and 23:00 gives 7.
        if (hours >= 4 && hours < 8) {
            partOfDay = 1;
        } else if (hours >= 8 && hours < 11) {
            partOfDay = 2;
        } else if (hours >= 11 && hours < 13) {
            partOfDay = 3;
        } else if (hours >= 13 && hours < 16) {
            partOfDay = 4;
        } else if (hours >= 16 && hours < 18) {
            partOfDay = 5;
        } else if (hours >= 18 && hours < 22) {
            partOfDay = 6;
        } else if (hours >= 22 || hours < 4) {
            partOfDay = 7;
        }
        return partOfDay;
    }

    public static boolean getReal() {
        return getMetaData("MIAO_REAL");
    }


    /**
     * 将毫秒时间戳字符串按指定格式格式化
     *
     * @param StringDate   毫秒时间戳字符串
     * @param formatPatten 日期格式
     * @return 格式化后的时间
     */
    public static String getTime(String StringDate, String formatPatten) {
        SimpleDateFormat format = new SimpleDateFormat(formatPatten);
        // Throws NumberFormatException when the text is not a whole number of milliseconds.
        Long millionSeconds = Long.parseLong(StringDate);//毫秒
        return format.format(new java.sql.Date(millionSeconds));
    }
}
