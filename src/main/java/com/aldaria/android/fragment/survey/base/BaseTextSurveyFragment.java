/*
 * Shared answer handling for survey questions answered through one EditText that the subclass
 * creates in its body-building step. The answer, the empty check and the default value all read or
 * write that field.
 */
package com.aldaria.android.fragment.survey.base;

import android.widget.EditText;

import com.aldaria.driver.core.domain.SurveyAnswer;
import com.solberen.webclient.exception.MonetException;

public abstract class BaseTextSurveyFragment extends BaseSurveyFragment {

    protected EditText editText;

    @Override
    protected boolean hasAnswer() {
        return editText != null && !editText.getText().toString().isEmpty();
    }

    @Override
    protected SurveyAnswer[] getAnswer() {
        SurveyAnswer[] answers;
        try {
            // If applyParentInfo throws MonetException, the error is logged and null is returned
            // rather than an array.
            answers = new SurveyAnswer[]{applyParentInfo(new SurveyAnswer(editText.getText().toString()))};
        } catch (MonetException e) {
            logger.e("GM_SURVEY", "Error answering question", e);
            answers = null;
        }
        return answers;
    }

    @Override
    protected void setDefaultAnswerOnScreen() {
        editText.setText(getSurveyQuestion().getDefaultAnswer());
    }
}
