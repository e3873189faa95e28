/*
 * Whole-number survey question: it builds the shared EditText with a numeric keyboard and shows
 * the default when it parses as an int.
 */
package com.aldaria.android.fragment.survey.question;

import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldaria.android.fragment.survey.base.BaseTextSurveyFragment;

public class IntSurveyFragment extends BaseTextSurveyFragment {

    @Override
    protected void fillBodyQuestion(LinearLayout linearLayout) {
        editText = new EditText(getActivity());
        editText.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        setDefaultPadding(editText);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setBackgroundResource(2130837667);
        linearLayout.addView(editText);
    }

    @Override
    protected void setDefaultAnswerOnScreen() {
        final String defaultAnswer = getSurveyQuestion().getDefaultAnswer();
        Integer value = null;
        try {
            // Parsing first means the field only ever shows a normalised integer. For example,
            // "007" is shown as "7", while non-numeric or out-of-range text is logged and the
            // field is left blank.
            value = Integer.valueOf(defaultAnswer);
        } catch (NumberFormatException e) {
            logger.e("GM_SURVEY", "Error converting default answer in integer: " + defaultAnswer, e);
        }
        editText.setText(value == null ? "" : String.valueOf(value));
    }
}
