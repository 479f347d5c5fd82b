/*
 * A handler for server messages. Returning null means the message is not its own, and a thrown
 * exception is sent back as the reply.
 */
package de.zenlatro.jpa.network;

import de.zenlatro.jpa.network.helper.DataInfo;

/**
 * Answers a message of the server.
 */
public interface IMessageListener {
    DataInfo GetMessage(String message, DataInfo data) throws Exception;
}
