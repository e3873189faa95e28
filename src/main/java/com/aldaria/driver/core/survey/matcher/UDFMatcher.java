/*
 * Matches an AbstractUDF value against operands that are JSON encodings of a UDF, requiring both
 * key and value to be equal; ordering operators never match.
 */
package com.aldaria.driver.core.survey.matcher;

import com.aldaria.driver.core.domain.AbstractUDF;
import com.aldaria.driver.core.domain.SurveyFilter;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.serializer.SerializerUtil;

import java.util.ArrayList;

import roboguice.util.Ln;

public class UDFMatcher extends AbstractMatcher<AbstractUDF> {

    @Override
    public boolean isEquals(SurveyFilter surveyFilter) {
        boolean hasMatch = false;

        if (getValue() != null) {
            AbstractUDF udf = getUdf(surveyFilter.getEq());
            if (udf != null) {
                AbstractUDF myUdf = getValue();
                // Both key and value must be equal, so a UDF with the same key but a different
                // value does not match.
                if (myUdf.getKey().equals(udf.getKey()) && myUdf.getValue().equals(udf.getValue())) {
                    hasMatch = true;
                }
            }
        }

        return hasMatch;
    }

    /**
     * Null JSON, or a deserialization failure (which is logged), gives null, so that operand
     * simply fails to match.
     */
    private AbstractUDF getUdf(String json) {
        AbstractUDF udf;
        try {
            udf = json == null ? null : SerializerUtil.fromToObject(json, AbstractUDF.class);
        } catch (MonetException e) {
            Ln.e(e);
            udf = null;
        }

        return udf;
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

        if (getValue() != null) {

            for (String json : surveyFilter.getIn()) {
                AbstractUDF udf = getUdf(json);
                if (udf != null) {
                    AbstractUDF myUdf = getValue();
                    if (myUdf.getKey().equals(udf.getKey()) && myUdf.getValue().equals(udf.getValue())) {
                        hasMatch = true;
                        break;
                    }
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
        // Reuses isEquals by copying ne into eq for the call. AbstractMatcher routes to ne only
        // when eq is null, so resetting eq to null afterwards returns the filter to the state
        // hasMatch saw.
        surveyFilter.setEq(surveyFilter.getNe());

        boolean hasMatch = !isEquals(surveyFilter);

        surveyFilter.setEq(null);
        return hasMatch;
    }

    @Override
    boolean isNotIn(SurveyFilter surveyFilter) {
        // Reuses isIn in the same way. notIn is chosen only when in is empty, so putting back an
        // empty list restores the state hasMatch saw.
        surveyFilter.setIn(surveyFilter.getNotIn());

        boolean hasMatch = !isIn(surveyFilter);

        surveyFilter.setIn(new ArrayList<String>());

        return hasMatch;
    }
}
