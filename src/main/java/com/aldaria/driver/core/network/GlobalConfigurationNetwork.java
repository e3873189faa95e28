/*
 * Reads the global configuration rows from the server. It posts an empty criteria to the
 * GLOBAL_CONFIGURATION_CRITERIA path, with a field filter appended to the path that names the
 * values the app asks for. Besides the size aliases, these include the FTP connection settings,
 * the chat host and flag, the launcher version and the auth configuration id. The three private
 * helpers only assemble the path and body for the one public call.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.builder.CriteriaBuilder;
import com.aldaria.driver.core.domain.GlobalConfiguration;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.MonetCriteria;
import com.aldaria.driver.core.util.FilterBuilder;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GlobalConfigurationNetwork extends GenericNetwork<GlobalConfiguration> {

    @Inject
    public GlobalConfigurationNetwork() {
        super(GlobalConfiguration.class);
    }

    public List<GlobalConfiguration> retrieveGlobalConfigurationFromServer() throws MonetException {
        try {
            GlobalConfiguration[] globalConfiguration = post(getGlobalConfigurationRestriction(),
                    getGlobalConfigurationCriteria(), GlobalConfiguration[].class);
            // A null or empty reply becomes an immutable empty list. Errors are logged and then
            // rethrown unchanged.
            return globalConfiguration != null && globalConfiguration.length != 0 ? Arrays
                    .asList(globalConfiguration) : Collections.<GlobalConfiguration>emptyList();
        } catch (MonetException monetException) {
            logger.e("Error to queryAllRequests GlobalConfiguration from server",
                    monetException);
            throw monetException;
        }
    }

    private String createGlobalConfigurationFilter() {
        // Any field the server should return has to be added to this chain, because the filter
        // goes into the request path.
        return new FilterBuilder().addField("id").addField("size1Alias")
                .addField("size2Alias").addField("size3Alias")
                .addField("ftpHost").addField("ftpUsername").addField("ftpPassword")
                .addField("ftpPort").addField("chatHost")
                .addField("allowChatBetweenDrivers").addField("launcherVersion").addField("authConfigId").build();
    }

    private String getGlobalConfigurationRestriction() {
        return AldariaServices.GLOBAL_CONFIGURATION_CRITERIA.getText() + createGlobalConfigurationFilter();
    }

    private MonetCriteria getGlobalConfigurationCriteria() {
        // The builder is built with no conditions added, so the body puts no restriction on which
        // rows come back.
        return new CriteriaBuilder().build();
    }
}
