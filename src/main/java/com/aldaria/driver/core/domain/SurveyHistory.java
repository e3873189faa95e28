/*
 * Write-only history row with a generated id that links an entity id to an apply rule id. A lookup
 * by both column constants tells whether a survey was already answered.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Records that the survey of an apply rule was answered for an entity (a stop, a route, ...), so
 * it is not offered again for it.
 */
@DatabaseTable
public class SurveyHistory {

    public static final String COLUMN_ENTITY_ID = "entityId";
    public static final String COLUMN_SURVEY_APPLY_RULE_ID = "surveyApplyRuleId";

    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * A bare integer: the row does not record which kind of entity the id belongs to.
     */
    @DatabaseField(columnName = COLUMN_ENTITY_ID)
    private Integer entityId;

    /**
     * A plain id, not a foreign reference.
     */
    @DatabaseField(columnName = COLUMN_SURVEY_APPLY_RULE_ID)
    private Integer surveyApplyRuleId;

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    public void setSurveyApplyRuleId(Integer surveyApplyRuleId) {
        this.surveyApplyRuleId = surveyApplyRuleId;
    }
}
