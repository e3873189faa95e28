/*
 * Runs a survey on screen. It reads three integer ids from the launching intent and hands them to
 * a presenter, which then drives this activity through the view callbacks: it sets the progress
 * bar and title and picks which question fragment to show. Each fragment the presenter asks for is
 * built by the factory, stored as the current fragment and swapped into the questions frame. Menu
 * actions, the back key and fragment listener callbacks go either to the presenter or to the
 * current fragment. A survey ends by cancel, error or finish. Each sets a result, closes the
 * activity, then asks the presenter to clear selected entities.
 */
package com.aldaria.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.fragment.survey.base.BaseSurveyFragment;
import com.aldaria.android.survey.SurveyFragmentFactor;
import com.aldaria.android.survey.listener.SurveyQuestionListener;
import com.aldaria.driver.core.constant.ResultCode;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.aldaria.driver.core.domain.SurveyQuestion;
import com.aldaria.driver.core.domain.SurveyQuestionDomain;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.presenter.SurveyActivityPresenter;
import com.aldaria.driver.core.view.SurveyActivityView;
import com.solberen.webclient.exception.MonetException;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_survey)
public class SurveyActivity extends BaseActivity implements SurveyQuestionListener, SurveyActivityView {

    @InjectView(R.id.survey_progress_bar)
    ProgressBar progressBar;

    private BaseSurveyFragment surveyFragment;
    private SurveyFragmentFactor surveyFragmentFactor;
    private SurveyActivityPresenter presenter;

