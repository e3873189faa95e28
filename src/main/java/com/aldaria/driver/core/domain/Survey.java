/*
 * Survey row keyed by the server's id, owning two lazy foreign collections, apply rules and
 * sections, that ORMLite fills from child rows pointing back through their survey field. The
 * getters substitute an empty list for a null collection, so callers can iterate without a null
 * check whether the survey came from JSON or from the database.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Collections;

/**
 * A survey downloaded from the server with its apply rules and its sections. SurveyService stores
 * the survey first and then each rule and section with a link back to it.
 */
@DatabaseTable
public class Survey {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";

    /**
     * The server's id; it is never generated here.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private Integer id;

    @DatabaseField(columnName = COLUMN_TITLE)
    private String title;

    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String description;

    /**
     * Rules whose survey field points here. Lazy when loaded from the database.
     */
    @ForeignCollectionField(eager = false, foreignFieldName = "survey")
    private Collection<SurveyApplyRule> surveyApplyRules;

    /**
     * Sections whose survey field points here. Lazy when loaded from the database.
     */
    @ForeignCollectionField(eager = false, foreignFieldName = "survey")
    private Collection<SurveySection> surveySections;

    /**
     * Only getters exist, so all fields come from the database or from deserialization.
     */
    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Never null; a survey sent without rules gives an empty collection.
     */
    public Collection<SurveyApplyRule> getSurveyApplyRules() {
        // The empty list is an immutable shared instance, so callers must not add to it; a lazy
        // collection from the database runs a query on each iteration.
        return surveyApplyRules == null ? Collections.<SurveyApplyRule>emptyList() : surveyApplyRules;
    }

    /**
     * Never null; a survey sent without sections gives an empty collection.
     */
    public Collection<SurveySection> getSurveySections() {
        return surveySections == null ? Collections.<SurveySection>emptyList() : surveySections;
    }
}
