/*
 * Generic DAO for node configuration. Unlike the other DAOs here it has no @Singleton, so each
 * injection may get a new instance.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.NodeConfiguration;

public class NodeConfigurationDao extends GenericDao<NodeConfiguration> {

    @Inject
    public NodeConfigurationDao() {
        super(NodeConfiguration.class);
    }
}