    /**
     * The factory is built here with this activity, but its dependencies are only injected later
     * in onCreate.
     */
    public SurveyActivity() {
        super();
        this.surveyFragmentFactor = new SurveyFragmentFactor(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0 for each of the three ids.
        Integer surveyApplyRuleId = getIntent().getIntExtra(BundleHelper.SURVEY_APPLY_RULE_ID.getValue(), 0);
        Integer stopId = getIntent().getIntExtra(BundleHelper.SURVEY_STOP_ID.getValue(), 0);
        Integer surveyHistoricId = getIntent().getIntExtra(BundleHelper.SURVEY_HISTORIC_ID.getValue(), 0);
        // The presenter and the factory are both injected before presenter.onCreate, so neither is
        // used before its dependencies are in place; showQuestionFragment relies on the factory.
        presenter = new SurveyActivityPresenter(this);
        inject(presenter);
        inject(surveyFragmentFactor);
        presenter.onCreate(surveyApplyRuleId, stopId, surveyHistoricId);
    }

    @Override
    public void onQuestionAnswered(
        SurveyAnswer[] answers,
        SurveyQuestion answeredQuestion,
        SurveyQuestionDomain surveyQuestionDomainAnswered
    ) {
        presenter.onQuestionAnswered(answers, answeredQuestion, surveyQuestionDomainAnswered);
    }

    @Override
    public void onQuestionSkipped() {
        presenter.onQuestionSkipped();
    }

    @Override
    protected boolean onPrepareToBuildMenu(Menu menu) {
        return buildMenu(menu, UIKey.SURVEY, null);
    }

    @Override
    protected void onMenuOptionSelected(UIAction action) {
        // Next and answer go to the current fragment, while back goes to the presenter. The field
        // stays null until the presenter has shown a fragment, so next and answer assume one is on
        // screen.
        switch (action) {
            case SURVEY_NEXT:
                try {
                    getSurveyFragment().skipQuestion();
                } catch (MonetException e) {
                    showErrorDialog(e);
                }
                break;
            case SURVEY_BACK:
                try {
                    presenter.onSurveyBack();
                } catch (MonetException e) {
                    showErrorDialog(e);
                }
                break;
            case SURVEY_ANSWER:
                getSurveyFragment().answerQuestion();
                break;
            case SURVEY_CANCEL:
                onSurveyCancelled();
                break;
            default:
                break;
        }
    }

    /**
     * super is not called, so the back key never closes the activity directly; the presenter
     * decides what going back means.
     */
    @Override
    public void onBackPressed() {
        try {
            presenter.onSurveyBack();
        } catch (MonetException e) {
            showErrorDialog(e);
        }
    }

    private BaseSurveyFragment getSurveyFragment() {
        return surveyFragment;
    }

    private void setSurveyFragment(BaseSurveyFragment surveyFragment) {
        this.surveyFragment = surveyFragment;
    }

    /**
     * The fragment is tagged with the text of its question. commit only schedules the swap, so the
     * new fragment is not attached when this method returns.
     */
    private void replaceFragment(BaseSurveyFragment surveyFragment) {
        logger.d("GM_SURVEY", "Replacing survey fragment");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(
            R.id.survey_questions_frame_layout,
            surveyFragment,
            surveyFragment.getSurveyQuestion().getQuestion()
        );
        fragmentTransaction.commit();
    }

    @Override
    public void setMaxProgress(int surveyCount) {
        progressBar.setMax(surveyCount);
    }

    @Override
    public void setActualProgress(int actualProgress) {
        progressBar.setProgress(actualProgress);
        // The description is read back from the bar rather than taken from the argument, so it
        // follows ProgressBar's clamping. With max 5, setActualProgress(7) gives a description of
        // "5".
        progressBar.setContentDescription(String.valueOf(progressBar.getProgress()));
    }

    @Override
    public void setActivityTitle(String title) {
        setTitle(title);
    }

    @Override
    public void showQuestionFragment(SurveyQuestion surveyQuestion) throws MonetException {
        BaseSurveyFragment questionFragment = surveyFragmentFactor.getQuestionFragment(surveyQuestion);
        this.setSurveyFragment(questionFragment);
        replaceFragment(questionFragment);
    }

    @Override
    public void showSubQuestionFragment(SurveyQuestion surveyQuestion) throws MonetException {
        // Same steps as showQuestionFragment: the fragment becomes the target of next and answer
        // before it is swapped in.
        BaseSurveyFragment surveyFragment = surveyFragmentFactor.getQuestionFragment(surveyQuestion);
        setSurveyFragment(surveyFragment);
        replaceFragment(surveyFragment);
    }

    @Override
    public void showErrorDialog(MonetException e) {
        // Only the log gets the exception; the dialog is shown with no listener, so the activity
        // stays open.
        logger.e("GM_SURVEY", "Error on surveyActivity", e);
        dialogUtil.getErrorDialogBuilder().show(this, null);
    }

    /**
     * This overload shows a titled dialog and runs the listener when a dialog button is clicked;
     * onSurveyError uses it.
     */
    private void showErrorDialog(MonetException e, DialogInterface.OnClickListener listener) {
        logger.e("GM_SURVEY", "Error on surveyActivity", e);
        dialogUtil.getErrorDialogBuilder().show(this, i18N.get("aldaRia.label"), null, e, listener);
    }

    @Override
    public void onSurveyError(MonetException e) {

        // Clicking the dialog closes the survey as cancelled. Clearing comes after finish, which
        // only schedules the close, so the presenter is still usable.
        DialogInterface.OnClickListener errorListener = (dialog, which) -> {
            setResult(RESULT_CANCELED);
            finish();
            clearAllFieldsSelectedEntities();
        };

        showErrorDialog(e, errorListener);
    }

    @Override
    public void onSurveyCancelled() {
        // The user sees a toast, and the caller receives RESULT_CANCELED with no data intent.
        toastManager.showLong(i18N.get("survey.canceled"));
        setResult(RESULT_CANCELED);
        finish();
        clearAllFieldsSelectedEntities();
    }

    @Override
    public void finishSurvey(int surveyApplyRuleId) {
        Intent returnIntent = new Intent();
        // The rule id goes back under the same key it was read from in onCreate, along with
        // ResultCode.SURVEY_ANSWERED.
        returnIntent.putExtra(BundleHelper.SURVEY_APPLY_RULE_ID.getValue(), surveyApplyRuleId);
        setResult(ResultCode.SURVEY_ANSWERED, returnIntent);
        finish();
        clearAllFieldsSelectedEntities();
    }

    private void clearAllFieldsSelectedEntities() {
        try {
            // Failures here are only logged, since the activity is already finishing and has no
            // screen left to show an error on.
            presenter.clearAllFieldsSelectedEntities();
        } catch (MonetException e) {
            logger.e("GM_SURVEY", "Error in clearAllFieldsSelectedEntities", e);
        }
    }
}
