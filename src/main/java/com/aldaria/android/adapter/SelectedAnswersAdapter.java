/*
 * Shows each pair of selected survey answers, the main answer first and the sub-answer second, in
 * a two-text-view row. A missing answer or a missing value shows a "..." placeholder. deleteItem
 * removes a pair from the adapter's content and redraws.
 */
package com.aldaria.android.adapter;

import com.aldaria.android.R;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaria.android.adapter.base.BindableAdapter;
import com.aldaria.driver.core.domain.SurveyAnswer;

public class SelectedAnswersAdapter extends BindableAdapter<Pair<SurveyAnswer, SurveyAnswer>> {

    public SelectedAnswersAdapter(Context context) {
        super(context);
    }


    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.selected_answer, null);
    }


    @Override
    public void bindView(Pair<SurveyAnswer, SurveyAnswer> row, int position, View view) {

        String questionText;
        // True only when the first answer exists and has a value; a null first element or a null
        // value both lead to the placeholder.
        boolean hasValueAnswered = (row.first != null && row.first.getValueAnswered() != null);

        if (hasValueAnswered) {
            questionText = row.first.getValueAnswered();
        } else {
            questionText = "...";
        }
        TextView question = (TextView) view.findViewById(R.id.text_question);
        question.setText(questionText);

        // The same check for the second element, so the two fields fall back to the placeholder
        // independently.
        boolean hasValueAnswerInSubQuestion = (row.second != null && row.second.getValueAnswered() != null);

        String subQuestionText;

        if (hasValueAnswerInSubQuestion) {
            subQuestionText = row.second.getValueAnswered();
        } else {
            subQuestionText = "...";
        }
        TextView subQuestion = (TextView) view.findViewById(R.id.text_sub_question);
        subQuestion.setText(subQuestionText);

    }


    /**
     * Removes the pair from the list returned by getContent, which must be mutable. The position
     * must be in range, or remove throws before the list is notified.
     */
    public void deleteItem(int position) {
        this.getContent().remove(position);
        notifyDataSetChanged();
    }
}
