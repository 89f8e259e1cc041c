/*
 * Converts between date strings, Date objects and epoch milliseconds using a fixed set of
 * SimpleDateFormat patterns, and derives relative-time labels, day differences, ages and mm:ss
 * durations from them. Every method builds its own formatter, so no formatter state is shared
 * between calls or threads. Most string-parsing methods swallow parse failures and return a
 * fallback, either the input, "0" or "", instead of throwing. dateToStamp and formateTimeYMD are
 * the exceptions and let their parse errors reach the caller.
 */
package com.vellalin.recycle.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtil {
    /**
     * FORMAT1 is the full timestamp read by the relative-time, difference and timestamp methods,
     * and FORMAT6 renders year and month with Chinese unit characters.
     */
    private static final String FORMAT1 = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT2 = "yyyy-MM-dd";
    private static final String FORMAT3 = "yyyyMMdd";
    private static final String FORMAT4 = "yyyy-MM";
    private static final String FORMAT5 = "yyyyMM";
    private static final String FORMAT6 = "yyyy年MM月";

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into a relative label. It checks elapsed whole days,
     * then hours, then minutes, then seconds, and each is truncated by integer division.
     */
    public static String parseTime1(String date) {
        String str = date;
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT1);
        try {
            long date2 = formatter.parse(date).getTime();
            long delTime = System.currentTimeMillis() - date2;
            // One to four days gives "N天前". Five days or more leaves str as the original input, so
            // older times show their full date. For example, 90 hours elapsed is 3 days, which
            // gives "3天前".
            if (delTime / 1000 / 60 / 60 / 24 > 0) {
                if (delTime / 1000 / 60 / 60 / 24 > 0 && delTime / 1000 / 60 / 60 / 24 < 5)
                    str = delTime / 1000 / 60 / 60 / 24 + "天前";
            } else if (delTime / 1000 / 60 / 60 > 0) {
                // Under a day. For example, 5,400,000 ms is 1 whole hour, which gives "1小时前".
                str = delTime / 1000 / 60 / 60 + "小时前";
            } else if (delTime / 1000 / 60 > 0) {
                str = delTime / 1000 / 60 + "分钟前";
            } else if (delTime / 1000 >= 0) {
                // From 16 to 59 seconds the count is shown. From 0 to 15 seconds the label is
                // "刚刚".
                if (delTime / 1000 > 15) {
                    str = delTime / 1000 + "秒前";
                } else {
                    str = "刚刚";
                }
            }
        } catch (ParseException e) {
            // An unparseable input is returned as given.
            e.printStackTrace();
        }
        return str;
    }

    /*** 根据IDCard获取当前年龄***/
    public static String getYears(String IDCard) {
        // The age is elapsed whole days divided by 365 and truncated, so 7305 days gives "20". A
        // parse failure gives "0".
        String age;
        // The pattern is applied from the start of the string.
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT3);
        try {
            long date2 = formatter.parse(IDCard).getTime();
            long delTime = System.currentTimeMillis() - date2;
            long days = delTime / 1000 / 60 / 60 / 24;
            age = days / 365 + "";
        } catch (ParseException e) {
            e.printStackTrace();
            age = "0";
        }
        return age;
    }

    public static String getCurDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT1);
        return simpleDateFormat.format(new Date().getTime());
    }

    /**
     * Today's date as compact yyyyMMdd, with no separators.
     */
    public static String getCurDate2() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT3);
        return simpleDateFormat.format(new Date().getTime());
    }


    /**
     * 得到两个日期之间的差值
     *
     * @param beginDate 开始时间
     * @param endDate   结束时间
     * @return 日期相差天数
     */
    public static String getTwoDataSub(String beginDate, String endDate) {
        // Returns end minus begin in whole days, truncated toward zero. So 36 hours (129,600,000
        // ms) gives "1", and an end before the begin gives a negative count. If either string
        // fails to parse, the result is "0".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT1);
        String str = null;
        try {
            Date begin = simpleDateFormat.parse(beginDate);
            Date end = simpleDateFormat.parse(endDate);
            long between = (end.getTime() - begin.getTime());//相差的毫秒数
            long day = between / 1000 / 60 / 60 / 24;//相差天数
            str = String.valueOf(day);
        } catch (ParseException e) {
            e.printStackTrace();
            str = "0";
        }
        return str;
    }

    /**
     * 得到两个日期之间的差值
     *
     * @param beginDate 开始时间
     * @param endDate   结束时间
     * @return 日期相差天数
     */
    public static String getTwoShortDataSub(String beginDate, String endDate) {
        // Same calculation on date-only strings, which the formatter reads as midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT2);
        String str = null;
        try {
            Date begin = simpleDateFormat.parse(beginDate);
            Date end = simpleDateFormat.parse(endDate);
            long between = (end.getTime() - begin.getTime());//相差的毫秒数
            long day = between / 1000 / 60 / 60 / 24;//相差天数
            str = String.valueOf(day);
        } catch (ParseException e) {
            e.printStackTrace();
            str = "0";
        }
        return str;
    }

    /**
     * 得到两个日期之间的差值
     *
     * @param beginDate 开始时间
     * @param endDate   结束时间
     * @return 日期相差天数
     */
    public static String getTwoDataSub(Date beginDate, Date endDate) {
        // This overload does no parsing, so it has no "0" fallback, and a null argument throws
        // NullPointerException.
        long between = (endDate.getTime() - beginDate.getTime());//相差的毫秒数
        long day = between / 1000 / 60 / 60 / 24;//相差天数
        return String.valueOf(day);
    }

    /**
     * Cuts a full timestamp string down to its date part. If parsing fails, the input comes back
     * unchanged.
     */
    public static String paseDateFormat2(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT1);//年-月-日 时:分:秒
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(FORMAT2);//年-月-日
        try {
            return simpleDateFormat2.format(simpleDateFormat.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Inserts the separators into a compact date, so yyyyMMdd becomes yyyy-MM-dd. If parsing
     * fails, the input comes back unchanged.
     */
    public static String paseDateFormat4(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT3);//年月日
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(FORMAT2);//年-月-日
        try {
            return simpleDateFormat2.format(simpleDateFormat.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Reads a compact year-month and renders it with FORMAT6.
     */
    public static String paseDateFormat5(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT5);//年-月
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(FORMAT6);//年-月
        try {
            return simpleDateFormat2.format(simpleDateFormat.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * The Date overloads do not mirror the String overloads with the same names. This one gives
     * the full timestamp.
     */
    public static String paseDateFormat2(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT1);//年-月-日 时:分:秒
        return simpleDateFormat.format(date);
    }

    /**
     * Gives yyyy-MM-dd, not the FORMAT6 output of paseDateFormat5(String).
     */
    public static String paseDateFormat5(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT2);
        return simpleDateFormat.format(date);
    }

    public static String paseDateFormat3(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT3);
        return simpleDateFormat.format(date);
    }

    public static String paseDateFormat4(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT4);
        return simpleDateFormat.format(date);
    }

    /**
     * Unlike the paseDateFormat methods, a parse failure here returns the input without printing a
     * stack trace.
     */
    public static String parseDateYearAndMonth(String str) {
        Date date;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT2);//年-月-日
            date = simpleDateFormat.parse(str);
        } catch (ParseException e) {
            return str;
        }
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(FORMAT6);//年-月
        str = simpleDateFormat1.format(date);
        return str;
    }

    public static String customFormat(Date date, String formatStr) {
        // The SimpleDateFormat constructor throws IllegalArgumentException for an invalid pattern,
        // and nothing here catches it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatStr);
        return simpleDateFormat.format(date);
    }

    public static String getMediaDuration(int time) {
        // Negative input is clamped to zero, which gives "00:00". Minutes are never wrapped into
        // hours, so 3,725,000 ms becomes "62:05".
        time = time < 0 ? 0 : time;
        String minuteString;
        String secondString;
        int minute = time / 1000 / 60;
        // The milliseconds left after whole minutes, truncated to whole seconds. For example,
        // 125,000 ms leaves 5000 ms, which is 5 seconds.
        int second = (time - minute * 1000 * 60) / 1000;
        if (minute < 10) {
            minuteString = "0" + minute;
        } else {
            minuteString = "" + minute;
        }
        if (second < 10) {
            secondString = "0" + second;
        } else {
            secondString = "" + second;
        }
        return minuteString + ":" + secondString;
    }


    /**
     * 将时间戳转换为时间
     */
    public static String formateTimeYMD(String s) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT1);
        // The string must be decimal epoch milliseconds. trim() tolerates surrounding spaces, but
        // NumberFormatException is not caught.
        long lt = Long.parseLong(s.trim());
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }

    //按指定格式解析字符串，加一小时后格式化为 yyyy-MM-dd HH:mm:ss
    public static String date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Adds one hour (3,600,000 ms) to the parsed instant, then formats it through
            // formateTimeYMD via its string form. Any failure, including an invalid pattern, gives
            // "".
            return formateTimeYMD(String.valueOf(sdf.parse(date_str).getTime() + 60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //将字符串转为时间戳
    public static long dateToStamp(String s) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT1);

        // A ParseException propagates to the caller.
        Date date = simpleDateFormat.parse(s);

        System.out.println("Format To times:" + date.getTime());

        // The java.sql.Date is built from the same milliseconds, so the returned value equals
        // date.getTime().
        Date sqlDate = new java.sql.Date(date.getTime());

        System.out.println("Format To times:" + sqlDate);

        long ts = sqlDate.getTime();

        return ts;
    }

}
