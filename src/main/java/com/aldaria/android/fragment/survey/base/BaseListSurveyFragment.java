/*
 * Holds shared state for list-type survey questions: the option strings, a "no options found"
 * label, a search field, and a Handler bound to the main looper so posted work runs on the UI
 * thread.
 */
package com.aldaria.android.fragment.survey.base;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public abstract class BaseListSurveyFragment extends BaseSurveyFragment {

    protected List<String> questions;
    protected TextView textOptionsNotFound;
    protected EditText searchOptions;
    protected Handler handler = new Handler(Looper.getMainLooper());

}
