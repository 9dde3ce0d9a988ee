package com.prirolin.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers. Parse failures are printed and mapped to a return value, never rethrown.
 */
public class DateUtils {

    public static DateUtils dateUtils;
    public static final int INVALID_DATE = 0;
    public static final int VALID_DATE = 1;

    public static final int DATE_EXPIRED = 0;
    public static final int DATE_NOT_EXPIRED = 1;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static DateUtils getInstance() {
        if (dateUtils != null) {
            return dateUtils;
        }
        dateUtils = new DateUtils();
        return dateUtils;
    }

    /**
     * Compares the given date with today's date
     *
     * @param toDate date on which to check the expiry date
     * @return 2 if it is today, 1 if notExpired, 0 if expired, -1 if error
     */

    public int checkExpiryDate(String toDate) {
        SimpleDateFormat dateFormat = Constants.dateFormat;
        try {
            Date saveDate = dateFormat.parse(toDate);
            // Today is formatted and then re-parsed with the same format as toDate, so both dates
            // keep only the fields that format holds. Comparing against the raw current time would
            // keep today from ever counting as equal.
            Date comparedToDate = dateFormat.parse(DateUtils.getTodayDate());
            if (saveDate.equals(comparedToDate)) //our current date == to selected date
                return 2;
            else if (saveDate.before(comparedToDate)) // the selected date has past
                return DATE_EXPIRED;
            else if (saveDate.after(comparedToDate)) // the selected date is ahead
                return DATE_NOT_EXPIRED;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when a parse fails. Equal, before and after cover every other outcome.
        return -1;
    }

    /**
     * Formats a "yyyy-MM-dd" date with Constants.dateFormat
     * @param expiryStr date in "yyyy-MM-dd"
     * @return formatted date, or "" if it can't be parsed
     */
    public static String formattingDate(String expiryStr) {
        // Returns "" on a parse failure, while the two-argument overload returns null.
        String formattedDate = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date expiryDate = inputFormat.parse(expiryStr);
            formattedDate = Constants.dateFormat.format(expiryDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Formats a date given in the passed format with Constants.dateFormat
     * @param format format of dueDate
     * @param dueDate date to format
     * @return formatted date, or null if it can't be parsed
     */
    public static String formattingDate(String format, String dueDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(format, Locale.getDefault());

        String formattedDate = null;
        try {
            Date date = inputFormat.parse(dueDate);

            formattedDate = Constants.dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;

    }

    /**
     * To Get Current Date
     */
    public static String getTodayDate() {
        SimpleDateFormat sdf = Constants.dateFormat;
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }

    /**
     * To Get Current Date
     *
     * @param format // format for date time
     */
    public static String getTodayDate(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }

    /**
     * To Get Current Date
     */
    public static String getTodayDate(SimpleDateFormat sdf) {
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }

    /**
     * To Get Current Date Time UTC Formatted
     */
    public static String GetUTCdatetimeAsString(String pattern) {
        return GetUTCdatetimeAsString(new Date(), pattern);
    }

    /**
     * To Get Date Time UTC Formatted
     */
    public static String GetUTCdatetimeAsString(Date date, String pattern) {
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // Formats in UTC whatever the device time zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * To get string to date
     *
     * @param strDate
     */
    public static Date StringDateToDate(String currentFormat, String strDate) {
        Date dateToReturn = null;
        // Uses the default locale because none is passed. Returns null when strDate doesn't match
        // currentFormat.
        SimpleDateFormat dateFormat = new SimpleDateFormat(currentFormat);

        try {
            dateToReturn = dateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateToReturn;
    }

    /**
     * Function to check whether start date is less then end date or not
     *
     * @param startDate
     * @param endDate
     * @return returns 1 if end date greater than start date
     */
    public static int checkDateValidation(String startDate, String endDate) {
        // Requires strictly before: equal dates give INVALID_DATE, and so does a parse failure.
        boolean isAfter = false;
        try {
            Date start = Constants.dateFormat.parse(startDate);
            Date end = Constants.dateFormat.parse(endDate);
            isAfter = start.before(end);
        } catch (ParseException e) {
            e.printStackTrace();
            return INVALID_DATE;
        }

        if (isAfter)
            return VALID_DATE;
        else
            return INVALID_DATE;
    }

    /**
     * check date is expired or not
     *
     * @param expiryDate expiryDate with time
     * @return true if expired else false
     */
    public static boolean isExpired(String expiryDate) {

        // A null value, the literal text "null" or an empty string all count as not expired.
        if (expiryDate == null || expiryDate.equals("null") || expiryDate.isEmpty())
            return false;

        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

        try {
            // The current time goes through the same format, so both sides have second precision
            // and the milliseconds are dropped.
            if (sdf.parse(expiryDate).before(sdf.parse(getTodayDate(sdf))))
                return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * count days for expired or expire in
     *
     * @param expiryDate expiryDate with time
     * @return expired or expire string
     */
    public static String countDays(String expiryDate) {
        // Same empty inputs as isExpired, but here they give null.
        if (expiryDate == null || expiryDate.equals("null") || expiryDate.isEmpty())
            return null;

        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

        String todayDate = getTodayDate(sdf);

        long difference=0;
        Date expiryDayDate ;
        Date todayDayDate ;

        try {
            expiryDayDate = sdf.parse(expiryDate);
            todayDayDate = sdf.parse(todayDate);
            // Positive when already expired, negative when the date is still ahead. The sign only
            // picks the wording, since calculateDateTime prints the absolute value.
            difference = todayDayDate.getTime() - expiryDayDate.getTime();

            // An expiry equal to now falls to the else branch and reads "Expires in 0 Second".
            if (expiryDayDate.before(todayDayDate)) // if current date is greater than expiryDate i.e. expired
                return "Expired " + calculateDateTime(difference) + " Ago";
            else
                return "Expires in " + calculateDateTime(difference);// current date is less than expiryDate, i.e. expires

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Picks the largest non-zero whole unit and truncates the rest. For example, 90,000,000 ms (25
     * h) gives "1 Day" and 5,400,000 ms gives "1 Hour". Negative input truncates toward zero and
     * is printed with Math.abs.
     */
    private static String calculateDateTime(long timeMillis) {
        long days = TimeUnit.DAYS.convert(timeMillis, TimeUnit.MILLISECONDS);
        if (days == 0) {
            long hrs = TimeUnit.HOURS.convert(timeMillis, TimeUnit.MILLISECONDS);
            if (hrs == 0) {
                long min = TimeUnit.MINUTES.convert(timeMillis, TimeUnit.MILLISECONDS);
                if (min == 0) {
                    long sec = TimeUnit.SECONDS.convert(timeMillis, TimeUnit.MILLISECONDS);
                    return Math.abs(sec) + (" Second" + addPlural(sec));
                } else {
                    return Math.abs(min) + (" Minute" + addPlural(min));
                }
            } else {
                return Math.abs(hrs) + (" Hour" + addPlural(hrs));
            }
        } else {
            return Math.abs(days) + (" Day" + addPlural(days));
        }
    }

    /**
     * Plural only when the magnitude is above 1, so both 0 and 1 stay singular.
     */
    private static String addPlural(long cnt) {
        return (Math.abs(cnt) > 1) ? "s" : "";
    }
}
