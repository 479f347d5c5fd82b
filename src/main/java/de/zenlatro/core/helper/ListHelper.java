/*
 * Returns the first element, or null for an empty list, so a null result can also mean a null
 * first element.
 */
package de.zenlatro.core.helper;

import java.util.List;

public class ListHelper {
    public static <T> T GetFirstElement(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
