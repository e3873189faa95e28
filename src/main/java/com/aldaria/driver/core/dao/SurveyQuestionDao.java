/*
 * Walks survey questions in order within a section and among the sub-questions of a parent,
 * reports progress and answered state, and resets answer fields across the whole question table.
 * Navigation works like a cursor: the first-question lookups start a walk, and each next lookup
 * takes the smallest questionOrder above the given one, returning null past the end.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.SurveyQuestion;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;

@Singleton
public class SurveyQuestionDao extends GenericDao<SurveyQuestion> {

    @Inject
    public SurveyQuestionDao() {
        super(SurveyQuestion.class);
    }

    /**
     * Lists the direct sub-questions of the given parent question id.
     */
    public List<SurveyQuestion> getSurveySubQuestionFromActualQuestion(Integer parentQuestionID) throws MonetException {
        return queryForEq("surveyParentQuestionId", parentQuestionID);
    }

    /**
     * The question with the lowest questionOrder in the section wins, and the result is null when
     * the section has no questions.
     */
    public SurveyQuestion getFirstSurveyQuestionFromSurveySection(Integer surveySectionId) throws MonetException {
        QueryBuilder<SurveyQuestion, Integer> questionQueryBuilder = queryBuilder();
        try {
            questionQueryBuilder.where().eq("surveySectionId", surveySectionId);
            questionQueryBuilder.orderBy("questionOrder", true);
            return questionQueryBuilder.queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * For a section ordered 1, 3, 5 and a previous question at 3, the strictly-greater filter plus
     * the ascending sort yields the question at 5; after 5 the result is null, which ends the
     * walk. The previous question must have its section loaded.
     */
    public SurveyQuestion getNextQuestion(SurveyQuestion previousQuestion) throws MonetException {
        QueryBuilder<SurveyQuestion, Integer> questionQueryBuilder = queryBuilder();
        try {
            questionQueryBuilder.where()
                    .gt("questionOrder", previousQuestion.getQuestionOrder())
                    .and()
                    .eq("surveySectionId", previousQuestion.getSurveySection().getId());
            questionQueryBuilder.orderBy("questionOrder", true);
            return questionQueryBuilder.queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Starts the walk over the given question's children, returning the child with the lowest
     * order, or null when it has none.
     */
    public SurveyQuestion getFirstSubQuestionFromQuestion(SurveyQuestion surveyQuestion) throws MonetException {

        QueryBuilder<SurveyQuestion, Integer> subQuestionQueryBuilder = queryBuilder();
        try {
            subQuestionQueryBuilder.where().
                    eq("surveyParentQuestionId", surveyQuestion.getId());
            subQuestionQueryBuilder.orderBy("questionOrder", true);
            return subQuestionQueryBuilder.queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Steps to the next sibling under the same parent, using the same strictly-greater rule as
     * getNextQuestion, so the walk ends with null after the last child.
     */
    public SurveyQuestion getNextSubQuestionFromSubQuestion(SurveyQuestion subQuestion) throws MonetException {

        QueryBuilder<SurveyQuestion, Integer> subQuestionQueryBuilder = queryBuilder();
        try {
            subQuestionQueryBuilder.where().
                    eq("surveyParentQuestionId", subQuestion.getSurveyParentQuestionID())
                    .and().
                    gt("questionOrder", subQuestion.getQuestionOrder());
            subQuestionQueryBuilder.orderBy("questionOrder", true);
            return subQuestionQueryBuilder.queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public SurveyQuestion getQuestion(Integer questionId) throws MonetException {
        try {
            return getDao().queryForId(questionId);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Counts how many questions in the same section come after this one and subtracts that count
     * from the total, so with totalQuestions 10 and 3 later questions in the section the result is
     * 7.
     */
    public int getRelativeProgressOfQuestion(SurveyQuestion surveyQuestion, int totalQuestions) throws MonetException {

        long size;
        QueryBuilder<SurveyQuestion, Integer> neExistingQ = queryBuilder();

        try {
            neExistingQ.where().eq("surveySectionId", surveyQuestion.getSurveySection().getId())
                    .and().
                    gt("questionOrder", surveyQuestion.getQuestionOrder());
            neExistingQ.setCountOf(true);
            size = neExistingQ.countOf();
        } catch (SQLException e) {
            throw new MonetException(e);
        }

        return totalQuestions - (int) size;
    }

    public boolean isSurveyQuestionAnswered(SurveyQuestion surveyQuestion) throws MonetException {
        QueryBuilder<SurveyQuestion, Integer> neExistingQ = queryBuilder();
        try {
            neExistingQ.where().eq("id",surveyQuestion.getId());
            // Reads only the answered column, which is all this lookup needs.
            neExistingQ.selectColumns("answered");
            return neExistingQ.queryForFirst().getAnswered();
        } catch (SQLException e) {
           throw new MonetException(e);
        }
    }

    public void updateQuestionsToNotAnswered() throws MonetException {
        try {
            // Clears the answered flag on every question row in the table, not only on those of
            // one survey.
            getDao().updateRaw("UPDATE surveyquestion SET answered = 0;");
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    public void clearAllFieldsSelectedEntities() throws MonetException{
        try {
            // Likewise sets selectedEntities to null on every question row.
            getDao().updateRaw("UPDATE surveyquestion SET selectedEntities = null;");
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }
}
