/*
 * Collects a time answer shown as text in timeText, where the placeholder "--:--" means no time
 * has been chosen. The picker comes from addTimePicker, and a default answer in hour:minute form
 * is turned into display text by formatVisibleTime.
 */
package com.aldaria.android.fragment.survey.question;

import android.widget.LinearLayout;

import com.aldaria.android.fragment.survey.base.BaseDateTimeSurveyFragment;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.solberen.webclient.exception.MonetException;

public class TimeSurveyFragment extends BaseDateTimeSurveyFragment {
    @Override
    protected void fillBodyQuestion(LinearLayout body) {
        addTimePicker(body);
    }

    @Override
    protected boolean hasAnswer() {
        // The placeholder text is the only marker of no answer, so it has to match the value used
        // by setDefaultAnswerOnScreen exactly.
        return timeText != null && !timeText.getText()
                .toString()
                .equals("--:--");
    }

    @Override
    protected SurveyAnswer[] getAnswer() {
        SurveyAnswer[] surveyAnswers = null;

        try {
            // The shown text, trimmed, is sent as the answer.
            surveyAnswers = new SurveyAnswer[] { applyParentInfo(new SurveyAnswer(timeText.getText()
                    .toString()
                    .trim())) };
        }
        catch (MonetException e) {
            logger.e("GM_SURVEY", "Error answering question", e);
        }

        return surveyAnswers;
    }

    @Override
    protected void setDefaultAnswerOnScreen() {
        // Starts as the placeholder, so a default that cannot be parsed leaves the field showing
        // no answer.
        String visibleTimeToSet = "--:--";
        String defaultAnswer = getSurveyQuestion().getDefaultAnswer();

        try {
            // "14:05" splits into hour 14 and minutes 5 for formatVisibleTime. "14" has no second
            // part and throws ArrayIndexOutOfBoundsException, while "ab:cd" throws
            // NumberFormatException, and both are caught. Any parts after the second one, as in
            // "14:05:30", are ignored.
            String[] splitted = defaultAnswer.split(":");
            int hour = Integer.parseInt(splitted[0]);
            int minutes = Integer.parseInt(splitted[1]);
            visibleTimeToSet = formatVisibleTime(hour, minutes);
        }
        catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
            logger.e("GM_SURVEY", "Error converting default answer in time: " + defaultAnswer, exception);
        }

        timeText.setText(visibleTimeToSet);
    }
}
