/*
 * Tells whether a survey apply rule already has a history record for a given entity.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.SurveyHistory;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;

@Singleton
public class SurveyHistoryDao extends GenericDao<SurveyHistory> {

    @Inject
    public SurveyHistoryDao() {
        super(SurveyHistory.class);
    }

    /**
     * Returns false without querying when either id is null, and also when the query fails,
     * because the SQL error is only logged; otherwise it returns true once at least one matching
     * history row exists.
     */
    public boolean isAnswered(Integer surveyApplyRuleId, Integer entityId) throws MonetException {
        boolean answered = false;
        if(entityId != null && surveyApplyRuleId != null) {
            try {
                List<SurveyHistory> result = queryBuilder().where()
                        .eq("entityId", entityId)
                        .and()
                        .eq("surveyApplyRuleId", surveyApplyRuleId)
                        .query();
                answered = !result.isEmpty();
            } catch (SQLException e) {
                logger.e("Error to get survey history", e);
            }
        }
        return answered;
    }

}
