/*
 * Holds one visited section and question pair in memory; it has no ORMLite annotations and is not
 * stored.
 */
package com.aldaria.driver.core.domain;

public class SurveyQuestionHistory {

	@Deprecated
	private int sectionIndex;
	@Deprecated
	private int questionIndex;
	private SurveyQuestion surveyQuestion;
	private SurveySection surveySection;

	/**
	 * Index-based constructor that leaves surveySection and surveyQuestion null, so only the index
	 * getters return data.
	 */
	@Deprecated
	public SurveyQuestionHistory(int pSectionIndex, int pQuestionIndex) {
		this.sectionIndex = pSectionIndex;
		this.questionIndex = pQuestionIndex;
	}

	/**
	 * Leaves both indexes at 0, so code must read the section and question objects instead.
	 */
	public SurveyQuestionHistory(SurveySection pSection, SurveyQuestion pQuestion) {
		this.surveyQuestion = pQuestion;
		this.surveySection = pSection;
	}

	@Deprecated
	public int getSectionIndex() {
		return sectionIndex;
	}

	@Deprecated
	public int getQuestionIndex() {
		return questionIndex;
	}

	public SurveyQuestion getSurveyQuestion() {
		return surveyQuestion;
	}

	public SurveySection getSurveySection() {
		return surveySection;
	}

}
