/*
 * Links a Survey to the SurveyType event it is applied on, together with a rule held as JSON text.
 * Equality and hashing use the id alone.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SurveyApplyRule {
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_SURVEY = "surveyId";
	public static final String COLUMN_SURVEY_TYPE = "surveyType";
	public static final String COLUMN_JSON_RULE = "jsonRule";

	@DatabaseField(id = true, columnName = COLUMN_ID)
	private Integer id;
	@DatabaseField(columnName = COLUMN_SURVEY, foreign = true, foreignAutoRefresh = true)
	private Survey survey;
	@DatabaseField(columnName = COLUMN_SURVEY_TYPE)
	private SurveyType surveyType;
	@DatabaseField(columnName = COLUMN_JSON_RULE)
	private String jsonRule;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Survey getSurvey() {
		return survey;
	}

	public void setSurvey(Survey survey) {
		this.survey = survey;
	}

	public SurveyType getSurveyType() {
		return surveyType;
	}

	public void setSurveyType(SurveyType surveyType) {
		this.surveyType = surveyType;
	}

	public String getJsonRule() {
		return jsonRule;
	}

	public void setJsonRule(String jsonRule) {
		this.jsonRule = jsonRule;
	}

	/**
	 * Returns a new rule carrying only this id, with survey, type and JSON rule left null, for use
	 * where only the row's id matters.
	 */
	public SurveyApplyRule getRequestSurveyApplyRule() {
		SurveyApplyRule surveyApplyRule = new SurveyApplyRule();
		surveyApplyRule.setId(getId());
		return surveyApplyRule;

	}

	/**
	 * Equal only when the other object is a SurveyApplyRule whose id is non-null and equals this
	 * id. For example, two rules with id 7 are equal, while any comparison in which either id is
	 * null returns false.
	 */
	@Override
	public boolean equals(Object another) {
		if (another != null && another instanceof SurveyApplyRule) {
			SurveyApplyRule otherSurveyApplyRule = (SurveyApplyRule) another;
			return (otherSurveyApplyRule.getId() != null) ? otherSurveyApplyRule
					.getId().equals(this.getId()) : false;
		} else {
			return false;
		}
	}

	/**
	 * Hashes the id, or returns 0 when it is null, so rules that are equal (same non-null id)
	 * share a hash code.
	 */
	@Override
	public int hashCode() {
		return (getId() != null) ? getId().hashCode() : 0;
	}
}
