/*
 * Loads the dependencies of one action and reloads the state each one references, so
 * MobileUiActionDao can compare them with a stored state.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.MobileUIAction;
import com.aldaria.driver.core.domain.MobileUIDependence;
import com.solberen.webclient.exception.MonetException;

import java.util.Collections;
import java.util.List;

@Singleton
public class MobileUiDependenceDao extends GenericDao<MobileUIDependence> {

    @Inject
    MobileUiStateDao mobileUiStateDao;

    @Inject
    public MobileUiDependenceDao() {
        super(MobileUIDependence.class);
    }

    public List<MobileUIDependence> retrieveDependencies(MobileUIAction action) throws MonetException {
        // Rows are matched on the mobileUIActionID column using the action's id.
        List<MobileUIDependence> dependencies = queryForEq("mobileUIActionID", action.getId());

        if (dependencies == null) {
            dependencies = Collections.emptyList();
        } else {
            for (MobileUIDependence dependence : dependencies) {
                // Each dependence's state is refreshed through MobileUiStateDao before the list is
                // returned, so callers work with the reloaded state objects.
                mobileUiStateDao.refresh(dependence.getState());
            }
        }
        return dependencies;
    }
}
