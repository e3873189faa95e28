/*
 * Builds a multi-line free-text field at least five lines tall that holds up to 32768 characters,
 * placed in the inherited editText field.
 */
package com.aldaria.android.fragment.survey.question;

import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldaria.android.fragment.survey.base.BaseTextSurveyFragment;

public class TextAreaLongSurveyFragment extends BaseTextSurveyFragment {
    private static int DEFAULT_MIN_LINES = 5;

    @Override
    protected void fillBodyQuestion(LinearLayout body) {
        editText = new EditText(getActivity());
        editText.setMinLines(DEFAULT_MIN_LINES);
        editText.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        editText.setBackgroundResource(2130837667);
        setDefaultPadding(editText);
        // LengthFilter stops input at 32768 characters, whether it is typed or pasted.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32768) });
        body.addView(editText);
    }
}
