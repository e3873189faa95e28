/*
 * Stored chat node address; getFullURL builds the connection string from the host, port and secure
 * columns.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Address of the chat node (the websocket server) as the server hands it out. A single row is
 * kept; it is replaced on every download.
 */
@DatabaseTable
public class NodeConfiguration {

    @DatabaseField
    private String host;

    @DatabaseField
    private Integer port;

    /**
     * true when the node is reached over TLS.
     */
    @DatabaseField
    private Boolean secure;

    /**
     * The websocket address, for example "ws://chat.example:3000". Without a port the scheme's
     * default applies.
     */
    public String getFullURL() {
        StringBuilder url = new StringBuilder(Boolean.TRUE.equals(secure) ? "wss://" : "ws://");
        url.append(host);
        if (port != null) {
            url.append(':').append(port);
        }
        return url.toString();
    }
}
