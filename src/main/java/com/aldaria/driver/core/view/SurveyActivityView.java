package com.aldaria.driver.core.view;

import com.aldaria.driver.core.domain.SurveyQuestion;
import com.solberen.webclient.exception.MonetException;

/**
 * Callbacks for the survey screen, which shows one question at a time with a progress indicator.
 */
public interface SurveyActivityView extends BaseView {


    /**
     * @param questions question to show
     * @throws MonetException when fail answering a question
     */
    void showQuestionFragment(SurveyQuestion questions) throws MonetException;


    /**
     * @param questions to set / update at the sub question fragment
     * @throws MonetException when fail answering a question
     */
    void showSubQuestionFragment(SurveyQuestion questions) throws MonetException;

    void showErrorDialog(MonetException e);

    /**
     * surveySize sets the upper bound; setActualProgress then reports the current question index
     * against it.
     */
    void setMaxProgress(final int surveySize);

    void setActualProgress(final int questionIndex);

    /**
     * Set the activity title
     */
    void setActivityTitle(String title);

    /**
     * Finish the actual activity
     */
    void finishSurvey(int surveyResult);

    /**
     * When the survey was cancelled
     */
    void onSurveyCancelled();

    /**
     * When has an error at the Survey
     *
     * @param throwable the error
     */
    void onSurveyError(MonetException throwable);



}
