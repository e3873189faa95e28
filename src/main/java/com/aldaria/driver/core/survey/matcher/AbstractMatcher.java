/*
 * Holds one value and tests it against a SurveyFilter. It picks a single operator from the filter
 * and hands the test to the subclass comparison for that operator. Callers set the value with
 * setValue before calling hasMatch.
 */
package com.aldaria.driver.core.survey.matcher;

import com.aldaria.driver.core.domain.SurveyFilter;

public abstract class AbstractMatcher<T> {

    private T value;

    /**
     * Only the first operator that is set is tested, checked in the order eq, gt, gte, in, lt,
     * lte, ne, notIn. For example, a filter with gt "5" and lt "10" checks only gt. A filter with
     * no operator set never matches.
     */
    public boolean hasMatch(SurveyFilter surveyFilter) {
        boolean hasMatch;

        if (surveyFilter.getEq() != null) {
            hasMatch = isEquals(surveyFilter);
        } else if (surveyFilter.getGt() != null) {
            hasMatch = isGreater(surveyFilter);
        } else if (surveyFilter.getGte() != null) {
            hasMatch = isGreaterOrEquals(surveyFilter);
        } else if (!surveyFilter.getIn().isEmpty()) {
            hasMatch = isIn(surveyFilter);
        } else if (surveyFilter.getLt() != null) {
            hasMatch = isLower(surveyFilter);
        } else if (surveyFilter.getLte() != null) {
            hasMatch = isLowerOrEquals(surveyFilter);
        } else if (surveyFilter.getNe() != null) {
            hasMatch = isNotEquals(surveyFilter);
        } else if (surveyFilter.getNotIn() != null) {
            hasMatch = isNotIn(surveyFilter);
        } else {
            hasMatch = false;
        }

        return hasMatch;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    abstract boolean isEquals(SurveyFilter surveyFilter);

    abstract boolean isGreater(SurveyFilter surveyFilter);

    abstract boolean isGreaterOrEquals(SurveyFilter surveyFilter);

    abstract boolean isIn(SurveyFilter surveyFilter);

    abstract boolean isLower(SurveyFilter surveyFilter);

    abstract boolean isLowerOrEquals(SurveyFilter surveyFilter);

    abstract boolean isNotEquals(SurveyFilter surveyFilter);

    abstract boolean isNotIn(SurveyFilter surveyFilter);
}
