/*
 * Shows the rows of an entity survey question as a table of text cells, one column per field named
 * in the question's JSON projection. The projection is parsed once in the constructor and drops
 * filter names containing "id" or "*". setContent then fixes the column count and per-column
 * widths, so it must run before newView builds rows, because each row gets one cell per column.
 * bindView fills those cells by matching each row's map keys to the projection names
 * case-insensitively.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldaria.android.R;
import com.aldaria.android.adapter.base.BindableAdapter;
import com.aldaria.android.component.CheckableLinearLayout;
import com.aldaria.driver.core.domain.MonetProjection;
import com.aldaria.driver.core.domain.SurveyQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityAdapter extends BindableAdapter<HashMap<String, String>> {

    /**
     * Column count, copied from projectionFilters in setContent; newView builds this many cells
     * per row.
     */
    private int keysCount;
    private List<String> projectionFilters;
    /**
     * Pixel width per column, indexed like projectionFilters.
     */
    private int[] columnSizes;
    private SurveyQuestion surveyQuestion;

    public EntityAdapter(Context context, SurveyQuestion surveyQuestion) {
        super(context);
        this.surveyQuestion = surveyQuestion;
        this.projectionFilters = getDesiredProjectionFilters();
    }

    @Override
    public void setContent(List<HashMap<String, String>> content) {
        super.setContent(content);
        this.keysCount = projectionFilters.size();
        columnSizes = getColumnSizes();
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View view = inflater.inflate(R.layout.entity_question_table, null);
        CheckableLinearLayout linearLayout = (CheckableLinearLayout) view.findViewById(R.id.entity_table);

        // Cells are appended after whatever the inflated table layout already holds.
        for (int i = 0; i < keysCount; i++) {
            LinearLayout cell = (LinearLayout) inflater.inflate(R.layout.entity_row, null, false);
            cell.setBackgroundResource(android.R.color.white);
            linearLayout.addView(cell);
        }

        return linearLayout;
    }

    @Override
    public void bindView(HashMap<String, String> item, int position, View view) {
        List<String> valuesList = mapToList(item);
        ViewGroup rootItemView = (ViewGroup) view;

        // Cells are read from child i + 1, so the row's first child is skipped and column i lands
        // in the cell after it.
        for (int i = 0; i < valuesList.size(); i++) {
            ViewGroup viewItem = (ViewGroup) rootItemView.getChildAt(i + 1);
            TextView child = (TextView) viewItem.getChildAt(0);
            child.setText(valuesList.get(i) == null ? "" : valuesList.get(i).trim());
            child.setWidth(columnSizes[i]);
        }
    }

    /**
     * Returns one value per projection filter in filter order, with null where the row has no
     * matching key; keys are lowercased first, so "Name" and "name" both match a filter "NAME".
     */
    private List<String> mapToList(HashMap<String, String> content) {
        HashMap<String, String> filteredContent = new HashMap<>();

        for (Map.Entry<String, String> entry : content.entrySet()) {
            validateAndInsertField(entry.getKey(), entry.getValue(), filteredContent);
        }

        List<String> values = new ArrayList<>();
        for (String filter : projectionFilters) {
            values.add(filteredContent.get(filter.toLowerCase()));
        }

        return values;
    }

    private void validateAndInsertField(String key, String value, HashMap<String, String> collection) {
        String finalKey = key.toLowerCase();

        if (validateFieldAgainstProjection(finalKey)) {
            collection.put(finalKey, value);
        }
    }

    /**
     * Case-insensitive exact match against the kept projection filters.
     */
    public boolean validateFieldAgainstProjection(String field) {
        boolean validate = false;

        for (String projectionFilter : projectionFilters) {
            if (projectionFilter.equalsIgnoreCase(field)) {
                validate = true;
                break;
            }
        }

        return validate;
    }

    private List<String> getDesiredProjectionFilters() {
        List<String> filters = getProjectionFilters();
        List<String> projectionFilters = new ArrayList<>();

        for (String filter : filters) {
            // Any filter whose text contains "id" anywhere, or "*", is dropped from the columns.
            if (!filter.contains("id") && !filter.contains("*")) {
                projectionFilters.add(filter);
            }
        }

        return projectionFilters;
    }

    private List<String> getProjectionFilters() {
        Gson gson = new Gson();
        MonetProjection monetProjection = gson.fromJson(surveyQuestion.getEntityProjection(), MonetProjection.class);

        return monetProjection.getFilters();
    }

    /**
     * Each column is sized to its longest trimmed value times 12 sp in pixels: where 12 sp
     * converts to 24 px, a 4-character value gives 96 px. Columns with no values stay 0.
     */
    private int[] getColumnSizes() {
        int[] sizes = new int[keysCount];

        for (int i = 0; i < getContent().size(); i++) {
            HashMap<String, String> map = getContent().get(i);
            List<String> values = mapToList(map);

            for (int j = 0; j < keysCount; j++) {
                boolean hasValue = j < values.size() && values.get(j) != null;

                if (hasValue) {
                    int valueSize = values.get(j).trim().length() * spToPx(12);

                    if (sizes[j] < valueSize) {
                        sizes[j] = valueSize;
                    }
                }
            }
        }

        return sizes;
    }

    /**
     * Converts using the display's metrics, so the result scales with the user's font size
     * setting.
     */
    public int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
    }
}
