/*
 * Lets the driver pick one delay reason for the temporary RouteDelay held by routeDelayService,
 * then returns that reason's id to the caller. On create it reads the delay and lists stop delay
 * reasons when its type is STOP, or route reasons otherwise. A tapped row is recorded in
 * selectedPosition. Confirm writes the reason, the current date and any remarks into that same
 * delay, returns RESULT_OK with DELAY_TYPE_ID, and finishes. Cancel finishes without setting a
 * result.
 */
package com.aldaria.android.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.DelayReasonAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.DelayType;
import com.aldaria.driver.core.domain.DelayTypeEnum;
import com.aldaria.driver.core.domain.RouteDelay;
import com.aldaria.driver.core.service.DelayTypeService;
import com.aldaria.driver.core.service.RouteDelayService;
import com.aldaria.driver.core.util.DateUtil;

import java.util.Collections;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_delay_list)
public class ListDelayReasonActivity extends BaseActivity {

    @InjectView(R.id.tv_header_title)
    protected TextView title;

    @InjectView(R.id.bt_confirm)
    protected Button buttonOk;

    @InjectView(R.id.bt_cancel)
    protected Button buttonCancel;

    @Inject
    DelayTypeService delayTypeService;

    @Inject
    RouteDelayService routeDelayService;

    @InjectView(R.id.lv_delay_reason)
    private ListView delayReasonList;

    private EditText remarks;

    private List<DelayType> delayTypeList;

    private RouteDelay delay;

    private final View.OnClickListener onClickConfirm = view -> onConfirm();

    private final View.OnClickListener onClickCancel = view -> finish();

    private final AdapterView.OnItemClickListener onItemClickListener =
            (adapterView, view, position, id) -> selectedPosition = position;

    /**
     * -1 means no row has been tapped; onConfirm shows a toast and stays open until one is chosen.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delayReasonList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getSupportActionBar().hide();

        title.setText(i18N.get("delay.type.title"));
        remarks = (EditText) findViewById(R.id.et_remarks_delay);
        remarks.setHint(i18N.get("delay.reason.remarks"));

        // A temp delay with a delay type must already be set by the caller before this screen
        // starts.
        delay = routeDelayService.getTempRouteDelay();

        delayTypeList = Collections.emptyList();
        // Only a STOP type selects stop reasons; any other type falls back to route reasons.
        if (delay.getDelayType().equals(DelayTypeEnum.STOP.getValue())) {
            delayTypeList = delayTypeService.getStopDelayReasons();
        } else {
            delayTypeList = delayTypeService.getRouteDelayReasons();
        }

        DelayReasonAdapter delayReasonAdapter = new DelayReasonAdapter(this, delayTypeList);
        delayReasonList.setAdapter(delayReasonAdapter);
        delayReasonList.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        buttonOk.setOnClickListener(onClickConfirm);
        buttonCancel.setOnClickListener(onClickCancel);
    }

    @Override
    protected void fillResources() {
        buttonOk.setText(i18N.get("general.button.ok"));
        buttonCancel.setText(i18N.get("general.button.cancel"));
    }

    private void onConfirm() {
        //Has selected item
        if (selectedPosition == -1) {
            toastManager.showLong(i18N.get("list.choice"));
        } else {
            DelayType delayType = delayTypeList.get(selectedPosition);
            // The request reason carries only the chosen type's id, not the whole DelayType.
            DelayType requestDelayType = new DelayType();
            requestDelayType.setId(delayType.getId());
            delay.setDelayReason(requestDelayType);
            delay.setDate(DateUtil.getActualDate());

            String remarksText = remarks.getText().toString().trim();
            // Blank or whitespace-only remarks are not written, so the delay keeps whatever
            // remarks it already had.
            if (remarksText.length() > 0) {
                delay.setRemarks(remarksText);
            }

            Intent resultData = new Intent();
            // The caller receives the id in the intent, while the reason itself lives on the
            // shared temp delay.
            resultData.putExtra(BundleHelper.DELAY_TYPE_ID.getValue(), delayType.getId());
            setResult(RESULT_OK, resultData);
            finish();
        }
    }
}
