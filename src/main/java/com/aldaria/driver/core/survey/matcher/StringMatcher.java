/*
 * Compares a String value by exact, case-sensitive equality for eq, ne, in and notIn; the ordering
 * operators always return false.
 */
package com.aldaria.driver.core.survey.matcher;

import com.aldaria.driver.core.domain.SurveyFilter;

public class StringMatcher extends AbstractMatcher<String> {

    @Override
    public boolean isEquals(SurveyFilter surveyFilter) {
        if (getValue() == null) {
            return false;
        }

        // Uses the operand's equals, so "abc" does not match "ABC" and no trimming is applied.
        return surveyFilter.getEq().equals(getValue());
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
        boolean hasMatch = false;

        // Scans the operands in order and stops at the first exact match; a null value never
        // matches.
        if (getValue() != null) {
            for (String value:surveyFilter.getIn()) {

                if (value.equals(getValue())) {
                    hasMatch = true;
                    break;
                }

            }
        }

        return hasMatch;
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
        return getValue() != null && !surveyFilter.getNe().equals(getValue());
    }

    @Override
    boolean isNotIn(SurveyFilter surveyFilter) {
        boolean hasMatch = false;

        // Only a non-null value can pass notIn, and it passes unless some operand equals it, so an
        // empty list passes any non-null value.
        if (getValue() != null) {
            hasMatch = true;
            for (String value:surveyFilter.getNotIn()) {

                if (value.equals(getValue())) {
                    hasMatch = false;
                    break;
                }

            }
        }

        return hasMatch;
    }
}
