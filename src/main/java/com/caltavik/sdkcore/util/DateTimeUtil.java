package com.caltavik.sdkcore.util;

/**
 * Date patterns shared by the screens, as pattern strings for SimpleDateFormat and Joda-Time.
 */
public class DateTimeUtil {

    private DateTimeUtil() {
    }

    /**
     * For example 2024-03-05.
     */
    public static String getDateFormatterHyphenatedYearFirst() {
        return "yyyy-MM-dd";
    }

    /**
     * For example Tuesday, March 5, 2024.
     */
    public static String getDateFormatterFullNoTime() {
        return "EEEE, MMMM d, yyyy";
    }

    /**
     * For example 03/05/24.
     */
    public static String getDateFormatterShortest() {
        return "MM/dd/yy";
    }
}
