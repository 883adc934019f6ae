/*
 * Builds SimpleDateFormat patterns for showing dates and times, and parses several string formats
 * back into Calendar objects. The display methods read two boolean preferences from a private
 * SharedPreferences file whose name and keys are read from the context. One preference picks
 * month-before-day order and the other a 12-hour clock, and both default to true when never saved.
 * Each method appends pattern letters to a string that starts empty, then formats with the default
 * locale and, where the method allows it, the given zone. The parse methods log a failed match and
 * return the current time.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormats {

    /**
     * Puts the time before the date. dateCase 2301 gives both, 3920 the time only and 5202 the
     * date only, and any other value leaves the pattern empty and returns an empty string.
     * Example: 2301 with the 12-hour clock, month-first order and newLine false builds "hh:mm a
     * MM/dd", which prints "03:28 AM 12/19" in an English locale.
     */
    @NonNull
    public static String formatDateTime(Context context, Date date, String timezone, int dateCase, boolean newLine) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(2131952318), Context.MODE_PRIVATE);
        boolean prefer_m_d = prefs.getBoolean(context.getString(2131952528), true);
        boolean hours_12 = prefs.getBoolean(context.getString(2131952510), true);

        String format = "";

        if (dateCase == 2301 || dateCase == 3920) {
            if (hours_12) {
                char hour = 'h';
                // Doubling the hour letter zero-pads it to two digits: hh runs 01 to 12 and HH
                // runs 00 to 23.
                format += "" + hour + hour + ":mm a";
            } else {
                char hour = 'H';
                format += "" + hour + hour + ":mm";
            }

        }

        if (dateCase == 2301) {
            if (newLine) {
                format += "\n";
            } else {
                format += " ";
            }
        }

        if (dateCase == 2301 || dateCase == 5202) {
            if (prefer_m_d) {
                format += "MM/dd";
            } else {
                format += "dd/MM";
            }
        }

        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        // Date-only output (5202) ignores the timezone argument and formats in the default zone;
        // the other cases use the given zone, and TimeZone.getTimeZone falls back to GMT for an id
        // it does not recognize.
        if (dateCase != 5202) {
            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        }

        return formatter.format(date);
    }

    /**
     * Format short-form date (m/d) (user prefers m/d or d/m)
     */
    @NonNull
    public static String formatDateShort(Context context, Date date, String timezone, int dateCase) {
        // Takes the same dateCase values as formatDateTime, but the date comes first and is always
        // followed by a single space. For example, 2301 with day-first order and the 24-hour clock
        // builds "dd/MM HH:mm".
        SharedPreferences prefs = context.getSharedPreferences(context.getString(2131952318), Context.MODE_PRIVATE);
        boolean prefer_m_d = prefs.getBoolean(context.getString(2131952528), true);
        boolean hours_12 = prefs.getBoolean(context.getString(2131952510), true);

        String format = "";

        if (dateCase == 2301 || dateCase == 5202) {
            if (prefer_m_d) {
                format += "MM/dd";
            } else {
                format += "dd/MM";
            }
        }

        if (dateCase == 2301) {
            format += " ";
        }

        if (dateCase == 2301 || dateCase == 3920) {
            if (hours_12) {
                char hour = 'h';
                format += "" + hour + hour + ":mm a";
            } else {
                char hour = 'H';
                format += "" + hour + hour + ":mm";
            }

        }

        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        if (dateCase != 5202) {
            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        }

        return formatter.format(date);
    }

    /**
     * Format Date with given xxxx separator (user prefers m/d or d/m, so also use that order)
     */
    @NonNull
    public static String formatDateWithSeparator(Context context, Date date, String timezone, String separator) {
        // The day and month follow the order preference and the year always ends the string. For
        // example, separator "-" with month-first order builds "MM-dd-yyyy", giving "12-19-2021".
        // The separator goes into the pattern unquoted, so any letters in it would be read as
        // pattern letters.
        SharedPreferences prefs = context.getSharedPreferences(context.getString(2131952318), Context.MODE_PRIVATE);
        boolean prefer_m_d = prefs.getBoolean(context.getString(2131952528), true);

        String format = "";
        if (prefer_m_d) {
            format += "MM";
            format += separator + "dd";
            format += separator;
        } else {
            format += "dd";
            format += separator + "MM";
            format += separator;
        }
        // year always comes last
        format += "yyyy";

        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        if (timezone != null && !timezone.isEmpty()) {
            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        }

        return formatter.format(date);
    }

    /**
     * Ignores both preferences and always writes year-month-day, adding a 24-hour time when
     * withTime is set, as in "2021-12-19 03:28:34"; a null or empty timezone keeps the default
     * zone.
     */
    public static String formatIsoDate(Date date, String timezone, boolean withTime) {
        String format = "yyyy-MM-dd";
        if (withTime) {
            format += " " + "HH:mm:ss";
        }
        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        if (timezone != null && !timezone.isEmpty()) {
            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        }

        return formatter.format(date);
    }

    /**
     * @param weekday    - include weekday in display
     * @param year       - include year in display
     * @param long_month - use January, etc instead of Jan, etc
     */
    @NonNull
    public static String formatDateParts(Context context, Date calendar, boolean date, boolean time, boolean weekday, boolean year, boolean long_month, String timezone) {
        // Fields are added in the order weekday, date, year, time, and year appears only when date
        // is set. With every flag on, month-first order and the 12-hour clock, the pattern is
        // "EEE, MMMM d, yyyy hh:mm a", printing "Sun, December 19, 2021 03:28 AM" in an English
        // locale. With weekday off, the pattern starts with the space before the month, so the
        // output begins with a space.
        SharedPreferences prefs = context.getSharedPreferences(context.getString(2131952318), Context.MODE_PRIVATE);
        boolean prefer_m_d = prefs.getBoolean(context.getString(2131952528), true);
        boolean hours_12 = prefs.getBoolean(context.getString(2131952510), true);

        String format = "";

        if (weekday) {
            format += "EEE";
            if (date) {
                format += ",";
            }
        }

        if (date) {
            if (prefer_m_d) {
                format += " MMM";
                if (long_month) {
                    // A fourth M turns the abbreviated month name into the full one, for example
                    // Dec into December.
                    format += "M";
                }
                format += " d";
            } else {
                // space after MMM - before MM
                format += " d MMM";
                if (long_month) {
                    format += "M";
                }
            }

            if (year) {
                format += ", yyyy";
            }
        }

        if (time) {
            if (hours_12) {
                char hour = 'h';
                format += " " + hour + hour + ":mm a";
            } else {
                char hour = 'H';
                format += " " + hour + hour + ":mm";
            }
        }

        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        if (timezone != null && !timezone.isEmpty()) {
            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return formatter.format(calendar);
    }

    /**
     * The hour is always printed. date prepends a numeric date with year, hours2Fig pads the
     * 12-hour hour to two digits, and time adds minutes. The 24-hour branch always uses HH and has
     * no am/pm marker. Example: date on, month-first order, hours2Fig and time off, 12-hour clock
     * gives "MM/dd/yyyy h a", printing "12/19/2021 3 AM".
     */
    @NonNull
    public static String formatDateTimeParts(Context context, Date calendar, boolean date, boolean hours2Fig, boolean time, String timezone) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(2131952318), Context.MODE_PRIVATE);
        boolean prefer_m_d = prefs.getBoolean(context.getString(2131952528), true);
        boolean hours_12 = prefs.getBoolean(context.getString(2131952510), true);

        String format = "";

        if (date) {
            if (prefer_m_d) {
                format += "MM/dd/";
            } else {
                format += "dd/MM/";
            }
            format += "yyyy ";
        }

        if (hours_12) {
            char hour = 'h';
            format += "" + hour;
            if (hours2Fig) {
                format += "" + hour;
            }
            if (time) {
                format += ":mm";
            }
            format += " a";
        } else {
            char hour = 'H';
            format += "" + hour + hour;
            if (time) {
                format += ":mm";
            }
        }

        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        if (timezone != null && !timezone.isEmpty()) {
            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return formatter.format(calendar);
    }

    /**
     * Parse ISO8601 date time (2021-12-19T03:28:34+04:00) or (2021-12-19T03:28:34.123) or (or 2021-12-19T03:28:34.123+04:00).
     * The latter 2 include optional fraction of a second
     *
     * @param timezone time zone of the returned calendar
     * @param time     ISO8601 date time string
     * @return Calendar instance with calendar set
     */
    @NonNull
    public static Calendar parseIsoDateTime(String timezone, String time) {
        // The returned calendar carries the requested zone, but parsing runs in UTC, so a string
        // without an offset is read as UTC time. A null time or a failed parse leaves the calendar
        // at the current moment.
        Calendar calendar = Calendar.getInstance();

        if (timezone != null && !timezone.isEmpty()) {
            calendar.setTimeZone(TimeZone.getTimeZone(timezone));
        }

        if (time != null) {
            String format = "yyyy-MM-dd'T'HH:mm:ss";

            // A trailing Z designator means UTC, written here as a numeric offset.
            if (time.endsWith("Z")) {
                time = time.substring(0, time.length() - 1) + "+00:00";
            }
            int offsetStart = Math.max(time.lastIndexOf('+'), time.lastIndexOf('-'));
            // Example: in "2021-12-19T03:28:34" the last '-' is at index 7, before the 'T' at
            // index 10, so offsetStart becomes -1 and no zone letter is appended.
            if (offsetStart < time.indexOf('T')) {
                offsetStart = -1;
            }

            if (time.contains(".")) {
                format += ".";
                int count_digits;
                // Fraction letters are counted from the '.' to the offset sign or, if there is none, to
                // the end of the string.
                int end = offsetStart;
                if (end == -1) {
                    end = time.length();
                }
                int start = time.indexOf(".");
                // For "2021-12-19T03:28:34.123+04:00" the '.' is at index 19 and the '+' at index
                // 23, so count_digits is 4 and four S letters are appended.
                count_digits = end - start;

                // parse digits
                for (int index = 0; index < count_digits; index++) {
                    format += "S";
                }
            }

            // Only a '+' or '-' after the 'T' marks an offset, because '-' already appears in the date part.
            if (offsetStart != -1) {
                // iso format has time zone designator, read as "+hhmm" (the colon dropped)
                time = time.substring(0, offsetStart) + time.substring(offsetStart).replace(":", "");
                format += "Z";
            }
            DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            // This zone applies only to strings with no offset; when the pattern ends in Z, the
            // parsed offset fixes the instant.
            formatter.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));

            try {
                calendar.setTime(formatter.parse(time));
            } catch (ParseException e) {
                Log.e("MAR", "Parse date exception: " + e.getMessage() + " Format used: " + format + " date string: " + time);
            }
        }
        return calendar;
    }

    /**
     * The caller chooses between a 12-hour "hh:mm:ss a" time and a 24-hour one, and the stored
     * preference plays no part. Parsing uses the given zone or the default one, while the returned
     * calendar stays in the default zone. Example with withTime and the 24-hour clock: "2021-12-19
     * 03:28:34". If the string does not match, the calendar keeps the current time.
     */
    @NonNull
    public static Calendar parseDateTime(String time, String timezone, boolean withTime, boolean hours_12) {
        Calendar calendar = Calendar.getInstance();

        String format = "yyyy-MM-dd";
        if (withTime) {
            if (hours_12) {
                format += " " + "hh:mm:ss a";
            } else {
                format += " " + "HH:mm:ss";
            }
        }
        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        if (timezone != null && !timezone.isEmpty()) {
            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        }

        try {
            calendar.setTime(formatter.parse(time));
        } catch (ParseException e) {
            Log.e("MAR", "Parse date exception: " + e.getMessage() + " Format used: " + formatter + " date string: " + time);
        }

        return calendar;
    }

    /**
     * Applies a 12-hour time such as "07:30 PM" to the current day. The calendar starts at the
     * current moment in the given zone, and only its hour and minute are replaced, here with 19
     * and 30. Seconds and milliseconds keep their current values.
     */
    @NonNull
    public static Calendar parseTimeOfDay(String timezone, String time) {
        Calendar calendar = Calendar.getInstance();

        if (timezone != null && !timezone.isEmpty()) {
            calendar.setTimeZone(TimeZone.getTimeZone(timezone));
        }

        String format = "hh:mm a";

        DateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        if (timezone != null && !timezone.isEmpty()) {
            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        }

        try {
            Date parsedTime = formatter.parse(time);
            // Hour and minute are read back in the zone the text was parsed in, so the copied
            // clock values match the string.
            Calendar parsed = Calendar.getInstance(formatter.getTimeZone());
            parsed.setTime(parsedTime);
            calendar.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
        } catch (ParseException e) {
            Log.e("MAR", "Parse time exception: " + e.getMessage() + " Format used: " + format + " time string: " + time);
        }
        return calendar;
    }
}
