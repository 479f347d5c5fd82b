/*
 * Wraps a Date and formats it in the day.month.year form of the exchange files; StringHelper.datum
 * reads that form back.
 */
package de.zenlatro.core.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCalendar {
    /** The form of a date with time in files: dd.MM.yyyy HH:mm:ss */
    public static final String DATUM_ZEIT_SEKUNDEN = "dd.MM.yyyy HH:mm:ss";

    private final Date m_date;

    public MyCalendar(Date date) {
        m_date = date;
    }

    /** The earliest date. */
    public static MyCalendar Beginn() {
        // Long.MIN_VALUE milliseconds lies before any real date, so it compares lower than every
        // other value.
        return new MyCalendar(new Date(Long.MIN_VALUE));
    }

    public Date GetDate() {
        return m_date;
    }

    public String GetDatumZeitSekunden() {
        // Creates a new SimpleDateFormat on each call, since instances keep mutable state. It
        // formats in the default time zone.
        return new SimpleDateFormat(DATUM_ZEIT_SEKUNDEN).format(m_date);
    }
}
