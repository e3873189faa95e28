/*
 * Handles a survey question that needs both a date and a time, using the date and time pickers
 * from BaseDateTimeSurveyFragment. The answer joins the two visible texts, and the default is
 * parsed once and split into both fields. Either placeholder means that part is still unanswered.
 */
package com.aldaria.android.fragment.survey.question;

import android.widget.LinearLayout;

import com.aldaria.android.fragment.survey.base.BaseDateTimeSurveyFragment;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.solberen.webclient.exception.MonetException;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class DateTimeSurveyFragment extends BaseDateTimeSurveyFragment {

    @Override
    protected void fillBodyQuestion(LinearLayout linearLayout) {
        addDatePicker(linearLayout);
        addTimePicker(linearLayout);
    }

    @Override
    protected boolean hasAnswer() {
        return timeText != null && dateText != null && !this.timeText.getText().toString().trim().equals("--:--") && !dateText.getText().toString().trim().equals("--/--/----");
    }

    @Override
    protected SurveyAnswer[] getAnswer() {
        SurveyAnswer[] answers;
        try {
            // The stored value is the trimmed date text, then " - ", then the trimmed time text.
            // It keeps the screen's display format rather than the default's input format.
            final String value = dateText.getText().toString().trim() + " - " + timeText.getText().toString().trim();
            answers = new SurveyAnswer[]{applyParentInfo(new SurveyAnswer(value))};
        } catch (MonetException e) {
            logger.e("GM_SURVEY", "Error answering question", e);
            answers = null;
        }
        return answers;
    }

    @Override
    protected void setDefaultAnswerOnScreen() {
        String date = "--/--/----";
        String time = "--:--";
        String defaultAnswerDate = getSurveyQuestion().getDefaultAnswer();
        try {
            // Joda's DateTime parses the default as an ISO-8601 string and throws
            // IllegalArgumentException on bad input. In that case both fields keep their
            // placeholders.
            DateTime parsedDate = new DateTime(defaultAnswerDate);
            Date d = parsedDate.toDate();
            Calendar value = Calendar.getInstance();
            value.setTime(d);
            // The value goes through Date into a Calendar, so fields are read in the device's
            // default time zone. Calendar.MONTH counts from 0, so 1 is added.
            date = formatVisibleDate(value.get(Calendar.DAY_OF_MONTH), value.get(Calendar.MONTH) + 1, value.get(Calendar.YEAR));
            time = formatVisibleTime(value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE));
        } catch (IllegalArgumentException e) {
            logger.e("GM_SURVEY", "Error converting default answer in date or time: " + defaultAnswerDate, e);
        }
        dateText.setText(date);
        timeText.setText(time);
    }
}
