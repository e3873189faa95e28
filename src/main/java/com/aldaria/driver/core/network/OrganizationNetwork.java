/*
 * Fetches the organizations visible to the user with a GET and returns them as a list, empty when
 * the response is null.
 */
package com.aldaria.driver.core.network;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Organization;
import com.solberen.webclient.exception.MonetException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OrganizationNetwork extends GenericNetwork<Organization> {

    @Inject
    public OrganizationNetwork() {
        super(Organization.class);
    }

    public List<Organization> getVisibleOrganizations() throws MonetException {
        Organization[] organizationList = get(AldariaServices.GET_ORGANIZATIONS.getText(),
                Organization[].class);
        // Non-null results come back as a fixed-size list backed by the response array.
        return organizationList == null ? Collections.<Organization>emptyList()
                : Arrays.asList(organizationList);
    }
}
