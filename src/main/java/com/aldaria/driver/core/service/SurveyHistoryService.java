/*
 * Records which survey apply rule has been answered for which entity and answers lookups on that
 * record. DAO errors are logged and not rethrown by either method.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.SurveyHistoryDao;
import com.aldaria.driver.core.domain.SurveyHistory;
import com.aldaria.driver.core.logger.Logger;
import com.solberen.webclient.exception.MonetException;

@Singleton
public class SurveyHistoryService extends GenericService<SurveyHistory> {

    @Inject Logger logger;
    @Inject SurveyHistoryDao surveyHistoryDao;

    @Inject
    public SurveyHistoryService() {
    }

    /**
     * If the lookup fails, false is returned, so an unanswered survey and a failed read look the
     * same to the caller.
     */
    public boolean isAnswered(Integer surveyApplyRuleId, Integer entityId) {
        boolean answered;
        try {
            answered = surveyHistoryDao.isAnswered(surveyApplyRuleId, entityId);
        } catch (MonetException e) {
            logger.e("Error to get survey history", e);
            answered = false;
        }
        return answered;
    }

    /**
     * A null entityId saves nothing, while the rule id is not checked. A new history object is
     * built on each call and written with createOrUpdate.
     */
    public void setSurveyApplyRuleAsAnswered(Integer surveyApplyRuleId, Integer entityId) {
        if (entityId != null) {
            try {
                SurveyHistory surveyHistory = new SurveyHistory();
                surveyHistory.setEntityId(entityId);
                surveyHistory.setSurveyApplyRuleId(surveyApplyRuleId);
                surveyHistoryDao.createOrUpdate(surveyHistory);
            } catch (MonetException e) {
                logger.e("Error to save survey history", e);
            }
        }
    }

    @Override
    protected GenericDao<SurveyHistory> getDao() {
        return surveyHistoryDao;
    }
}
