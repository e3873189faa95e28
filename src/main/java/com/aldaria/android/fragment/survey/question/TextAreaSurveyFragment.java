/*
 * Builds a free-text field limited to 255 characters and stores it in the inherited editText
 * field.
 */
package com.aldaria.android.fragment.survey.question;

import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldaria.android.fragment.survey.base.BaseTextSurveyFragment;

public class TextAreaSurveyFragment extends BaseTextSurveyFragment {
    @Override
    protected void fillBodyQuestion(LinearLayout body) {
        editText = new EditText(getActivity());
        editText.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        editText.setBackgroundResource(2130837667);
        setDefaultPadding(editText);
        // LengthFilter rejects any input past 255 characters, including pasted text.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(255) });
        body.addView(editText);
    }
}
