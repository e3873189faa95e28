/*
 * Answer types a SurveyQuestion can have, stored in its type column.
 */
package com.aldaria.driver.core.domain;

public enum SurveyQuestionType {
	CHECKBOX,INT,DECIMAL,DATE,DATE_TIME,TIME,PICKLIST,PICKLIST_MULTISELECT,TEXT,TEXT_AREA,URL,TOKEN,RATING,SKU,ENTITY
}
