/*
 * Handles a date-only survey question using the shared date picker from
 * BaseDateTimeSurveyFragment. The visible date text is both the answer source and the place the
 * default is shown. The placeholder "--/--/----" stands for no date chosen.
 */
package com.aldaria.android.fragment.survey.question;

import android.widget.LinearLayout;

import com.aldaria.android.fragment.survey.base.BaseDateTimeSurveyFragment;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.solberen.webclient.exception.MonetException;

public class DateSurveyFragment extends BaseDateTimeSurveyFragment {

    @Override
    protected void fillBodyQuestion(LinearLayout linearLayout) {
        addDatePicker(linearLayout);
    }

    @Override
    protected boolean hasAnswer() {
        return dateText != null && !dateText.getText().equals("--/--/----");
    }

    @Override
    protected SurveyAnswer[] getAnswer() {
        SurveyAnswer[] answers;
        try {
            answers = new SurveyAnswer[]{applyParentInfo(new SurveyAnswer(dateText.getText().toString().trim()))};
        } catch (MonetException e) {
            logger.e("GM_SURVEY", "Error answering question", e);
            answers = null;
        }
        return answers;
    }

    @Override
    protected void setDefaultAnswerOnScreen() {
        String date = "--/--/----";
        final String defaultAnswer = getSurveyQuestion().getDefaultAnswer();
        try {
            // The default is read as year-month-day. For example, "1-2-3" calls
            // formatVisibleDate(3, 2, 1), giving day 3, month 2, year 1. If there are fewer than
            // three parts or a part is not numeric, the exception is caught and the placeholder
            // stays.
            String[] dateParts = defaultAnswer.split("-");
            date = formatVisibleDate(Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[0]));
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            logger.e("GM_SURVEY", "Error converting default answer in date: " + defaultAnswer, e);
        }
        dateText.setText(date);
    }
}
