/*
 * Section row keyed by the server's id, linked to its survey through a foreign id column and to
 * its questions through a lazy foreign collection. setSurvey sets the back-reference before a
 * section is saved, which the survey column needs. The questions getter returns an empty list in
 * place of a null collection.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Collections;

/**
 * A section of a survey. Sections are answered in ascending sectionOrder unless a question jumps
 * to another one.
 */
@DatabaseTable
public class SurveySection {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_SURVEY = "surveyId";
    public static final String COLUMN_SECTION_ORDER = "sectionOrder";
    public static final String COLUMN_TITLE = "title";

    /**
     * The server's id; it is never generated here.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer id;

    /**
     * Only the survey id is loaded.
     */
    @DatabaseField(columnName = COLUMN_SURVEY, foreign = true, foreignAutoRefresh = false)
    private Survey survey;

    /**
     * Boxed, so a section without an order is null; code that sorts by it must handle null before
     * unboxing.
     */
    @DatabaseField(columnName = COLUMN_SECTION_ORDER)
    private Integer sectionOrder;

    @DatabaseField(columnName = COLUMN_TITLE)
    private String title;

    /**
     * Questions whose surveySection points here (not those that only jump here through
     * nextSection). Lazy when loaded from the database.
     */
    @ForeignCollectionField(eager = false, foreignFieldName = "surveySection")
    private Collection<SurveyQuestion> surveyQuestions;

    public Integer getId() {
        return id;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    public Integer getSectionOrder() {
        return sectionOrder;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never null; a section sent without questions gives an empty collection.
     */
    public Collection<SurveyQuestion> getSurveyQuestions() {
        // The shared empty list is immutable; a lazy collection from the database runs a query on
        // each iteration.
        return surveyQuestions == null ? Collections.<SurveyQuestion>emptyList() : surveyQuestions;
    }
}
