/*
 * Wraps Joda-Time for the current date and time, expiry stamps, and pattern-based formatting and
 * parsing. getExpirationDateAsString writes stamps in the "yyyy-MM-dd HH:mm:ss" form that
 * isDateExpired reads back. The formatting and parsing helpers catch errors and return an empty
 * string, the input, or null instead of throwing.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.util.Log;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateUtils {

    public static final String FORMAT_MMddyyyy = "MM/dd/yyyy";
    public static final String FORMAT_MMMM_yyyy = "MMMM yyyy";
    public static final String FORMAT_MMddyy = "MM/dd/yy";
    public static final String FORMAT_Mdyy = "M/d/yy";
    public static final String ALERTS_FORMAT   = "MMM. d, yyyy";

    public static LocalDateTime getCurrentTimestamp() {
        return LocalDateTime.now();
    }

    public static LocalDate getCurrentDate() {
        return LocalDate.now();
    }

    public static LocalDateTime getExpirationDate(int days) {
        LocalDateTime expires = getCurrentTimestamp();
        return expires.plusDays(days);
    }

    public static String getExpirationDateAsString(int days) {
        LocalDateTime expires = getCurrentTimestamp();
        expires = expires.plusDays(days);
        return DateUtils.toString(expires);
    }

    /**
     * Returns "" if the pattern is invalid or formatting fails.
     */
    public static String formatWithPattern(LocalDateTime localDateTime, String pattern) {
        try {
            LocalDateTime formattedDate = new LocalDateTime(localDateTime);
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
            return formattedDate.toString(formatter);
        } catch(Exception e) {
            return "";
        }
    }

    public static String toString(LocalDateTime dateTime) {
        return formatWithPattern(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Only the date part counts, and only a later day expires: a stamp made with days = 0 expires
     * the next day, not later the same day. An unparseable string counts as not expired.
     */
    public static boolean isDateExpired(String expirationDate) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

        try {
            LocalDate expires = formatter.parseLocalDate(expirationDate);
            LocalDate current = LocalDate.now();

            return current.isAfter(expires);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns null for an empty date or format and on a parse failure; neither argument may be
     * null.
     */
    public static LocalDate parseDateWithFormat(String date, String format) {
        if(date.length() == 0 || format.length() == 0)
            return null;

        DateTimeFormatter formatter = DateTimeFormat.forPattern(format);

        try {
            return LocalDate.parse(date, formatter);
        }catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Expects an ISO 8601 string; any other input is returned unchanged.
     */
    public static String formatWithPattern(String date, String pattern) {
        try {
            DateTime d = DateTime.parse(date);
            return d.toString(DateTimeFormat.forPattern(pattern));
        }catch (Exception e){
           //Unable to parse the date string, return it unchanged
        }
        return date;
    }

    /**
     * Reads the Date's fields in the device's default time zone; on a conversion or formatting
     * failure it falls back to Date.toString().
     */
    public static String isoDateWithFormat(Date date, String pattern){
        final LocalDateTime dt;
        try {
            dt = LocalDateTime.fromDateFields(date);
        }catch (Exception e){
            Log.d("ifdebug", "Failed to parse: "+date.toString());
            return date.toString();
        }

        try {
            return dt.toString(DateTimeFormat.forPattern(pattern));
        }catch (Exception e){
            Log.d("ifdebug", "Failed to format: "+date.toString());
            return date.toString();
        }
    }
}
