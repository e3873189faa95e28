/*
 * Persists screen definitions as a tree through the action, dependence and state DAOs. Each screen
 * row is written first, then its actions, then each action's dependencies and the state each one
 * refers to. restoreMenu clears all four tables, takes the screens from MenuProvider, derives
 * dependencies from each action's UI state array and inserts the result. Reads look screens up by
 * key and actions by id, and they log failures and return null instead of throwing.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.MobileUI;
import com.aldaria.driver.core.domain.MobileUIAction;
import com.aldaria.driver.core.domain.MobileUIDependence;
import com.aldaria.driver.core.domain.MobileUIState;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.util.MenuProvider;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Singleton
public class MobileUiDao extends GenericDao<MobileUI> {

    @Inject
    MenuProvider menuProvider;
    @Inject
    MobileUiActionDao mobileUiActionDao;
    @Inject
    MobileUiDependenceDao mobileUiDependenceDao;
    @Inject
    MobileUiStateDao mobileUiStateDao;

    @Inject
    public MobileUiDao() {
        super(MobileUI.class);
    }

    public MobileUI getMobileUI(UIKey view) {

        MobileUI mobileUI = null;

        try {
            QueryBuilder<MobileUI, Integer> queryBuilder = queryBuilder();
            // Matches on the akey column and returns the first match. The result is null when
            // nothing matches or the query fails.
            queryBuilder.where().eq("akey", view.getValue());
            mobileUI = queryBuilder.queryForFirst();
        } catch (SQLException | MonetException e) {
            logger.e("Error retrieving MobileUI from view - " + view.getValue(), e);
        }

        return mobileUI;
    }

    @Override
    public void deleteAll() throws MonetException {
        mobileUiDependenceDao.deleteAll();
        mobileUiStateDao.deleteAll();
        mobileUiActionDao.deleteAll();
        super.deleteAll();
    }

    @Override
    public void createOrUpdate(Collection<MobileUI> entities) throws MonetException {
        // Every screen goes through insert, so no existing row is updated here. A MonetException
        // for one screen is logged and the remaining screens are still processed.
        for (MobileUI mobileUI : entities) {
            try {
                insert(mobileUI);
            } catch (MonetException e) {
                logger.e("Error trying to insert Mobile UI", e);
            }
        }
    }

    public void insert(MobileUI mobileUI) throws MonetException {
        if (mobileUI != null) {
            // The screen row is created before its actions. Null input is ignored.
            create(mobileUI);
            insertActions(mobileUI.getActions());
        }
    }

    private void insertActions(Collection<MobileUIAction> actions) throws MonetException {
        if (actions != null && !actions.isEmpty()) {
            for (MobileUIAction action : actions) {
                // Each action is created before its dependencies. A MonetException here stops the
                // remaining actions of this screen.
                mobileUiActionDao.create(action);
                insertDependencies(action.getDependencies());
            }
        }
    }

    private void insertDependencies(Collection<MobileUIDependence> dependencies) throws MonetException {
        if (dependencies != null && !dependencies.isEmpty()) {
            for (MobileUIDependence dependence : dependencies) {
                mobileUiDependenceDao.create(dependence);
                insertState(dependence.getState());
            }
        }
    }

    /**
     * Failures are logged, not thrown, so a state error never aborts the dependence and action
     * inserts around it.
     */
    public void insertState(MobileUIState state) {
        try {
            if (state != null) {
                mobileUiStateDao.createIfNotExists(state);
            }
        } catch (MonetException e) {
            logger.e("Error to inset UIState", e);
        }
    }

    public MobileUIAction getAction(int id) {
        MobileUIAction action;
        try {
            // A MonetException from the lookup is logged and turned into a null result.
            action = mobileUiActionDao.queryForId(id);
        } catch (MonetException e) {
            logger.e("Error find action by ID.", e);
            action = null;
        }
        return action;
    }

    public void restoreMenu() throws MonetException {
        try {
            // Clearing and re-inserting run in one callInTransaction call. Any exception from
            // either step is only logged, so callers learn of a failure solely through the log.
            getTransaction().callInTransaction(() -> {
                deleteAll();
                createOrUpdate(getMenuViews());
                return null;
            });
        } catch (Exception e) {
            logger.e("", e);
        }
    }

    public List<MobileUI> getMenuViews() {

        // The provider's screens are changed in place: each action's UI state array is turned into
        // dependence objects before the list is returned.
        List<MobileUI> mobileUIList = menuProvider.getMenuViews();

        for (MobileUI mobileUI : mobileUIList) {
            for (MobileUIAction action : mobileUI.getActions()) {
                UIState[] uiStates = action.getUiStateDependencies();
                getStateDependencies(mobileUI, action, uiStates);
            }
        }

        return mobileUIList;
    }

    private void getStateDependencies(MobileUI mobileUI, MobileUIAction action,
                                      UIState[] uiStates) {

        // Actions without UI states are left untouched.
        if (uiStates == null || uiStates.length == 0)
            return;

        List<MobileUIDependence> dependences = new ArrayList<>();

        for (UIState state : uiStates) {
            MobileUIDependence dependence = new MobileUIDependence();
            dependence.setAction(action);
            // Each dependence points to a stored state for its UIState, created on demand. For
            // example, an action listing two states gets two dependences.
            MobileUIState dbState = getMobileUIState(mobileUI, state);
            dependence.setState(dbState);
            dependences.add(dependence);
        }

        // The new list replaces whatever dependencies the action already had.
        action.setDependencies(dependences);
    }

    private MobileUIState getMobileUIState(MobileUI mobileUI, UIState state) {
        // Reuses the stored state with this key if there is one. Otherwise it builds a new state
        // whose key and description are both the UIState value, linked to this screen.
        MobileUIState mobileUIState = mobileUiStateDao.retrieveUIState(state);

        if (mobileUIState != null) {
            return mobileUIState;
        } else {
            mobileUIState = new MobileUIState();
            mobileUIState.setDescription(state.getValue());
            mobileUIState.setKey(state.getValue());
            mobileUIState.setMobileUiID(mobileUI);
            // The new state is stored right away, before its screen and action rows exist. This
            // works because restoreMenu calls getMenuViews only after deleteAll. Later lookups for
            // the same UIState in this pass can then find it.
            insertState(mobileUIState);
            return mobileUIState;
        }
    }
}
