/*
 * Builds system warnings and sends message arrays to the server in one request.
 */
package de.zenlatro.jpa.helper;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.jpa.network.helper.ClientConnectHelper;

public class MessageItemHelper {
    public static MessageItem CreateWarnungSystem(String titel, String text) {
        return new MessageItem("WARNUNG_SYSTEM", titel, text);
    }

    /** Sends the items to the server. */
    public static void AppendMessage(MessageItem[] items) {
        try {
            // Any failure, including an exception the server answers, is logged and swallowed, so
            // the caller goes on. Request needs a ClientConnectHelper to have been constructed
            // first, since that sets the server address.
            ClientConnectHelper.Request(items);
        } catch (Exception e) {
            LogHelper.Error("MessageItemHelper.AppendMessage", e);
        }
    }
}
