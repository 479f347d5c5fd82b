/*
 * Describes a server query as a Serializable value: the queried class, paging, and a sort field
 * with its direction. The client fills it through setters and sends it with
 * ClientManager.GetQuery.
 */
package de.zenlatro.jpa.helper;

import persistent.IObjectInfo;

/**
 * Query on the objects of a class: from a start index, at most a number of results, ordered by a
 * data field (0: unordered).
 */
public class ObjectQueryInfo implements IQueryInfo {
    private Class<?> m_class = null;
    private int m_start_result = 0;
    /**
     * Start 0 is the first result and Integer.MAX_VALUE puts no practical cap on the count. Start
     * 20 with max 10 asks for results 20 to 29.
     */
    private int m_max_result = Integer.MAX_VALUE;
    private int m_order = 0;
    private boolean m_descending = false;

    public void set_class(Class<?> query_class) {
        m_class = query_class;
    }

    public void SetStartResult(int start_result) {
        m_start_result = start_result;
    }

    public void SetMaxResult(int max_result) {
        m_max_result = max_result;
    }

    public void SetReihenfolgeAenderungsDatum() {
        // Keeps the current direction; combine it with SetDescendingSortOrder to get the newest
        // change first.
        m_order = IObjectInfo.DATEN_AENDERUNGSDATUM;
    }

    public void SetDescendingSortOrder() {
        m_descending = true;
    }

    /**
     * Sets field and direction together, for subclasses.
     */
    protected void SetOrder(int order, boolean descending) {
        m_order = order;
        m_descending = descending;
    }

    public int GetStartResult() {
        return m_start_result;
    }

    public int GetMaxResult() {
        return m_max_result;
    }

    public int GetOrder() {
        return m_order;
    }

    public boolean IsDescending() {
        return m_descending;
    }
}
