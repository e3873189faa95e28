/*
 * Fetches the enabled actions of a screen in their configured order. When a UI state is given, it
 * keeps only the actions whose dependencies match that state. Dependencies and stored states come
 * from the two injected DAOs, and an action with no dependencies is kept whatever the state.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.MobileUI;
import com.aldaria.driver.core.domain.MobileUIAction;
import com.aldaria.driver.core.domain.MobileUIDependence;
import com.aldaria.driver.core.domain.MobileUIState;
import com.aldaria.driver.core.domain.UIState;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Singleton
public class MobileUiActionDao extends GenericDao<MobileUIAction> {

    @Inject
    MobileUiDependenceDao mobileUiDependenceDao;
    @Inject
    MobileUiStateDao mobileUiStateDao;

    @Inject
    public MobileUiActionDao() {
        super(MobileUIAction.class);
    }

    public List<MobileUIAction> retrieveActions(MobileUI view, UIState state) throws MonetException {
        List<MobileUIAction> actions;
        try {
            QueryBuilder<MobileUIAction, Integer> queryBuilder = queryBuilder();
            // Only enabled actions of this view are returned, sorted ascending by actionOrder.
            queryBuilder.where().eq("mobileUserInterfaceID", view.getId()).and().eq("enabled", true);
            queryBuilder.orderBy("actionOrder", true);
            actions = queryBuilder.query();

            // A null or empty result becomes an immutable empty list, so callers must not add to
            // it.
            if (actions == null || actions.isEmpty())
                actions = Collections.emptyList();
            else {
                // A null state skips filtering and returns every enabled action.
                if (state != null) {
                    actions = getActionsDependenciesOfState(state, actions);
                }
            }
        } catch (SQLException e) {
            // Only SQLException is turned into an empty list here. A MonetException from the
            // filtering step still reaches the caller.
            logger.e("Error retrieving actions", e);
            actions = Collections.emptyList();
        }

        return actions;
    }

    private List<MobileUIAction> getActionsDependenciesOfState(UIState state, List<MobileUIAction> actions) throws MonetException {
        // The state is looked up once. If it is not stored, stateDb is null and only actions
        // without dependencies survive.
        MobileUIState stateDb = mobileUiStateDao.retrieveUIState(state);
        List<MobileUIAction> actionsToReturn = new ArrayList<>();
        for (MobileUIAction action : actions) {
            List<MobileUIDependence> dependencies = mobileUiDependenceDao.retrieveDependencies(action);

            if (dependencies == null || dependencies.isEmpty()) {
                actionsToReturn.add(action);
            } else {
                // An action is kept once as soon as one dependency points to the stored state. For
                // example, dependencies on states A and B with B requested keep it a single time.
                for (MobileUIDependence dependence : dependencies) {
                    if (stateDb != null && stateDb.equals(dependence.getState())) {
                        actionsToReturn.add(action);
                        break;
                    }
                }
            }
        }
        return actionsToReturn;
    }
}
