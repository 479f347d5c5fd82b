/*
 * Pairs an auto-app's numeric id with the command line that starts it. Both are fixed at
 * construction and read by the auto-app manager.
 */
package de.zenlatro.core.appengine;

/**
 * An auto-app: its id and the command line that runs it.
 */
public class ZenlatroAppParam {
    private final int m_app_id;
    private final String m_command_line;

    public ZenlatroAppParam(int app_id, String command_line) {
        m_app_id = app_id;
        m_command_line = command_line;
    }

    public int GetAppId() {
        return m_app_id;
    }

    public String GetCommandLine() {
        return m_command_line;
    }
}
