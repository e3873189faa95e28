/*
 * Saves applied surveys and builds a new SurveyApplied request from the one already stored for an
 * apply rule, copying its answers with their ids cleared. It finds the stored survey through its
 * injected SurveyAppliedDao field and reads the answers through SurveyAnswerDao.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.aldaria.driver.core.domain.SurveyApplied;
import com.aldaria.driver.core.domain.SurveyApplyRule;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SurveyAppliedDao extends GenericDao<SurveyApplied> {
    @Inject
    SurveyAppliedDao surveyAppliedDao;
    @Inject
    SurveyAnswerDao surveyAnswerDao;

    public SurveyAppliedDao() {
        super(SurveyApplied.class);
    }

    @Override
    public void create(SurveyApplied surveyApplied) throws MonetException {
        try {
            getDao().create(surveyApplied);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Returns the first applied survey whose surveyApplyRule column equals the rule's id, or null.
     */
    public SurveyApplied getSurveyAppliedFromSurveyApplyRule(SurveyApplyRule surveyApplyRule) throws MonetException {
        QueryBuilder<SurveyApplied, Integer> builder = queryBuilder();
        try {
            builder.where().eq("surveyApplyRule", surveyApplyRule.getId());
            return builder.queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Returns a new, unsaved SurveyApplied. When nothing is stored for the rule, its answer list
     * is empty. Otherwise it holds the stored answers, loaded with only the question and
     * surveyQuestionId columns, each with its id set to null so it no longer refers to a stored
     * row.
     */
    public SurveyApplied getRequestSurveyApplied(SurveyApplyRule surveyApplyRule) throws MonetException {
        SurveyApplied surveyApplied = new SurveyApplied();
        SurveyApplied storedApplied = surveyAppliedDao.getSurveyAppliedFromSurveyApplyRule(surveyApplyRule);
        if (storedApplied == null) {
            surveyApplied.setSurveyAnswers(new ArrayList<SurveyAnswer>());
            return surveyApplied;
        }
        List<SurveyAnswer> answerList =
            surveyAnswerDao.getSurveyAnswersFromSurveyAppliedWithColumn(storedApplied,
                                                                        "question", "surveyQuestionId");
        for (SurveyAnswer answer : answerList) {
            answer.setId(null);
        }
        surveyApplied.setSurveyAnswers(answerList);
        return surveyApplied;
    }
}
