/*
 * Compares a Boolean value for eq and ne only; every ordering and list operator returns false.
 */
package com.aldaria.driver.core.survey.matcher;

import com.aldaria.driver.core.domain.SurveyFilter;

public class BooleanMatcher  extends AbstractMatcher<Boolean> {

    @Override
    public boolean isEquals(SurveyFilter surveyFilter) {
        // Boolean.valueOf yields true only for "true" in any letter case, so an operand such as
        // "yes" or "1" compares as false.
        return getValue().equals(Boolean.valueOf(surveyFilter.getEq()));
    }

    @Override
    public boolean isGreater(SurveyFilter surveyFilter) {
        return false;
    }

    @Override
    public boolean isGreaterOrEquals(SurveyFilter surveyFilter) {
        return false;
    }

    @Override
    public boolean isIn(SurveyFilter surveyFilter) {
        return false;
    }

    @Override
    public boolean isLower(SurveyFilter surveyFilter) {
        return false;
    }

    @Override
    public boolean isLowerOrEquals(SurveyFilter surveyFilter) {
        return false;
    }

    @Override
    boolean isNotEquals(SurveyFilter surveyFilter) {
        // getValue() is used without a null check, so a value must already be set; SurveyMatcher
        // sets it only from a Boolean instance.
        return !getValue().equals(Boolean.valueOf(surveyFilter.getNe()));
    }

    @Override
    public boolean isNotIn(SurveyFilter surveyFilter) {
        return false;
    }
}
