/*
 * Shows a yes/no survey question as two radio buttons in one RadioGroup and turns the choice into
 * a single answer of "1" or "0". The buttons are created in fillBodyQuestion, so hasAnswer,
 * getAnswer and setDefaultAnswerOnScreen rely on that having run first. hasAnswer tolerates
 * missing buttons, but the other two do not.
 */
package com.aldaria.android.fragment.survey.question;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.aldaria.android.fragment.survey.base.BaseSurveyFragment;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.solberen.webclient.exception.MonetException;

public class CheckBoxSurveyFragment extends BaseSurveyFragment {
    private RadioButton yesRadioButton;
    private RadioButton noRadioButton;

    @Override
    protected void fillBodyQuestion(LinearLayout linearLayout) {
        // Putting both buttons in one RadioGroup makes them mutually exclusive, so checking one
        // unchecks the other.
        final RadioGroup radioGroup = new RadioGroup(getActivity());

        yesRadioButton = new RadioButton(getActivity());
        yesRadioButton.setLayoutParams(WRAP_CONTENT_LAYOUT_PARAMS);
        yesRadioButton.setTextSize(20);
        yesRadioButton.setText(i18N.get("general.yes"));

        noRadioButton = new RadioButton(getActivity());
        noRadioButton.setLayoutParams(WRAP_CONTENT_LAYOUT_PARAMS);
        noRadioButton.setTextSize(20);
        noRadioButton.setText(i18N.get("general.no"));

        radioGroup.addView(yesRadioButton);
        radioGroup.addView(noRadioButton);

        linearLayout.addView(radioGroup);
    }

    @Override
    protected boolean hasAnswer() {
        return yesRadioButton != null && noRadioButton != null && (yesRadioButton.isChecked() || noRadioButton.isChecked());
    }

    @Override
    protected SurveyAnswer[] getAnswer() {
        SurveyAnswer[] answers;
        try {
            // Any state other than yes checked gives "0". For example, if neither button is
            // checked, the answer is "0", so callers are expected to check hasAnswer first.
            answers = new SurveyAnswer[]{applyParentInfo(new SurveyAnswer(yesRadioButton.isChecked() ? "1" : "0"))};
        } catch (MonetException e) {
            logger.e("GM_SURVEY", "Error answering question", e);
            // On failure an empty array is returned, not null as in the text-based questions.
            answers = new SurveyAnswer[0];
        }
        return answers;
    }

    @Override
    protected void setDefaultAnswerOnScreen() {
        final String defaultAnswer = getSurveyQuestion().getDefaultAnswer();
        // Matching is exact and case-sensitive, so "True" or "1" falls to the default branch. That
        // branch only logs the value and leaves both buttons unchecked.
        switch (defaultAnswer) {
            case "true":
                yesRadioButton.setChecked(true);
                break;
            case "false":
                noRadioButton.setChecked(true);
                break;
            default:
                logger.e("GM_SURVEY", "Invalid value for default answer in checkbox question: " + defaultAnswer);
        }
    }
}
