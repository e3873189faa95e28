/*
 * Walks a survey's sections in sectionOrder, giving the first section and then each following one,
 * with null marking the end of the walk.
 */
package com.aldaria.driver.core.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.SurveySection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.solberen.webclient.exception.MonetException;

import java.sql.SQLException;

@Singleton
public class SurveySectionDao extends GenericDao<SurveySection> {

    @Inject
    public SurveySectionDao() {
        super(SurveySection.class);
    }

    /**
     * Returns the section with the lowest sectionOrder in the survey, or null if the survey has no
     * sections.
     */
    public SurveySection getFirstSurveySectionFromSurvey(Integer surveyId) throws MonetException {
        QueryBuilder<SurveySection, Integer> questionSectionBuilder = queryBuilder();
        try {
            questionSectionBuilder.where().eq("surveyId", surveyId);
            questionSectionBuilder.orderBy("sectionOrder", true);
            return questionSectionBuilder.queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }

    /**
     * Picks the smallest sectionOrder strictly above the previous one within the same survey, so
     * with orders 1, 2, 4 it steps from 2 to 4 and returns null after 4. The previous section must
     * have its survey loaded.
     */
    public SurveySection getNextSection(SurveySection previousSection) throws MonetException {
        QueryBuilder<SurveySection, Integer> sectionQueryBuilder = queryBuilder();
        try {
            sectionQueryBuilder.where().
                    gt("sectionOrder", previousSection.getSectionOrder())
                    .and()
                    .eq("surveyId", previousSection.getSurvey().getId());
                     sectionQueryBuilder.orderBy("sectionOrder", true);
            return sectionQueryBuilder.queryForFirst();
        } catch (SQLException e) {
            throw new MonetException(e);
        }
    }
}
