/*
 * String formatting and date parsing helpers.
 */
package de.zenlatro.core.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringHelper {
    public static String Format(String format, Object... args) {
        return String.format(format, args);
    }

    /** Reads a date in the form of MyCalendar.GetDatumZeitSekunden(). */
    public static Date datum(String text) throws ParseException {
        // Surrounding blanks are trimmed first. Text that does not start with a date in that form
        // throws ParseException, and the default time zone is assumed.
        return new SimpleDateFormat(MyCalendar.DATUM_ZEIT_SEKUNDEN).parse(text.trim());
    }
}
