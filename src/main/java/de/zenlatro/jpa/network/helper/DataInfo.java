/*
 * Wraps a single value for a message or reply. Typed getters cast it, and setters return this for
 * chaining, as in new DataInfo().SetPersonList(list); the value must be Serializable to travel.
 */
package de.zenlatro.jpa.network.helper;

import de.zenlatro.core.kollision.KollisionData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The one value that a message or its reply carries.
 */
public class DataInfo implements Serializable {
    private Object m_value = null;

    public DataInfo() {
    }

    public DataInfo(Object value) {
        m_value = value;
    }

    public Object GetValue() {
        return m_value;
    }

    public int GetInt() {
        // Throws ClassCastException for a non-Integer value and NullPointerException when the
        // value is null.
        return (Integer) m_value;
    }

    public KollisionData.Person GetPerson() {
        // The value must be a Person or null, otherwise ClassCastException is thrown.
        return (KollisionData.Person) m_value;
    }

    public DataInfo SetPersonList(List<KollisionData.Person> person_list) {
        m_value = person_list;
        return this;
    }

    public DataInfo SetIntegerBoolMap(HashMap<Integer, Boolean> map) {
        m_value = map;
        return this;
    }
}
