/*
 * Stand-in for the step counter library cn.miaoplus.stepcounter, which no registry reached here
 * serves: its date helper.
 */
package cn.miaoplus.stepcounter.lib;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** Today as yyyy-MM-dd, the date_str of the step records. */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
