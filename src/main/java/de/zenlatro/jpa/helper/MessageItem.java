/*
 * A user message made of a kind, a title and a text. It is Serializable so it can be sent to the
 * server.
 */
package de.zenlatro.jpa.helper;

import java.io.Serializable;

/**
 * A message for the server's users.
 */
public class MessageItem implements Serializable {
    private final String m_art;
    private final String m_titel;
    private final String m_text;

    public MessageItem(String art, String titel, String text) {
        m_art = art;
        m_titel = titel;
        m_text = text;
    }

    @Override
    public String toString() {
        // With kind WARNUNG_SYSTEM, title Import and text failed, this gives WARNUNG_SYSTEM
        // Import: failed.
        return m_art + " " + m_titel + ": " + m_text;
    }
}
