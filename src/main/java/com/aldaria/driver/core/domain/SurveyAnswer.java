/*
 * Persists one answer given within an applied survey as an ORMLite table row. Each row links
 * through foreign columns to its SurveyApplied, its SurveyQuestion, optionally a parent answer of
 * the same type, and an Sku. It also holds the answered text plus entity and parent object ids and
 * descriptions.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SurveyAnswer {
	public static final String COLUMN_ID="id";
	public static final String COLUMN_SURVEY_APPLIED_ID="surveyAppliedId";
	public static final String COLUMN_VALUE_ANSWERED="question";
	public static final String COLUMN_SURVEY_QUESTION_ID="surveyQuestionId";
	public static final String COLUMN_PARENT_ANSWER="parentAnswer";
	public static final String COLUMN_SKU_ID="skuId";
	public static final String COLUMN_KEY="AKEY";


	/**
	 * The id is marked id rather than generatedId, so the database does not assign it and it must
	 * be set before the row is created; two answers with the same id map to one row.
	 */
	@DatabaseField(id=true,columnName=COLUMN_ID)
	private Integer id;    
	@DatabaseField(columnName=COLUMN_VALUE_ANSWERED)
	private String valueAnswered;	
	/**
	 * Auto-refresh makes a query load the referenced SurveyApplied and SurveyQuestion rows in
	 * full, instead of leaving only their ids set.
	 */
	@DatabaseField(columnName=COLUMN_SURVEY_APPLIED_ID,foreign=true,foreignAutoRefresh=true)
	private SurveyApplied surveyApplied;
	@DatabaseField(columnName=COLUMN_SURVEY_QUESTION_ID,foreign=true,foreignAutoRefresh=true)
	private SurveyQuestion question;
	@DatabaseField
	private String entityObjectDescription;
	@DatabaseField
    private String parentObjectDescription;
	@DatabaseField
    private Integer parentObjectId;
	@DatabaseField
    private Integer entityObjectId;
	/**
	 * Self-reference that nests an answer under another answer of the same table; auto-refresh
	 * loads the parent answer along with this one.
	 */
	@DatabaseField(columnName=COLUMN_PARENT_ANSWER,foreign=true,foreignAutoRefresh=true)
	private SurveyAnswer parentSurveyAnswer;
	/**
	 * With auto-refresh off, a loaded answer's Sku has only its id filled in, and its other fields
	 * need a separate refresh or query.
	 */
	@DatabaseField(columnName=COLUMN_SKU_ID,foreign=true,foreignAutoRefresh=false)
	private Sku sku;
	@DatabaseField(columnName=COLUMN_KEY)
	private String key;



	/**
	 * ORMLite creates instances through this no-argument constructor when it reads rows.
	 */
	public SurveyAnswer(){

	}

	/**
	 * Sets only the answered value; every link, id and description stays null until set.
	 */
	public SurveyAnswer(String answer){
		this.valueAnswered=answer;
	}
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getValueAnswered() {
		return valueAnswered;
	}
	
	public void setValueAnswered(String valueAnswered) {
		this.valueAnswered = valueAnswered;
	}

	public Sku getSku() {
		return sku;
	}

	public void setSku(Sku sku) {
		this.sku = sku;
	}

	public String getParentObjectDescription() {
		return parentObjectDescription;
	}

	public void setParentObjectDescription(String parentObjectDescription) {
		this.parentObjectDescription = parentObjectDescription;
	}

	public SurveyApplied getSurveyApplied() {
		return surveyApplied;
	}

	public void setSurveyApplied(SurveyApplied surveyApplied) {
		this.surveyApplied = surveyApplied;
	}

	public SurveyQuestion getQuestion() {
		return question;
	}

	public void setQuestion(SurveyQuestion question) {
		this.question = question;
	}

	public String getEntityObjectDescription() {
		return entityObjectDescription;
	}

	public void setEntityObjectDescription(String entityObjectDescription) {
		this.entityObjectDescription = entityObjectDescription;
	}

	public Integer getParentObjectId() {
		return parentObjectId;
	}

	public void setParentObjectId(Integer parentObjectId) {
		this.parentObjectId = parentObjectId;
	}

	public Integer getEntityObjectId() {
		return entityObjectId;
	}

	public void setEntityObjectId(Integer entityObjectId) {
		this.entityObjectId = entityObjectId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public SurveyAnswer getParentSurveyAnswer() {
		return parentSurveyAnswer;
	}

	public void setParentSurveyAnswer(SurveyAnswer parentSurveyAnswer) {
		this.parentSurveyAnswer = parentSurveyAnswer;
	}
}
