/*
 * Gives the process a single ClientManager that dispatches server messages to the installed
 * listeners and turns query answers into ObjectInfo lists.
 */
package de.zenlatro.jpa.network;

import de.zenlatro.jpa.helper.IQueryInfo;
import de.zenlatro.jpa.network.helper.ClientConnectHelper;
import de.zenlatro.jpa.network.helper.DataInfo;
import persistent.IObjectInfo;
import persistent.ObjectInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Network {
    private static final ClientManager sm_client_manager = new ClientManager();

    public static ClientManager GetClientManager() {
        return sm_client_manager;
    }

    /**
     * The client side of the server: the installed listeners answer its messages, GetQuery asks it.
     */
    public static class ClientManager implements IMessageListener {
        /**
         * Copy-on-write, so listeners can be installed while the connection thread iterates the
         * list in GetMessage.
         */
        private final List<IMessageListener> m_listener_list = new CopyOnWriteArrayList<>();

        public void InstallMessageListener(IMessageListener listener) {
            m_listener_list.add(listener);
        }

        /** The first reply of the installed listeners that is not null. */
        @Override
        public DataInfo GetMessage(String message, DataInfo data) throws Exception {
            // Listeners are asked in install order. An exception from one ends the search and
            // propagates, and null from all of them gives null, which the connection then sends as
            // the reply.
            for (IMessageListener listener : m_listener_list) {
                DataInfo reply = listener.GetMessage(message, data);
                if (reply != null)
                    return reply;
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        public List<IObjectInfo> GetQuery(IQueryInfo query) {
            List<IObjectInfo> object_list = new ArrayList<>();
            try {
                // The server answers a list of maps from field number to value. Anything else
                // fails the cast inside the try.
                for (Map<Integer, Object> daten : (List<Map<Integer, Object>>) ClientConnectHelper.Request(query))
                    object_list.add(new ObjectInfo(daten));
            } catch (Exception e) {
                // Every failure, whether of the connection, a server exception or a wrong answer
                // type, comes out as IllegalStateException with the cause kept, so callers need no
                // checked handling.
                throw new IllegalStateException("Abfrage beim Server fehlgeschlagen: " + e.getLocalizedMessage(), e);
            }
            return object_list;
        }
    }
}
