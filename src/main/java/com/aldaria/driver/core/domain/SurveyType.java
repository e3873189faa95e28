/*
 * Events, such as route and stop milestones, at which a SurveyApplyRule applies its survey; the
 * value is stored in the rule's surveyType column.
 */
package com.aldaria.driver.core.domain;

public enum SurveyType {

	ROUTE_START_ROUTE, ROUTE_DEPART_ORIGIN, ROUTE_ARRIVE_DESTINATION, ROUTE_COMPLETE_ROUTE, ARRIVE_STOP, DEPART_STOP, CANCEL, UNDELIVERABLE, REDELIVERY, SERVICE, HOS_ON_DUTY, HOS_OFF_DUTY, HOS_START_BREAK, HOS_END_BREAK, HOS_START_LUNCH, HOS_END_LUNCH, HOS_START_DRIVE, HOS_END_DRIVE;

}
