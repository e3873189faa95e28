/*
 * Asks for a rating of one to five whole stars and returns the star count as the answer text. No
 * stars counts as no answer, and a default must be a whole number from 1 to 5 or it is logged and
 * ignored.
 */
package com.aldaria.android.fragment.survey.question;

import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.aldaria.android.fragment.survey.base.BaseSurveyFragment;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.solberen.webclient.exception.MonetException;

public class RatingSurveyFragment extends BaseSurveyFragment {
    private RatingBar ratingBar;

    @Override
    protected void fillBodyQuestion(LinearLayout body) {
        ratingBar = new RatingBar(getActivity());
        // A step of 1 allows only whole stars, so the int cast in getAnswer drops no chosen value.
        ratingBar.setStepSize(1);
        ratingBar.setNumStars(5);
        ratingBar.setLayoutParams(WRAP_CONTENT_LAYOUT_PARAMS);
        body.addView(ratingBar);
    }

    @Override
    protected boolean hasAnswer() {
        // A rating of 0 means the user has not picked any star yet.
        return ratingBar != null && ratingBar.getRating() != 0;
    }

    @Override
    protected SurveyAnswer[] getAnswer() {
        SurveyAnswer[] surveyAnswers = null;

        try {
            // The rating goes through an int and then Float.toString, so 4 stars becomes the text
            // "4.0".
            surveyAnswers = new SurveyAnswer[] { applyParentInfo(new SurveyAnswer(Float.toString((int) ratingBar.getRating()))) };
        }
        catch (MonetException e) {
            logger.e("GM_SURVEY", "Error answering question", e);
        }

        return surveyAnswers;
    }

    @Override
    protected void setDefaultAnswerOnScreen() {
        // For example, "3" sets three stars, while "3.5" fails Integer.valueOf and is only logged.
        // "7" parses but is outside 1 to 5, so it is logged as invalid and the bar stays empty.
        String defaultAnswer = getSurveyQuestion().getDefaultAnswer();
        Integer answer = null;

        try {
            answer = Integer.valueOf(defaultAnswer);
        }
        catch (NumberFormatException exception) {
            logger.e("GM_SURVEY", "Error converting default answer in integer: " + defaultAnswer, exception);
        }

        if (answer != null) {
            if (answer >= 1 && answer <= 5) {
                ratingBar.setRating(answer);
            }
            else {
                logger.e("GM_SURVEY", "Invalid value for rating question: " + defaultAnswer);
            }
        }
    }
}
