/*
 * Reads menu data for screens: the actions offered for a view in a given UI state, stored UI
 * states, single actions by ID, and a restore of the menu records. Lookups that fail with
 * MonetException are logged and give an empty list or null instead of throwing. It also builds,
 * from the session configuration, the list of reason actions that the configuration forbids.
 */
package com.aldaria.android.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.domain.UIAction;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.MobileUiActionDao;
import com.aldaria.driver.core.dao.MobileUiDao;
import com.aldaria.driver.core.dao.MobileUiStateDao;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.MobileUI;
import com.aldaria.driver.core.domain.MobileUIAction;
import com.aldaria.driver.core.domain.MobileUIState;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.service.GenericService;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.util.Ln;

@Singleton
public class MenuService extends GenericService<MobileUI>{

    /**
     * Also serves as the generic DAO for the base service's operations on MobileUI.
     */
    @Inject MobileUiDao mobileUiDao;
    @Inject MobileUiActionDao mobileUiActionDao;
    @Inject MobileUiStateDao mobileUiStateDao;

    @Inject public MenuService(){}

	/**
	 * Ties the inherited GenericService operations to the MobileUI table.
	 */
	@Override
	protected GenericDao<MobileUI> getDao() {
		return mobileUiDao;
	}

    /**
     * This is all available actions to current view
     * @param viewTarget Current view
     * @param uiState State of current view
     * @return List of actions
     */
    public List<MobileUIAction> retrieveActions(UIKey viewTarget, UIState uiState) {
        List<MobileUIAction> list;
        try {
            // Actions are found in two steps: the view's MobileUI record first, then its actions
            // for the given state.
            MobileUI mobileUI = mobileUiDao.getMobileUI(viewTarget);
            // An unknown view is logged as a warning and gives an empty list, so callers need no
            // null check.
            if (mobileUI == null) {
                Ln.w("Opss... Not exist mobileUI to view " + viewTarget + " with state " + uiState);
                list = Collections.emptyList();
            } else {
                list = mobileUiActionDao.retrieveActions(mobileUI, uiState);
            }
        } catch (MonetException e) {
            // A DAO failure also gives an empty list; the returned empty list is immutable, so
            // callers must not add to it.
            list = Collections.emptyList();
            Ln.e(e, "Error retrieving menu actions from view - " + viewTarget.getValue());
        }
        return list;
    }

    /**
     * Method return the stored state for the given UI state.
     * @return MobileUIState
     */
    public MobileUIState retrieveUIState(UIState state) {
        // Goes straight to the DAO with no error handling, unlike the other lookups here.
        return mobileUiStateDao.retrieveUIState(state);
    }

    /**
     * Restores the menu records.
     */
    public void restoreMenu() {
        try {
            // A failed restore is only logged, so callers cannot tell it from success.
            mobileUiDao.restoreMenu();
        } catch (MonetException e) {
            Ln.e(e);
        }
    }

    /**
     * Method return action by given ID.
     * @return MobileUIAction
     */
    public MobileUIAction getAction(int itemID) {
        MobileUIAction action = null;
        try {
            // Null remains the result when the query throws.
            action = mobileUiActionDao.queryForId(itemID);
        } catch (MonetException e) {
            Ln.e(e, "Error find action by ID.");
        }

        return action;
    }

    /**
     * Return list of reason types UIAction, which are not allowed by the current configuration
     * @return List<UIAction>
     */
    public List<UIAction> getReasonTypesToExclusion() {
        // Requires an active session with a loaded configuration.
        Configuration configuration = Session.getSession().getConfiguration();
        List<UIAction> uiActions = new ArrayList<>();
        // One flag excludes three actions at once: short, undeliverable and undeliverable-all.
        if (!configuration.getAllowShort()) {
            uiActions.add(UIAction.ORDER_SHORT);
            uiActions.add(UIAction.ORDER_UNDELIVERABLE);
            uiActions.add(UIAction.ORDER_UNDELIVERABLE_ALL);
        }
        if (!configuration.getAllowOver()) {
            uiActions.add(UIAction.ORDER_OVER);
        }
        if (!configuration.getAllowDamaged()) {
            uiActions.add(UIAction.ORDER_DAMAGED);
        }

        // Empty when all three flags allow their actions; each flag adds its actions
        // independently.
        return uiActions;
    }
}
