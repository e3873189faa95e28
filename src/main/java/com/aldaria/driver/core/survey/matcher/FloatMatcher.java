/*
 * Compares a Float value with filter operands parsed from strings, for every operator; a null
 * value never matches.
 */
package com.aldaria.driver.core.survey.matcher;

import com.aldaria.driver.core.domain.SurveyFilter;

public class FloatMatcher extends AbstractMatcher<Float> {

    @Override
    public boolean isEquals(SurveyFilter surveyFilter) {
        if (getValue() == null) {
            return false;
        }

        // Float.equals compares bit patterns, so "0" does not equal -0.0f while "NaN" does equal a
        // NaN value. The range operators use primitive comparison instead.
        return Float.valueOf(surveyFilter.getEq()).equals(getValue());
    }

    @Override
    public boolean isGreater(SurveyFilter surveyFilter) {
        // Float.parseFloat throws NumberFormatException on an operand such as "abc", and
        // SurveyMatcher catches it and fails the whole rule. Example: value 2.5 with gt "2"
        // matches.
        return getValue() != null && getValue() > Float.parseFloat(surveyFilter.getGt());
    }

    @Override
    public boolean isGreaterOrEquals(SurveyFilter surveyFilter) {
        return getValue() != null && getValue() >= Float.parseFloat(surveyFilter.getGte());
    }

    @Override
    public boolean isIn(SurveyFilter surveyFilter) {
        boolean hasMatch = false;

        if (getValue() != null) {
            for (String value:surveyFilter.getIn()) {

                if (Float.valueOf(value).equals(getValue())) {
                    hasMatch = true;
                    break;
                }

            }
        }

        return hasMatch;
    }

    @Override
    public boolean isLower(SurveyFilter surveyFilter) {
        return getValue() != null && getValue() < Float.parseFloat(surveyFilter.getLt());
    }

    @Override
    public boolean isLowerOrEquals(SurveyFilter surveyFilter) {
        return getValue() != null && getValue() <= Float.parseFloat(surveyFilter.getLte());
    }

    @Override
    boolean isNotEquals(SurveyFilter surveyFilter) {
        return getValue() != null && !Float.valueOf(surveyFilter.getNe()).equals(getValue());
    }

    @Override
    boolean isNotIn(SurveyFilter surveyFilter) {
        boolean hasMatch = false;

        // Starts true and flips to false at the first operand equal to the value, so an empty
        // notIn list passes any non-null value.
        if (getValue() != null) {
            hasMatch = true;
            for (String value:surveyFilter.getNotIn()) {

                if (Float.valueOf(value).equals(getValue())) {
                    hasMatch = false;
                    break;
                }

            }
        }

        return hasMatch;
    }
}
