package de.zenlatro.jpa.helper;

import java.io.Serializable;

/**
 * A query that the client manager sends to the server.
 */
public interface IQueryInfo extends Serializable {
}
