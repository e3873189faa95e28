/*
 * Callback for survey question screens: an answered question reports its answers, next question
 * and domain object; a skip carries no data.
 */
package com.aldaria.android.survey.listener;

import com.aldaria.driver.core.domain.SurveyAnswer;
import com.aldaria.driver.core.domain.SurveyQuestion;
import com.aldaria.driver.core.domain.SurveyQuestionDomain;

public interface SurveyQuestionListener {

    public void onQuestionAnswered(SurveyAnswer[] answers, SurveyQuestion nextQuestionRefId , SurveyQuestionDomain surveyQuestionDomain);

    public void onQuestionSkipped();
}
