/*
 * Defines one survey question as an ORMLite row within a SurveySection: its text, answer type,
 * order, mandatory flag, default answer and entity settings. Branching is expressed by optional
 * next-question and next-section links, plus per-option links on the SurveyQuestionDomain rows
 * that the eager domain collection loads, sorted by their order column. A sub-question points to
 * its parent by plain id rather than a foreign object. The in-memory subQuestions list is not a
 * column, so the caller must fill it after loading.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@DatabaseTable
public class SurveyQuestion {
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_SURVEY_SECTION = "surveySectionId";
	public static final String COLUMN_QUESTION = "question";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_MANDATORY = "mandatory";
	public static final String COLUMN_QUESTION_ORDER = "questionOrder";
	public static final String COLUMN_SURVEY_NEXT_SECTION="surveyNextSectionId";
	public static final String COLUMN_SURVEY_NEXT_QUESTION="surveyNextQuestionId";
	public static final String COLUMN_PARENT_QUESTION_ID="surveyParentQuestionId";
	public static final String COLUMN_DEFAULT_ANSWER="defaultAnswer";
    public static final String COLUMN_ANSWERED="answered";
    public static final String COLUMN_ENTITY_ID="entityId";
    public static final String COLUMN_SELECTED_ENTITIES="selectedEntities";
	public static final String COLUMN_ENTITY_AVOID_DUPLICATE_SELECTION = "entityAvoidDuplicateSelection";

    /**
     * The id comes from the data, not from the database; getRequestSurveyQuestion copies it to
     * build an id-only question.
     */
    @DatabaseField(id = true, columnName = COLUMN_ID)
	private Integer id;
	@DatabaseField
	private String key;
	/**
	 * Auto-refresh loads the whole section together with the question.
	 */
	@DatabaseField(columnName = COLUMN_SURVEY_SECTION, foreign = true, foreignAutoRefresh = true)
	private SurveySection surveySection;
	@DatabaseField
	private String entityRestriction;
	@DatabaseField
	private String entityProjection;
	@DatabaseField(columnName = COLUMN_QUESTION)
	private String question;
	@DatabaseField(columnName = COLUMN_TYPE)
	private SurveyQuestionType type;
	@DatabaseField(columnName = COLUMN_MANDATORY)
	private Boolean mandatory;
	@DatabaseField(columnName = COLUMN_QUESTION_ORDER)
	private Integer questionOrder;
	@DatabaseField(columnName = COLUMN_DEFAULT_ANSWER)
	private String defaultAnswer;
	/**
	 * Only the entity's id is filled on load, because auto-refresh is off.
	 */
	@DatabaseField(columnName = COLUMN_ENTITY_ID, foreign = true)
	private Entity entity;
	@DatabaseField
	private Boolean finishSurvey;
	/**
	 * Jump targets: auto-refresh loads the target section and question rows, and
	 * hasJumpToQuestionOrSection checks whether either one is set.
	 */
	@DatabaseField(columnName = COLUMN_SURVEY_NEXT_SECTION, foreign = true, foreignAutoRefresh = true)
	private SurveySection nextSection;
	@DatabaseField(columnName = COLUMN_SURVEY_NEXT_QUESTION, foreign = true, foreignAutoRefresh = true)
	private SurveyQuestion nextQuestion;
	/**
	 * Plain integer parent id instead of a foreign link, so loading a sub-question does not load
	 * its parent; isSubQuestion tests only that this is non-null.
	 */
	@DatabaseField(columnName = COLUMN_PARENT_QUESTION_ID)
	private Integer surveyParentQuestionID;
	/**
	 * Loaded with the question because eager is true, matched through SurveyQuestionDomain's
	 * surveyQuestion field, and sorted by that class's order column.
	 */
	@ForeignCollectionField(eager = true, foreignFieldName = "surveyQuestion", orderColumnName = SurveyQuestionDomain.COLUMN_SURVEY_QUESTION_DOMAIN_ORDER)
	private Collection<SurveyQuestionDomain> surveyQuestionDomain;
	/**
	 * The column default is 0, but a question created in Java still holds null here until it is
	 * set.
	 */
	@DatabaseField(defaultValue = "0")
	private Boolean loopQuestion;
	@DatabaseField
	private transient String restrictionResult;
	@DatabaseField(columnName=COLUMN_SELECTED_ENTITIES)
	private transient String selectedEntities;
    /**
     * Starts as false for each new instance, so a question counts as unanswered until setAnswered
     * is called.
     */
    @DatabaseField
	private transient Boolean answered = false;

	@DatabaseField(columnName = COLUMN_ENTITY_AVOID_DUPLICATE_SELECTION, defaultValue = "0")
	private Boolean entityAvoidDuplicateSelection;
	
	/**
	 * Not annotated, so it is never read from or written to the database, and it stays null until
	 * setSubQuestions is called.
	 */
	private List<SurveyQuestion> subQuestions;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public SurveySection getSurveySection() {
		return surveySection;
	}

	public void setSurveySection(SurveySection surveySection) {
		this.surveySection = surveySection;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public SurveyQuestionType getType() {
		return type;
	}

	public void setType(SurveyQuestionType type) {
		this.type = type;
	}

	public Boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(Boolean mandatory) {
		this.mandatory = mandatory;
	}

	public Integer getQuestionOrder() {
		return questionOrder;
	}

	public void setQuestionOrder(Integer questionOrder) {
		this.questionOrder = questionOrder;
	}

	/**
	 * Returns an empty immutable list when no domain collection is set, so callers can iterate
	 * without a null check but cannot add to that result. Otherwise it returns the stored
	 * collection itself, so changes made through it affect this question.
	 */
	public Collection<SurveyQuestionDomain> getSurveyQuestionDomain() {
		return surveyQuestionDomain == null ? Collections
				.<SurveyQuestionDomain> emptyList() : surveyQuestionDomain;
	}

	public void setSurveyQuestionDomain(
			Collection<SurveyQuestionDomain> surveyQuestionDomain) {
		this.surveyQuestionDomain = surveyQuestionDomain;
	}

	/**
	 * Builds a fresh question holding only this id; every other field keeps its default, such as
	 * answered false and subQuestions null.
	 */
	public SurveyQuestion getRequestSurveyQuestion() {
		SurveyQuestion surveyQuestion = new SurveyQuestion();
		surveyQuestion.setId(getId());
		return surveyQuestion;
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

	public void setFinishSurvey(Boolean finishSurvey) {
		this.finishSurvey = finishSurvey;
	}

	public Boolean getFinishSurvey() {
		return finishSurvey;
	}
	
	/**
	 * True when either the next question or the next section is set; for example, a question with
	 * only nextSection set still returns true.
	 */
	public boolean hasJumpToQuestionOrSection() {
		return nextQuestion != null || nextSection != null;
	}

	public Boolean getLoopQuestion() {
		return loopQuestion;
	}

	public void setLoopQuestion(Boolean loopQuestion) {
		this.loopQuestion = loopQuestion;
	}

	public Integer getSurveyParentQuestionID() {
		return surveyParentQuestionID;
	}

	public void setSurveyParentQuestionID(Integer surveyParentQuestionID) {
		this.surveyParentQuestionID = surveyParentQuestionID;
	}

	public List<SurveyQuestion> getSubQuestions() {
		return subQuestions;
	}

	public void setSubQuestions(List<SurveyQuestion> subQuestions) {
		this.subQuestions = subQuestions;
	}
	
	/**
	 * True for any question whose parent id is set, whether or not the parent's subQuestions list
	 * has been filled.
	 */
	public boolean isSubQuestion() {
		return this.surveyParentQuestionID != null;
	}

	public String getRestrictionResult() {
		return restrictionResult;
	}

	public void setRestrictionResult(String restrictionResult) {
		this.restrictionResult = restrictionResult;
	}

	public String getEntityRestriction() {
		return entityRestriction;
	}

	public void setEntityRestriction(String entityRestriction) {
		this.entityRestriction = entityRestriction;
	}

	public String getEntityProjection() {
		return entityProjection;
	}

	public void setEntityProjection(String entityProjection) {
		this.entityProjection = entityProjection;
	}

	public String getDefaultAnswer() {
		return defaultAnswer;
	}

	public void setDefaultAnswer(String defaultAnswer) {
		this.defaultAnswer = defaultAnswer;
	}

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

    public Boolean getAnswered() {
        return answered;
    }

    public void setAnswered(Boolean answered) {
        this.answered = answered;
    }

    public String getSelectedEntities() {
        return selectedEntities;
    }

    public void setSelectedEntities(String selectedEntities) {
        this.selectedEntities = selectedEntities;
    }

	public Boolean getEntityAvoidDuplicateSelection() {
		return entityAvoidDuplicateSelection;
	}

	public void setEntityAvoidDuplicateSelection(Boolean entityAvoidDuplicateSelection) {
		this.entityAvoidDuplicateSelection = entityAvoidDuplicateSelection;
	}
}
