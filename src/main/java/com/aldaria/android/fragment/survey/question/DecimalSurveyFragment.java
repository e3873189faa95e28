/*
 * Decimal-number survey question built on the shared EditText. An input filter limits typed or
 * pasted text to digits, dots and commas. The default is normalised through NumberUtil so either
 * separator is accepted and a comma is shown.
 */
package com.aldaria.android.fragment.survey.question;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.aldaria.android.fragment.survey.base.BaseTextSurveyFragment;
import com.aldaria.android.util.NumberUtil;

public class DecimalSurveyFragment extends BaseTextSurveyFragment {

    @Inject
    NumberUtil numberUtil;

    @Override
    protected void fillBodyQuestion(LinearLayout linearLayout) {
        editText = new EditText(getActivity());
        editText.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        setDefaultPadding(editText);
        editText.setInputType(12291);
        editText.setBackgroundResource(2130837667);
        // Only digits, dots and commas are accepted
        editText.setFilters(new InputFilter[]{(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) -> {

            if (!source.equals("")) {
                String value = source.toString();
                // The whole inserted text must consist only of digits, dots and commas. For
                // example, "1,5" is kept as plain characters without spans, while "1a" becomes ""
                // and is dropped. An empty source, as on deletion, passes through unchanged.
                if (value.matches("[0-9]*(\\.|,|[0-9])*")) {
                    char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    source = new String(v);
                } else {
                    source = "";
                }
            }
            return source;
        }});
        linearLayout.addView(editText);
    }

    @Override
    protected void setDefaultAnswerOnScreen() {
        final String defaultAnswer = getSurveyQuestion().getDefaultAnswer();
        Double value = null;
        try {
            // The comma is turned into a dot so Double.valueOf accepts it. For example, "2,50"
            // parses to 2.5 and is shown as "2,5". Text that still fails to parse is logged and
            // the field is left empty.
            value = Double.valueOf(numberUtil.replaceCommaToDot(defaultAnswer));
        } catch (NumberFormatException e) {
            logger.e("GM_SURVEY", "Error converting default answer in double: " + defaultAnswer, e);
        }
        editText.setText(value == null ? "" : numberUtil.replaceDotToComma(String.valueOf(value)));
    }
}
