/*
 * Converts between millisecond timestamps and date text and works out age in whole years. 0 stands
 * for "not set" throughout: getTimestamp returns it for text it can't parse and getAge turns it
 * into "".
 */
package com.dalvatix.lincom.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    /** 毫秒时间戳转成pattern格式，空值为"" */
    public static String timestamp2Str(Long ts, String pattern) {
        if (ts == null) {
            return "";
        }
        // Uses the default locale and time zone, so the same timestamp can print differently on
        // other devices.
        return new SimpleDateFormat(pattern).format(new Date(ts));
    }

    /** 日期对话框写下的yyyy/MM/dd文本转成毫秒时间戳，不是日期时为0（未设置） */
    public static long getTimestamp(String date) {
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing, and text after a matched date is ignored.
            return new SimpleDateFormat(Constant.TIME_FORMAT2).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** 生日时间戳算出周岁，0（未设置）为"" */
    public static String getAge(long birthdayTs) {
        if (birthdayTs == 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(birthdayTs);
        // Year difference minus one if this year's birthday hasn't come yet; e.g. born month 8 day
        // 15, now month 8 day 10, 30 years apart gives 29.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return String.valueOf(age);
    }
}
