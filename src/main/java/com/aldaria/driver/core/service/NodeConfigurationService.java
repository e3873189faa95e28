/*
 * Keeps one node configuration in local storage: it downloads it over the network, replaces what
 * was stored, and reads back the first stored record, with storage going through the DAO returned
 * to the base class.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.NodeConfigurationDao;
import com.aldaria.driver.core.domain.NodeConfiguration;
import com.aldaria.driver.core.network.NodeConfigurationNetwork;
import com.solberen.webclient.exception.MonetException;

@Singleton
public class NodeConfigurationService extends GenericService<NodeConfiguration> {

	@Inject NodeConfigurationDao nodeConfigurationDao;
	@Inject NodeConfigurationNetwork nodeConfigurationNetwork;

	@Override
	protected GenericDao<NodeConfiguration> getDao() {
		return nodeConfigurationDao;
	}

	public void downloadAndSaveNodeConfiguration() throws MonetException {
		// Fetching before deleting means a network failure throws before anything stored is
		// removed.
		NodeConfiguration nodeConfiguration = nodeConfigurationNetwork.retrieveNodeConfiguration();
		deleteAll();
		create(nodeConfiguration);
	}

	public NodeConfiguration getNodeConfiguration() {
        NodeConfiguration nodeConfiguration = null;
        try {
            nodeConfiguration = queryForFirst();
        } catch (MonetException ignore) {
            //TODO trata erro de banco
        }
        // Null when a database error was swallowed.
        return nodeConfiguration;
	}
}
