/*
 * Answers field reads straight from the map the query returned, which it holds as given without
 * copying.
 */
package persistent;

import de.zenlatro.core.helper.MyCalendar;

import java.util.Date;
import java.util.Map;

/**
 * An object as the server's answer to a query gives it: number of the data field to its value.
 */
public class ObjectInfo implements IObjectInfo {
    private final Map<Integer, Object> m_daten;

    public ObjectInfo(Map<Integer, Object> daten) {
        m_daten = daten;
    }

    /** The data are kept as the query answered them; there is no cache to clear. */
    public void ClearCache() {
    }

    public MyCalendar GetDatenDate(int nr) {
        // A missing field gives a MyCalendar holding null, and a value that is not a Date throws
        // ClassCastException.
        return new MyCalendar((Date) m_daten.get(nr));
    }

    public String GetDatenString(int nr) {
        // Returns null for a missing field and throws ClassCastException for a value that is not a
        // String.
        return (String) m_daten.get(nr);
    }
}
