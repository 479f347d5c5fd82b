/*
 * Gives read access to a server object's data fields by number, as a date or a string. The numbers
 * must match the server's field numbering.
 */
package persistent;

import de.zenlatro.core.helper.MyCalendar;

/**
 * An object of the server: its data fields are numbered.
 */
public interface IObjectInfo {
    /** Number of the change date. */
    int DATEN_AENDERUNGSDATUM = 1902;

    void ClearCache();

    MyCalendar GetDatenDate(int nr);

    String GetDatenString(int nr);
}
