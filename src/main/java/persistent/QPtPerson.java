/*
 * Serves as the person class token in queries and names the NAME, VORNAME and RECHTSFORM field
 * numbers.
 */
package persistent;

/**
 * The server's person class, and the numbers of its data fields.
 */
public class QPtPerson {
    public static final int NAME = 1001;
    public static final int VORNAME = 1002;
    public static final int RECHTSFORM = 1003;
}
