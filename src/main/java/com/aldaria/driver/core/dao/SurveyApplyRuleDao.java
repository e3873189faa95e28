/*
 * Provides the generic DAO for survey apply rules and adds a lookup of all rules of a given
 * SurveyType, wrapping SQL errors in MonetException.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.SurveyApplyRule;
import com.aldaria.driver.core.domain.SurveyType;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;

@Singleton
public class SurveyApplyRuleDao extends GenericDao<SurveyApplyRule> {

    @Inject
    public SurveyApplyRuleDao() {
        super(SurveyApplyRule.class);
    }

    /**
     * Returns every rule whose surveyType column equals surveyType, as a list that is empty when
     * none match.
     */
    public List<SurveyApplyRule> getSurveyApplyRulesByType(SurveyType surveyType) throws MonetException {
        List<SurveyApplyRule> surveyApplyRuleList;
        try {
            surveyApplyRuleList = queryBuilder().where().eq("surveyType", surveyType).query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
        return surveyApplyRuleList;
    }
}
