/*
 * Stores and queries survey answers by the applied survey they belong to, by the question they
 * answer and by their parent answer. Ascending id gives oldest-first order, and descending id
 * finds the newest answer. SQL failures are wrapped in MonetException and rethrown, not logged.
 * Sub-answers are linked through the parentAnswer column, and
 * deleteAnswersFromSelectedEntitySurveyQuestion removes them before their parent.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.aldaria.driver.core.domain.SurveyApplied;
import com.aldaria.driver.core.domain.SurveyQuestion;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;
import java.util.List;

@Singleton
public class SurveyAnswerDao extends GenericDao<SurveyAnswer> {
    @Inject
    public SurveyAnswerDao() {
        super(SurveyAnswer.class);
    }

    /**
     * Inserts through the underlying ORMLite Dao directly and wraps its SQLException.
     */
    @Override
    public void create(SurveyAnswer data) throws MonetException {
        try {
            getDao().create(data);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Filters by the applied survey and loads only the named columns; SurveyAppliedDao asks for
     * question and surveyQuestionId.
     */
    public List<SurveyAnswer> getSurveyAnswersFromSurveyAppliedWithColumn(SurveyApplied surveyApplied, String... columnNames) throws MonetException {
        QueryBuilder<SurveyAnswer, Integer> builder = queryBuilder();
        try {
            builder.where().eq("surveyAppliedId", surveyApplied);
            builder.selectColumns(columnNames);
            return builder.query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Returns the entity object description of the newest answer to the question, chosen by
     * descending id, or null when the question has no answer.
     */
    public String getParentQuestionDescription(int surveyQuestionId) throws MonetException {
        String parentQuestionDescription;
        try {
            QueryBuilder<SurveyAnswer, Integer> queryBuilder = queryBuilder();
            queryBuilder.where().eq("surveyQuestionId", surveyQuestionId);
            queryBuilder.queryForFirst();
            queryBuilder.orderBy("id", false);
            SurveyAnswer result = queryBuilder.queryForFirst();
            parentQuestionDescription = result == null ? null : result.getEntityObjectDescription();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
        return parentQuestionDescription;
    }

    /**
     * Returns the newest answer to the question by highest id, or null when there is none.
     */
    public SurveyAnswer getLastAnswerFromQuestion(SurveyQuestion surveyQuestion) throws MonetException {
        QueryBuilder<SurveyAnswer, Integer> builder = queryBuilder();
        try {
            builder.where().eq("surveyQuestionId", surveyQuestion.getId());
            builder.orderBy("id", false);
            return builder.queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Returns all answers of one applied survey, oldest id first.
     */
    public List<SurveyAnswer> getOrderedQuestion(SurveyApplied surveyApplied) throws MonetException {
        QueryBuilder<SurveyAnswer, Integer> builder = queryBuilder();
        try {
            builder.where().eq("surveyAppliedId", surveyApplied.getId());
            builder.orderBy("id", true);
            return builder.query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Finds the newest answer to the question by descending id and deletes that single row.
     */
    public void deleteLastAnswerFromSurveyQuestion(SurveyQuestion surveyQuestion) throws MonetException {
        QueryBuilder<SurveyAnswer, Integer> builder = queryBuilder();
        try {
            builder.where().eq("surveyQuestionId", surveyQuestion.getId());
            builder.orderBy("id", false);
            getDao().delete(builder.queryForFirst());
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Returns every answer to the question, oldest first.
     */
    public List<SurveyAnswer> getAnswersFromSurveyQuestion(long surveyQuestionId) throws MonetException {
        QueryBuilder<SurveyAnswer, Integer> builder = queryBuilder();
        try {
            builder.where().eq("surveyQuestionId", surveyQuestionId);
            builder.orderBy("id", true);
            return builder.query();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * The value is matched against the parentAnswer column, so this returns the child answer with
     * the lowest id, or null when there is none.
     */
    public SurveyAnswer getSurveyAnswerFromSubQuestion(int surveyQuestionId) throws MonetException {
        QueryBuilder<SurveyAnswer, Integer> builder = queryBuilder();
        try {
            builder.where().eq("parentAnswer", surveyQuestionId);
            builder.orderBy("id", true);
            return builder.queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Deletes all answers whose parentAnswer is the given answer's id, then the answer itself, so
     * no child is left pointing at a deleted parent. The two deletes are separate statements, so a
     * failure between them leaves the parent in place.
     */
    public void deleteAnswersFromSelectedEntitySurveyQuestion(SurveyAnswer parentAnswer) throws MonetException {
        DeleteBuilder<SurveyAnswer, Integer> surveyAnswerDeleteBuilder = deleteBuilder();
        try {
            long parentAnswerId = parentAnswer.getId();
            surveyAnswerDeleteBuilder.where().eq("parentAnswer", parentAnswerId);
            surveyAnswerDeleteBuilder.delete();
            getDao().delete(parentAnswer);
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }
}
