/*
 * Lists the survey apply rules whose ids arrive in the launching intent, and opens SurveyActivity
 * for the one the user confirms, passing along the historic and stop ids when they are set.
 * extractParamsFromIntent loads the rules into surveyApplyRules, and onStart wraps that same list
 * in a SurveyAdapter. When SurveyActivity reports SURVEY_ANSWERED, the answered rule is dropped
 * from the list. Once no rules remain, this activity finishes with the same result code; otherwise
 * the list is redrawn.
 */
package com.aldaria.android.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.aldaria.android.activity.SurveyActivity;
import com.aldaria.android.activity.base.BaseSingleListOptionActivity;
import com.aldaria.android.adapter.SurveyAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.ResultCode;
import com.aldaria.driver.core.domain.SurveyApplyRule;

import java.util.ArrayList;
import java.util.List;

public class SurveyListActivity extends BaseSingleListOptionActivity {
	private Integer entityHistoricId, stopId;
	private List<SurveyApplyRule> surveyApplyRules = new ArrayList<SurveyApplyRule>();
	private BaseAdapter adapter = null;

	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = getIntent().getExtras();
		// Clears any earlier choice each time the activity becomes visible, so a row picked before
		// a survey was opened is not reused on the next confirm.
		selectedItem = -1;
		if (bundle != null) {
			// Rebuilt on every onStart, but always over the same list instance, so removals made
			// in onActivityResult are kept.
			adapter = new SurveyAdapter(this, surveyApplyRules);
			setTitle(i18N.get("general.survey"));
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onConfirm() {
		if (isSelectedItem()) {
			selectOption(selectedItem);
		}
	}

	private void selectOption(Integer selectedItem) {
		// The adapter's item id is used as the rule id sent to SurveyActivity, narrowed from long
		// to int.
		Integer surveyId = (int) adapter.getItemId(selectedItem);
		Intent intent = new Intent(this, SurveyActivity.class);
		intent.putExtra(BundleHelper.SURVEY_APPLY_RULE_ID.getValue(), surveyId);
		putObjectIdToHistoric(intent);
		putSurveyStopId(intent);
		startActivityForResult(intent, RequestCode.SURVEY);
	}

	private void putSurveyStopId(Intent intent) {
		if (stopId != null) {
			intent.putExtra(BundleHelper.SURVEY_STOP_ID.getValue(), stopId);
		}
	}

	private void putObjectIdToHistoric(Intent intent) {
		if (entityHistoricId != null) {
			intent.putExtra(BundleHelper.SURVEY_HISTORIC_ID.getValue(), entityHistoricId);
		}
	}

	@Override
	protected void extractParamsFromIntent() {
		super.extractParamsFromIntent();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int[] surveyIds = bundle.getIntArray(BundleHelper.SURVEY_IDS.getValue());
			entityHistoricId = bundle.getInt(BundleHelper.SURVEY_HISTORIC_ID.getValue());
			stopId = bundle.getInt(BundleHelper.SURVEY_STOP_ID.getValue());

			// Each id is resolved through surveyService in the order given, so the list order
			// follows the intent's array.
			for (int surveyId : surveyIds) {
				surveyApplyRules.add(surveyService.getSurveyApplyRuleById(surveyId));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isSurvey = requestCode == RequestCode.SURVEY;
		boolean isFinishedOk = resultCode == ResultCode.SURVEY_ANSWERED;

		// Any other request code or result code leaves the list unchanged.
		if (isSurvey && isFinishedOk) {
			Integer surveyId = data.getIntExtra(BundleHelper.SURVEY_APPLY_RULE_ID.getValue(), -1);
			removeSurveyFromList(surveyId);
			// When the last rule has been answered, the caller gets SURVEY_ANSWERED and this
			// screen closes; otherwise the adapter is told to redraw without the removed row.
			if (adapter.isEmpty()) {
				setResult(ResultCode.SURVEY_ANSWERED);
				finish();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void removeSurveyFromList(Integer surveyId) {
		// List.remove compares with equals, so removal depends on how SurveyApplyRule compares
		// this probe, which carries only the id; if nothing matches, the list is left as it is.
		SurveyApplyRule surveyApplyRule = new SurveyApplyRule();
		surveyApplyRule.setId(surveyId);
		surveyApplyRules.remove(surveyApplyRule);
	}
}
