/*
 * Creates the survey question fragment that matches a question's type and wires it to the question
 * and to the listener given at construction. getQuestionFragment picks a BaseSurveyFragment
 * subclass by switching on the type, then setQuestionToFragment hands that fragment the question
 * and the shared listener before it is returned. A type with no matching case ends in a
 * MonetException whose text comes from the injected I18N lookup.
 */
package com.aldaria.android.survey;

import com.google.inject.Inject;
import com.aldaria.android.fragment.survey.base.BaseSurveyFragment;
import com.aldaria.android.fragment.survey.question.CheckBoxSurveyFragment;
import com.aldaria.android.fragment.survey.question.DateSurveyFragment;
import com.aldaria.android.fragment.survey.question.DateTimeSurveyFragment;
import com.aldaria.android.fragment.survey.question.DecimalSurveyFragment;
import com.aldaria.android.fragment.survey.question.EntitySurveyFragment;
import com.aldaria.android.fragment.survey.question.IntSurveyFragment;
import com.aldaria.android.fragment.survey.question.PickListMultiSelectSurveyFragment;
import com.aldaria.android.fragment.survey.question.PickListSurveyFragment;
import com.aldaria.android.fragment.survey.question.RatingSurveyFragment;
import com.aldaria.android.fragment.survey.question.TextAreaLongSurveyFragment;
import com.aldaria.android.fragment.survey.question.TextAreaSurveyFragment;
import com.aldaria.android.fragment.survey.question.TimeSurveyFragment;
import com.aldaria.android.survey.listener.SurveyQuestionListener;
import com.aldaria.driver.core.domain.SurveyQuestion;
import com.aldaria.driver.core.i18n.I18N;
import com.solberen.webclient.exception.MonetException;

public class SurveyFragmentFactor {

    /**
     * Injected by Guice and read only on the unknown-type path, so a missing injection shows up
     * only when such a type arrives, as a NullPointerException instead of the MonetException.
     */
    @Inject
    I18N i18N;

    /**
     * Every fragment built by this factory receives this same listener instance.
     */
    private SurveyQuestionListener surveyQuestionListener;


    public SurveyFragmentFactor(SurveyQuestionListener surveyQuestionListener) {
        this.surveyQuestionListener = surveyQuestionListener;
    }


    public BaseSurveyFragment getQuestionFragment(SurveyQuestion question)
            throws MonetException {
        BaseSurveyFragment surveyFragment = null;
        // A null question type makes this enum switch throw a NullPointerException before any
        // fragment is created.
        switch (question.getType()) {
            case TEXT:
                surveyFragment = new TextAreaSurveyFragment();
                break;
            case TEXT_AREA:
                surveyFragment = new TextAreaLongSurveyFragment();
                break;
            case CHECKBOX:
                surveyFragment = new CheckBoxSurveyFragment();
                break;
            case DATE:
                surveyFragment = new DateSurveyFragment();
                break;
            case TIME:
                surveyFragment = new TimeSurveyFragment();
                break;
            case DATE_TIME:
                surveyFragment = new DateTimeSurveyFragment();
                break;
            case DECIMAL:
                surveyFragment = new DecimalSurveyFragment();
                break;
            case INT:
                surveyFragment = new IntSurveyFragment();
                break;
            case RATING:
                surveyFragment = new RatingSurveyFragment();
                break;
            case PICKLIST:
                surveyFragment = new PickListSurveyFragment();
                break;
            // SKU questions fall through to the multi-select pick list case, so both types get the
            // same fragment class.
            case SKU:
            case PICKLIST_MULTISELECT:
                surveyFragment = new PickListMultiSelectSurveyFragment();
                break;
            case ENTITY:
                surveyFragment = new EntitySurveyFragment();
                break;
            default:
                // The localized template is passed to String.format with the question type as the
                // only argument, so a placeholder in it receives the type's string form.
                String message = String.format(i18N.get("survey.question.type.not.found"), question.getType());
                throw new MonetException(message);
        }
        // Binding happens after the switch so that each branch only chooses the class; the
        // question and listener are attached in one place for every type.
        this.setQuestionToFragment(question, surveyFragment);
        return surveyFragment;
    }

    private void setQuestionToFragment(SurveyQuestion question, BaseSurveyFragment surveyFragment) {
        if (surveyFragment != null) {
            surveyFragment.setSurveyQuestion(question);
            surveyFragment.setSurveyQuestionListener(this.surveyQuestionListener);
        }
    }
}
