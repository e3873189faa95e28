/*
 * Deletes the surveys tied to route apply rules and counts a survey's questions, building on the
 * shared generic DAO for Survey rows.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.Survey;
import com.aldaria.driver.core.domain.SurveyApplyRule;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;

@Singleton
public class SurveyDao extends GenericDao<Survey> {

    @Inject
    public SurveyDao() {
        super(Survey.class);
    }

    /**
     * Joins surveys to the caller's apply-rule query, so only surveys matching that query's
     * conditions are loaded, and then deletes them in one batch; SQL failures surface as
     * MonetException.
     */
    public void deleteRouteSurveys(QueryBuilder<SurveyApplyRule, Integer> routeApplyRuleQueryBuilder) throws MonetException{
        QueryBuilder<Survey, Integer> surveyQueryBuilder = queryBuilder();
        try {
            List<Survey> surveys = surveyQueryBuilder.join(routeApplyRuleQueryBuilder).query();
            getDao(Survey.class).delete(surveys);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public int getMaxQuestionNumber(int surveyId) throws MonetException {
        // Counts the question rows reached through the survey's sections, so a survey whose two
        // sections hold 3 and 4 questions gives 7.
        long count = queryRawValue("select count(surveyquestion.id) from surveyquestion inner join surveysection on surveyquestion.surveysectionid = surveysection.id inner join survey on survey.id = surveysection.surveyid where surveyid = " + surveyId);
        return (int) count;
    }

}
