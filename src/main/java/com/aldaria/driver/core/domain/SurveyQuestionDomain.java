/*
 * Stores one selectable option of a SurveyQuestion as an ORMLite row: its value and position, an
 * optional Sku or entity object id, and optional next-question or next-section links that let a
 * chosen option change where the survey goes next. Rows join their question through the
 * surveyQuestionId column, which SurveyQuestion's eager collection reads through the
 * surveyQuestion field.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SurveyQuestionDomain {
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_SURVEY_QUESTION = "surveyQuestionId";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_SKU_ID = "skuId";
	public static final String COLUMN_SURVEY_NEXT_SECTION = "surveyNextSectionId";
	public static final String COLUMN_SURVEY_NEXT_QUESTION = "surveyNextQuestionId";
	public static final String COLUMN_SURVEY_QUESTION_DOMAIN_ORDER = "surveyQuestionDomainOrder";

	@DatabaseField(id = true, columnName = COLUMN_NAME_ID)
	private Integer id;

	@DatabaseField(columnName = COLUMN_VALUE)
	private String value;

	/**
	 * Auto-refresh loads the full owning question with each option.
	 */
	@DatabaseField(columnName = COLUMN_SURVEY_QUESTION, foreign = true, foreignAutoRefresh = true)
	private SurveyQuestion surveyQuestion;

	/**
	 * Auto-refresh is off, so only the Sku's id is filled on load.
	 */
	@DatabaseField(columnName = COLUMN_SKU_ID, foreign = true, foreignAutoRefresh = false)
	private Sku sku;

	/**
	 * SurveyQuestion sorts its options by this column, so changing these values changes the order
	 * in which callers see the options.
	 */
	@DatabaseField(columnName = COLUMN_SURVEY_QUESTION_DOMAIN_ORDER)
	private Integer surveyQuestionDomainOrder;

	@DatabaseField
	private Integer entityObjectId;

	/**
	 * Per-option jump targets, both auto-refreshed; a question-level jump is held separately on
	 * SurveyQuestion.
	 */
	@DatabaseField(columnName = COLUMN_SURVEY_NEXT_SECTION, foreign = true, foreignAutoRefresh = true)
	private SurveySection nextSection;

	@DatabaseField(columnName = COLUMN_SURVEY_NEXT_QUESTION, foreign = true, foreignAutoRefresh = true)
	private SurveyQuestion nextQuestion;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public SurveyQuestion getSurveyQuestion() {
		return surveyQuestion;
	}

	public void setSurveyQuestion(SurveyQuestion surveyQuestion) {
		this.surveyQuestion = surveyQuestion;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public SurveyQuestion getNextQuestion() {
		return nextQuestion;
	}

	public void setNextQuestion(SurveyQuestion nextQuestion) {
		this.nextQuestion = nextQuestion;
	}

	public SurveySection getNextSection() {
		return nextSection;
	}

	public void setNextSection(SurveySection nextSection) {
		this.nextSection = nextSection;
	}

	public Sku getSku() {
		return sku;
	}

	public void setSku(Sku sku) {
		this.sku = sku;
	}

	public Integer getSurveyQuestionDomainOrder() {
		return surveyQuestionDomainOrder;
	}

	public void setSurveyQuestionDomainOrder(Integer surveyQuestionDomainOrder) {
		this.surveyQuestionDomainOrder = surveyQuestionDomainOrder;
	}

	public Integer getEntityObjectId() {
		return entityObjectId;
	}

	public void setEntityObjectId(Integer entityObjectId) {
		this.entityObjectId = entityObjectId;
	}
}
