/*
 * Fetches the node configuration with a single GET; as a singleton, one instance serves all
 * injections.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.NodeConfiguration;
import com.solberen.webclient.exception.MonetException;

@Singleton
public class NodeConfigurationNetwork extends GenericNetwork<NodeConfiguration>{

    public NodeConfigurationNetwork() {
        super(NodeConfiguration.class);
    }

    public NodeConfiguration retrieveNodeConfiguration() throws MonetException {
        // The reply is read as one NodeConfiguration with no further handling.
        return get(AldariaServices.NODE_CONFIGURATION.getText(),
                NodeConfiguration.class);
    }
}
