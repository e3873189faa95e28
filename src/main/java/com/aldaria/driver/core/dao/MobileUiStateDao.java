/*
 * Finds the stored UI state row whose akey matches a UIState value. MobileUiDao uses it to reuse
 * states, and MobileUiActionDao uses it to filter actions by state.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.MobileUIState;
import com.aldaria.driver.core.domain.UIState;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;

import roboguice.util.Ln;

@Singleton
public class MobileUiStateDao extends GenericDao<MobileUIState> {

    @Inject
    public MobileUiStateDao() {
        super(MobileUIState.class);
    }

    public MobileUIState retrieveUIState(UIState state) {
        MobileUIState mobileUIState = null;

        try {
            QueryBuilder<MobileUIState, Integer> queryBuilder = queryBuilder();
            // The lookup key is the UIState value, the same value MobileUiDao writes as the key
            // when it creates a state. The first match is returned.
            queryBuilder.where().eq("akey", state.getValue());
            mobileUIState = queryBuilder.queryForFirst();
        } catch (SQLException | MonetException e) {
            // Errors are logged through Ln rather than the inherited logger. The method then
            // returns null, the same result as no match.
            Ln.e(e, "Error retrieving MobileState from view - ");
        }
        return mobileUIState;
    }
}
