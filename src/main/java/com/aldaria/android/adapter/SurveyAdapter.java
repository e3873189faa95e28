/*
 * Lists survey apply rules as single-option rows, labelled with the linked survey's description
 * and identified by the rule's id.
 */
package com.aldaria.android.adapter;

import android.content.Context;

import com.aldaria.android.adapter.base.DefaultSingleBaseAdapter;
import com.aldaria.android.adapter.row.SingleOptionRow;
import com.aldaria.driver.core.domain.SurveyApplyRule;

import java.util.List;

public class SurveyAdapter extends DefaultSingleBaseAdapter<SurveyApplyRule> {

    public SurveyAdapter(Context context, List<SurveyApplyRule> content) {
        super(context, content);
    }

    @Override
    public long getItemId(int position) {
        SurveyApplyRule rule = getItem(position);
        // Reads the id without a null check, so the item at the position must exist; the id is
        // narrowed to int.
        return rule.getId().intValue();
    }


    @Override
    protected void fillRow(SingleOptionRow row, SurveyApplyRule item) {
        // Shows the linked survey's description, not a description of the rule itself.
        row.getOption().setText(item.getSurvey().getDescription());
    }
}
