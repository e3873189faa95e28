/*
 * Multi-select survey question: each domain value of the question becomes a CheckBox, with a
 * search field above that narrows the list. Typing schedules a delayed rebuild, which removes
 * every current CheckBox and recreates one for each domain value containing the search text. A
 * message is shown when nothing matches. The answer is one SurveyAnswer per checked box, each
 * carrying the Sku of the domain entry with the same value. The defaults are applied by checking
 * the boxes whose text matches them.
 */
package com.aldaria.android.fragment.survey.question;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaria.android.fragment.survey.base.BaseListSurveyFragment;
import com.aldaria.driver.core.domain.Sku;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.aldaria.driver.core.domain.SurveyQuestion;
import com.aldaria.driver.core.domain.SurveyQuestionDomain;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.List;

public class PickListMultiSelectSurveyFragment extends BaseListSurveyFragment {

    private LinearLayout linearLayout;
    private final List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * A single Runnable instance is kept so removeCallbacks can cancel the exact task that
     * postDelayed queued earlier.
     */
    private Runnable mFilterTask = this::filterSurveyOptions;

    @Override
    protected void fillBodyQuestion(LinearLayout linearLayout) {
        // The list of domain values is rebuilt on each call. It keeps the domain order and is the
        // source filterSurveyOptions rebuilds from.
        questions = new ArrayList<>();
        textOptionsNotFound = new TextView(getActivity());
        this.linearLayout = linearLayout;
        setSearchEditText();
        setTextOptionsNotFound();
        // The search field and the not-found message are added before the checkboxes so they stay
        // above them. Rebuilt checkboxes are appended after both.
        linearLayout.addView(searchOptions);
        linearLayout.addView(textOptionsNotFound);
        for (SurveyQuestionDomain surveyQuestionDomain : getSurveyQuestion().getSurveyQuestionDomain()) {
            questions.add(surveyQuestionDomain.getValue());
            addCheckBox(surveyQuestionDomain.getValue(), linearLayout);
        }
    }

    private void addCheckBox(String description, LinearLayout linearLayout) {
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setLayoutParams(WRAP_CONTENT_LAYOUT_PARAMS);
        checkBox.setTextSize(20);
        checkBox.setText(description);
        linearLayout.addView(checkBox);
        checkBoxes.add(checkBox);
    }

    private void setSearchEditText() {
        LinearLayout.LayoutParams params = MATCH_PARENT_LAYOUT_PARAMS;
        params.setMargins(10, 0, 10, 0);
        searchOptions = new EditText(getActivity());
        searchOptions.setLayoutParams(params);
        searchOptions.setHint(i18N.get("survey.search.list"));
        searchOptions.setBackgroundResource(2130837626);
        searchOptions.setSingleLine();
        searchOptions.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filter one second after the last keystroke
                handler.removeCallbacks(mFilterTask);
                // This is a debounce. For example, typing "ab" quickly queues a filter after "a"
                // that is cancelled by "b", so filtering runs once, 1000 ms after the last change.
                handler.postDelayed(mFilterTask, 1000L);
            }
        });
    }

    final void filterSurveyOptions() {
        int cont = 0;
        // Views are first collected into a separate list and removed from checkBoxes afterwards.
        // Removing while iterating that same list would throw ConcurrentModificationException.
        List<CheckBox> checkBoxesToDelete = new ArrayList<>();
        for (CheckBox checkBox : checkBoxes) {
            linearLayout.removeView(checkBox);
            checkBoxesToDelete.add(checkBox);
        }
        if (!checkBoxesToDelete.isEmpty())
            checkBoxes.removeAll(checkBoxesToDelete);

        for (String question : questions) {
            // The match is a case-insensitive substring test against each domain value in order.
            // An empty search text matches every value, which brings back the full list.
            if (question.toLowerCase().contains(searchOptions.getText().toString().toLowerCase())) {
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setLayoutParams(WRAP_CONTENT_LAYOUT_PARAMS);
                checkBox.setTextSize(20);
                checkBox.setText(question);
                linearLayout.addView(checkBox);
                checkBoxes.add(checkBox);
                cont++;
            }
        }
        // cont counts the rebuilt checkboxes, so the message shows only when no value matched.
        textOptionsNotFound.setVisibility(cont == 0 ? View.VISIBLE : View.GONE);
    }

    private void setTextOptionsNotFound() {
        LinearLayout.LayoutParams params = MATCH_PARENT_LAYOUT_PARAMS;
        params.setMargins(10, 10, 10, 20);
        textOptionsNotFound.setLayoutParams(params);
        textOptionsNotFound.setGravity(Gravity.CENTER_HORIZONTAL);
        textOptionsNotFound.setText(i18N.get("survey.search.list.not.result"));
        textOptionsNotFound.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textOptionsNotFound.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textOptionsNotFound.setVisibility(View.GONE);
    }

    @Override
    protected boolean hasAnswer() {
        // Returns on the first checked box, so one checked option is enough. The null check lets
        // an empty or partly built list simply give false.
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox != null && checkBox.isChecked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected SurveyAnswer[] getAnswer() {
        final List<SurveyAnswer> answers = new ArrayList<>();
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                try {
                    SurveyAnswer surveyAnswer = new SurveyAnswer(checkBox.getText().toString());
                    applyParentInfo(surveyAnswer);
                    // The Sku is looked up by the box's exact text. A box whose text matches no
                    // domain value gets a null Sku.
                    surveyAnswer.setSku(extractSkuFromQuestionDomain(checkBox.getText().toString(), getSurveyQuestion()));
                    answers.add(surveyAnswer);
                } catch (MonetException e) {
                    logger.e("GM_SURVEY", "Error answering question", e);
                }
            }
        }
        return answers.toArray(new SurveyAnswer[answers.size()]);
    }

    @Override
    protected void setDefaultAnswerOnScreen() {
        String[] defaultAnswers = getSurveyQuestion().getDefaultAnswer().split(";");
        for (String defaultAnswer : defaultAnswers) {
            boolean hasValidDefaultAnswer = false;
            for (CheckBox checkBox : checkBoxes) {
                // Default entries come from a ";"-separated string. Checkbox text is trimmed and
                // compared case-insensitively, but the entry itself is not trimmed, so "a; b"
                // looks for " b". Each entry checks only the first matching box, and entries with
                // no match are logged.
                if (checkBox.getText().toString().trim().equalsIgnoreCase(defaultAnswer)) {
                    checkBox.setChecked(true);
                    hasValidDefaultAnswer = true;
                    break;
                }
            }
            if (!hasValidDefaultAnswer) {
                logger.e("GM_SURVEY", "\"" + defaultAnswer + "\" is not a valid answer for \"" + getSurveyQuestion().getQuestion() + "\"");
            }
        }
    }

    /**
     * Returns the Sku of the first domain entry whose value equals the answer exactly, or null
     * when no value matches.
     */
    public Sku extractSkuFromQuestionDomain(String answer, SurveyQuestion surveyQuestion) {
        for (SurveyQuestionDomain domain : surveyQuestion.getSurveyQuestionDomain()) {
            if (answer.equals(domain.getValue())) {
                return domain.getSku();
            }
        }
        return null;
    }
}
