/*
 * Lists the stored requests with their action type, last try and error message, and opens
 * RequestDetailActivity for a tapped request. onCreate sets the localized column headers, and
 * onPostCreate loads the requests and builds the adapter. onResume, which Android runs after
 * onPostCreate, reloads them and closes the screen when none remain. The refresh button reloads on
 * demand, and the mail button opens a chooser for a mail intent built from the current list.
 */
package com.aldaria.android.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.RequestDetailActivity;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.RequestAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.dao.RequestDao;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.RequestMailHelper;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.list_requests)
public class ListRequestsActivity extends BaseActivity {

	private RequestAdapter queueAdapter;
	@InjectView(R.id.requestsList) private ListView listView;

	@Inject RequestDao requestDao;
	@InjectView(R.id.refreshButton) private ImageButton refreshButton;
	@InjectView(R.id.sendMail) private ImageButton sendMail;
	@Inject RequestMailHelper mailHelper;
	@InjectView(R.id.serviceHeader) private TextView serviceHeader;
	@InjectView(R.id.dateHeader) private TextView dateHeader;
	@InjectView(R.id.errorHeader) private TextView errorHeader;

	/**
	 * Shared by the row click, the mail button and the adapter; updateStatus replaces it together
	 * with the adapter's data, so a row position always indexes the list on screen.
	 */
	private List<Request> requests;
	
	private final AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {

        Intent intent = new Intent(ListRequestsActivity.this, RequestDetailActivity.class);
        // Only the request id is passed; the detail screen looks up the rest.
        intent.putExtra(BundleHelper.ID.getValue(), requests.get(position).getId());
        
        startActivity(intent);
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        setResources();
	}

    private void setResources() {

        serviceHeader.setText(i18N.get("status.action.type"));
        dateHeader.setText(i18N.get("status.last.try"));
        errorHeader.setText(i18N.get("status.error.message"));
    }

    @Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);

		// The adapter is created here so it already exists when onResume calls updateStatus.
		requests = requestDao.queryAllRequests();

		queueAdapter = new RequestAdapter(this, requests);
		inject(queueAdapter);
		
		listView.setAdapter(queueAdapter);
		listView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * Re-queries the DAO and hands the new list to the adapter, keeping the field and the adapter
	 * in step.
	 */
	private void updateStatus() {

		requests = requestDao.queryAllRequests();
		queueAdapter.setRequests(requests);
		queueAdapter.notifyDataSetChanged();
	}

    @Override
	protected void setListeners() {

		super.setListeners();

		refreshButton.setOnClickListener(v -> updateStatus());

        sendMail.setOnClickListener(v -> onClickSendMail());
	}

    @Override
	protected void onResume() {

		super.onResume();

		updateStatus();

		// An empty queue shows a toast and finishes, so the screen never stays open on an empty
		// list, including when it is resumed after the last request is gone.
		if (queueAdapter.isEmpty()) {

            toastManager.showLong(i18N.get("general.list.empty"));
            finish();
		}
	}

    private void onClickSendMail() {

		// With no requests a toast is shown instead of an empty mail chooser.
		if (CollectionUtil.isEmpty(requests)) {

            toastManager.showLong(i18N.get("request.mail.list.empty"));
		} else {

            startActivity(Intent.createChooser(mailHelper.getMailIntent(requests), i18N.get("general.send.mail")));
		}
	}
}
