/*
 * Compares an Integer value with filter operands parsed as base-10 integers, for every operator; a
 * null value never matches.
 */
package com.aldaria.driver.core.survey.matcher;

import com.aldaria.driver.core.domain.SurveyFilter;

public class IntMatcher extends AbstractMatcher<Integer> {

    @Override
    public boolean isEquals(SurveyFilter surveyFilter) {
        if (getValue() == null) {
            return false;
        }

        // Integer.valueOf rejects decimal operands, so eq "3.5" throws NumberFormatException.
        // SurveyMatcher turns that into a failed rule, not just a false result for this filter.
        return Integer.valueOf(surveyFilter.getEq()).equals(getValue());
    }

    @Override
    public boolean isGreater(SurveyFilter surveyFilter) {
        return getValue() != null && getValue() > Integer.parseInt(surveyFilter.getGt());
    }

    @Override
    public boolean isGreaterOrEquals(SurveyFilter surveyFilter) {
        // Example: value 5 with gte "5" matches, while gt "5" does not.
        return getValue() != null && getValue() >= Integer.parseInt(surveyFilter.getGte());
    }

    @Override
    public boolean isIn(SurveyFilter surveyFilter) {
        boolean hasMatch = false;

        if (getValue() != null) {
            // Stops at the first operand equal to the value; a non-numeric operand met before that
            // ends the scan with an exception.
            for (String value:surveyFilter.getIn()) {

                if (Integer.valueOf(value).equals(getValue())) {
                    hasMatch = true;
                    break;
                }

            }
        }

        return hasMatch;
    }

    @Override
    public boolean isLower(SurveyFilter surveyFilter) {
        return getValue() != null && getValue() < Integer.parseInt(surveyFilter.getLt());
    }

    @Override
    public boolean isLowerOrEquals(SurveyFilter surveyFilter) {
        return getValue() != null && getValue() <= Integer.parseInt(surveyFilter.getLte());
    }

    @Override
    protected boolean isNotEquals(SurveyFilter surveyFilter) {
        return getValue() != null && !Integer.valueOf(surveyFilter.getNe()).equals(getValue());
    }

    @Override
    protected boolean isNotIn(SurveyFilter surveyFilter) {
        boolean hasMatch = false;

        if (getValue() != null) {
            // Starts true and turns false at the first equal operand. For example, value 4 with
            // notIn ["1","4"] fails, and an empty list passes.
            hasMatch = true;
            for (String value:surveyFilter.getNotIn()) {

                if (Integer.valueOf(value).equals(getValue())) {
                    hasMatch = false;
                    break;
                }

            }
        }

        return hasMatch;

    }
}
