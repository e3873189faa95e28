/*
 * Records one application of a survey as an ORMLite row: who ran it, when, under which
 * SurveyApplyRule, and on which route and stop. The answers are reached through a foreign
 * collection that is filled from the SurveyAnswer rows whose surveyAppliedId column points back
 * here.
 */
package com.aldaria.driver.core.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

@DatabaseTable
public class SurveyApplied {
	public static final String COLUMN_STOP_ID="stopId";
	public static final String COLUMN_ROUTE_ID="routeId";
	public static final String COLUMN_SURVEY_ANSWERS="surveyAnswers";
	public static final String COLUMN_WHEN="when";
	public static final String COLUMN_ID="id";
	public static final String COLUMN_USER_ID="userId";
	public static final String COLUMN_SURVEY_APPLY_RULE="surveyApplyRule";
	
	/**
	 * The id is not generated by the database, so it must be set before the row is created.
	 */
	@DatabaseField(id=true,columnName=COLUMN_ID)
	private Integer id;
	/**
	 * User, rule and route are stored as foreign ids without auto-refresh, so after a load they
	 * carry only their ids; the stop is auto-refreshed and arrives fully loaded.
	 */
	@DatabaseField(columnName=COLUMN_USER_ID,foreign=true)
	private User user;	
	@DatabaseField(columnName=COLUMN_SURVEY_APPLY_RULE,foreign=true)
	private SurveyApplyRule surveyApplyRule;
	@DatabaseField(columnName=COLUMN_WHEN)
	private Date when;	
	@DatabaseField(columnName=COLUMN_ROUTE_ID,foreign=true)
	private Route route;	
	@DatabaseField(columnName=COLUMN_STOP_ID,foreign=true,foreignAutoRefresh=true)
	private Stop stop;
	/**
	 * Lazy collection: nothing is read when the survey is loaded, and the answer rows are queried
	 * only when the collection is iterated.
	 */
	@ForeignCollectionField(columnName=COLUMN_SURVEY_ANSWERS,eager=false)
	private Collection<SurveyAnswer> surveyAnswers;
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public SurveyApplyRule getSurveyApplyRule() {
		return surveyApplyRule;
	}

	public void setSurveyApplyRule(SurveyApplyRule surveyApplyRule) {
		this.surveyApplyRule = surveyApplyRule;
	}

	public Date getWhen() {
		return when;
	}

	public void setWhen(Date when) {
		this.when = when;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}
	
	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public Collection<SurveyAnswer> getSurveyAnswers() {
		return surveyAnswers;
	}

	public void setSurveyAnswers(Collection<SurveyAnswer> surveyAnswers) {
		this.surveyAnswers = surveyAnswers;
	}
	
}
