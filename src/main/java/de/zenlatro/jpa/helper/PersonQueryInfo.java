/*
 * A query preset to the person class, with sorting by name; SortName(true) clears the descending
 * flag.
 */
package de.zenlatro.jpa.helper;

import persistent.QPtPerson;

/**
 * Query on the persons.
 */
public class PersonQueryInfo extends ObjectQueryInfo {
    public PersonQueryInfo() {
        set_class(QPtPerson.class);
    }

    public void SortName(boolean ascending) {
        SetOrder(QPtPerson.NAME, !ascending);
    }
}
