/*
 * Holds the person record that is exchanged: three mutable string fields, any of which may be
 * null. It is Serializable so it can travel inside a DataInfo over object streams.
 */
package de.zenlatro.core.kollision;

import java.io.Serializable;

/**
 * Data of the person exchange with ProNotar.
 */
public class KollisionData {
    public static class Person implements Serializable {
        public String name;
        public String vorname;
        public String rechtsform;

        public Person(String name, String vorname, String rechtsform) {
            this.name = name;
            this.vorname = vorname;
            this.rechtsform = rechtsform;
        }
    }
}
