/*
 * Shows a single-choice list of survey options with a search box that narrows the list.
 * fillBodyQuestion makes one radio button per domain value and keeps each value in questions,
 * which stays the full source list. Each edit of the search text schedules filterSurveyOptions
 * after a one-second pause; it rebuilds the group from questions and shows the not-found label
 * when nothing matches. The checked button's text becomes the single answer, and a default answer
 * is checked by matching it against the button texts. Filtering clears the check, so a choice made
 * before a new search is dropped.
 */
package com.aldaria.android.fragment.survey.question;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldaria.android.fragment.survey.base.BaseListSurveyFragment;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.aldaria.driver.core.domain.SurveyQuestionDomain;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.List;

public class PickListSurveyFragment extends BaseListSurveyFragment {
    private RadioGroup radioGroup;
    /**
     * Kept in a field so the same Runnable instance is both posted and removed; a fresh lambda on
     * each edit would not match in removeCallbacks, and earlier filter runs would still fire.
     */
    private Runnable mFilterTask = () -> filterSurveyOptions();

    @Override
    protected void fillBodyQuestion(LinearLayout body) {
        // The group must exist before the loop, because addRadioButton adds each button straight
        // into it.
        radioGroup = new RadioGroup(getActivity());
        questions = new ArrayList<>();
        // Created here, before setTextOptionsNotFound styles it and filterSurveyOptions toggles
        // its visibility.
        textOptionsNotFound = new TextView(getActivity());

        for (SurveyQuestionDomain surveyQuestionDomain : getSurveyQuestion()
                .getSurveyQuestionDomain()) {
            questions.add(surveyQuestionDomain.getValue());
            addRadioButton(surveyQuestionDomain.getValue());
        }
        // The order of addView calls puts the search field on top, then the not-found label, then
        // the options.
        setSearchEditText();
        setTextOptionsNotFound();
        body.addView(searchOptions);
        body.addView(textOptionsNotFound);
        body.addView(radioGroup);
    }

    private void setSearchEditText() {
        // params is the MATCH_PARENT_LAYOUT_PARAMS object itself, not a new one, so setMargins
        // changes that shared instance.
        LinearLayout.LayoutParams params = MATCH_PARENT_LAYOUT_PARAMS;
        params.setMargins(10, 0, 10, 0);
        searchOptions = new EditText(getActivity());
        searchOptions.setLayoutParams(params);
        searchOptions.setHint(i18N.get("survey.search.list"));
        searchOptions.setBackgroundResource(2130837626);
        searchOptions.setSingleLine();
        searchOptions.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filter only once typing has paused for a second
                handler.removeCallbacks(mFilterTask);
                handler.postDelayed(mFilterTask, 1000);
            }
        });
    }

    /**
     * Rebuilds the group from scratch with a case-insensitive substring match. For example, with
     * options Yes, No and Not sure, the search "no" keeps No and Not sure (hasAnswers is 2) and
     * hides the label, while "x" keeps nothing and shows it. An empty search matches every option,
     * since any string contains "". The check is cleared first, so hasAnswer returns false until
     * the user picks again.
     */
    final void filterSurveyOptions() {
        int hasAnswers = 0;
        radioGroup.clearCheck();
        radioGroup.removeAllViews();
        for (String question : questions) {
            if (question.toLowerCase()
                    .contains(searchOptions.getText().toString().toLowerCase())) {
                RadioButton radioButton = new RadioButton(getActivity());
                radioButton.setLayoutParams(WRAP_CONTENT_LAYOUT_PARAMS);
                radioButton.setTextSize(20.0F);
                radioButton.setText(question);
                radioGroup.addView(radioButton);
                hasAnswers++;
            }
        }
        // hasAnswers is only a match count; zero is the one case that shows the not-found message.
        textOptionsNotFound.setVisibility(hasAnswers == 0 ? View.VISIBLE : View.GONE);
    }

    private void setTextOptionsNotFound() {
        LinearLayout.LayoutParams params = MATCH_PARENT_LAYOUT_PARAMS;
        params.setMargins(10, 10, 10, 20);
        textOptionsNotFound.setLayoutParams(params);
        textOptionsNotFound.setGravity(Gravity.CENTER_HORIZONTAL);
        textOptionsNotFound.setText(i18N.get("survey.search.list.not.result"));
        textOptionsNotFound.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
        textOptionsNotFound.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textOptionsNotFound.setVisibility(View.GONE);
    }

    private void addRadioButton(String text) {
        RadioButton radioButton = new RadioButton(getActivity());
        radioButton.setLayoutParams(WRAP_CONTENT_LAYOUT_PARAMS);
        radioButton.setTextSize(20.0F);
        radioButton.setText(text);
        radioGroup.addView(radioButton);
    }

    @Override
    protected boolean hasAnswer() {
        // RadioGroup reports -1 when no button is checked, and the null check covers calls made
        // before fillBodyQuestion has run.
        return radioGroup != null && radioGroup.getCheckedRadioButtonId() != -1;
    }

    @Override
    protected SurveyAnswer[] getAnswer() {
        // The answer is the text of the checked button, so it is always one of the values from
        // questions.
        int radioButtonID = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioButtonID);
        SurveyAnswer[] surveyAnswer = null;
        try {
            surveyAnswer = new SurveyAnswer[] { applyParentInfo(new SurveyAnswer(radioButton.getText()
                    .toString())) };
        }
        catch (MonetException e) {
            // On a MonetException from applyParentInfo the error is only logged and null is
            // returned, not an empty array.
            logger.e("GM_SURVEY", "Error answering question", e);
        }

        return surveyAnswer;
    }

    @Override
    protected void setDefaultAnswerOnScreen() {
        // Trimmed button text is compared with the default while ignoring case, so a button " Yes
        // " matches the default "yes"; the default itself is not trimmed. The first match is
        // checked and the loop stops, and if nothing matches, an error naming both the default and
        // the question is logged.
        List<RadioButton> radioButtons = getRadioButtons();
        String defaultAnswer = getSurveyQuestion().getDefaultAnswer();
        boolean foundDefaultAnswer = false;

        for (RadioButton radioButton : radioButtons) {
            if (radioButton.getText()
                    .toString()
                    .trim()
                    .equalsIgnoreCase(defaultAnswer)) {
                radioButton.setChecked(true);
                foundDefaultAnswer = true;
                break;
            }
        }

        if (!foundDefaultAnswer) {
            String errorMsg = "\"" + defaultAnswer + "\" is not a valid answer for " +
                    "\"" + getSurveyQuestion().getQuestion() + "\"";
            logger.e("GM_SURVEY", errorMsg);
        }
    }

    /**
     * Returns only the RadioButton children, in the order they are shown, skipping any other view
     * type in the group.
     */
    private List<RadioButton> getRadioButtons() {
        int count = radioGroup.getChildCount();
        List<RadioButton> radioButtons = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            View childAt = radioGroup.getChildAt(i);

            if (childAt instanceof RadioButton) {
                radioButtons.add((RadioButton) childAt);
            }
        }

        return radioButtons;
    }
}
