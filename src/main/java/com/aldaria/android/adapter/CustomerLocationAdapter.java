/*
 * Lists customer locations with their distance and offers two actions per row: opening the
 * location's detail screen or starting an arrival. getView fills each row and tags both action
 * areas with the row position. The two shared click listeners use that tag to look up the current
 * LocationDistance. Both actions first store the location through locationService. The arrival
 * action also sets LocationService.tempLocation and shows a two-button warning dialog, whose
 * listener opens ListStopTypesActivity for an ADD_STOP result that is delivered to the hosting
 * activity.
 */
package com.aldaria.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.SmartTrackCustomerDetailActivity;
import com.aldaria.android.activity.list.ListStopTypesActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.dialog.DialogUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.LocationDistance;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.LocationService;
import com.aldaria.driver.core.util.NumberUtils;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

public class CustomerLocationAdapter extends BaseAdapter {
	@Inject LocationService locationService;
	@Inject DriverService driverService;
	@Inject I18N i18N;
	@Inject DialogUtil dialogUtil;
	private List<LocationDistance> content;
	private LayoutInflater inflater;
	private Activity context;
	
	public CustomerLocationAdapter(Activity context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	/**
	 * Does not notify the list, so the caller must call notifyDataSetChanged after replacing the
	 * content.
	 */
	public void setContent(List<LocationDistance> content) {
		this.content = content;
	}
	
	@Override
	public int getCount() {
		return content == null ? 0 : content.size();
	}

	@Override
	public LocationDistance getItem(int position) {
		// Unlike getCount, this expects content to be set.
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.row_generic_location, null);
		}
		LocationDistance locationDistance = content.get(position);
		Location location = locationDistance.getLocation();
		View detailsContainer = view.findViewById(R.id.location_option_1_location_detail);
		// Both listeners are shared by all rows; the tag set next to each one tells them which row
		// was tapped, and it is reset on every bind so a recycled view points at its new position.
		detailsContainer.setOnClickListener(onClickGoToDetails);
		detailsContainer.setTag(Integer.valueOf(position));
		View arriveContainer = view.findViewById(R.id.location_option_2_location_arrive);
		arriveContainer.setOnClickListener(onClickShowArriveDialog);
		arriveContainer.setTag(Integer.valueOf(position));
		
		TextView locationDistanceLabel = (TextView) view.findViewById(R.id.location_distance_label);
		TextView locationKeyLabel = (TextView) view.findViewById(R.id.location_key_label);
		TextView locationAddress1Label = (TextView) view.findViewById(R.id.location_address_line_1_label);
		TextView locationDescriptionLabel = (TextView) view.findViewById(R.id.location_description_label);
		
		locationKeyLabel.setText(location.getKey());
		locationDescriptionLabel.setText(location.getDescription());
		String locationAddress = location.getAddressLine1();
		// Visibility is set in both branches because a recycled view may still carry the state of
		// an earlier row.
		if (locationAddress != null) {
			locationAddress1Label.setText(locationAddress);
			locationAddress1Label.setVisibility(View.VISIBLE);
		} else {
			locationAddress1Label.setVisibility(View.GONE);
		}
		
		Double distanceInMeters = locationDistance.getDistanceInMeters();
		if (distanceInMeters != null) {
			locationDistanceLabel.setVisibility(View.VISIBLE);
			// Metric drivers see kilometres when the kilometre value is above zero and metres
			// otherwise; every other unit system sees miles. For example, a kilometre value of 0
			// with 350.0 metres shows the metre value formatted with the pattern 0.0, followed by
			// the metres label.
			if (driverService.getCurrentDriver().getUnitSystem().equals("METRIC")) {
				if (locationDistance.getDistanceInKilometers() > 0) {
					locationDistanceLabel.setText(formatValue(locationDistance.getDistanceInKilometers()) + " " + i18N.get("general.kilometers"));
				} else {
					locationDistanceLabel.setText(formatValue(locationDistance.getDistanceInMeters()) + " " + i18N.get("general.meters"));
				}
			} else {
				locationDistanceLabel.setText(formatValue(locationDistance.getDistanceInMiles()) + " " + i18N.get("general.miles"));
			}
		} else {
			locationDistanceLabel.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	private String formatValue(double value) {
		// Every distance is formatted with the pattern 0.0.
		return NumberUtils.formatDouble(value, "0.0");
	}
	
	/**
	 * Passed as the listener of the arrival dialog; because the activity is started for a result,
	 * that result goes to the onActivityResult of the activity given to the constructor.
	 */
	private DialogInterface.OnClickListener onClickAddStopDialog = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(context, ListStopTypesActivity.class);
			context.startActivityForResult(intent, RequestCode.ADD_STOP);
		}
	};
	
	private final View.OnClickListener onClickGoToDetails = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			// The position comes from the tag set in getView and is looked up in the current
			// content at click time.
			LocationDistance locationDistance = content.get(position);
			saveLocationSelected(locationDistance.getLocation());
			startLocationDetailActivity(locationDistance.getLocation().getId());
		}
	};
	
	private final View.OnClickListener onClickShowArriveDialog = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			LocationDistance locationDistance = content.get(position);
			saveLocationSelected(locationDistance.getLocation());
			// This field is static, so the chosen location is shared through the class rather than
			// passed in an intent.
			LocationService.tempLocation = locationDistance.getLocation();
			
			showArrivalDialog();
		}
	};
	
	private void startLocationDetailActivity(Integer locationID) {
		Intent intent = new Intent(context, SmartTrackCustomerDetailActivity.class);
		intent.putExtra(BundleHelper.LOCATION_ID.getValue(), locationID);
		context.startActivity(intent);
	}
	
	private void saveLocationSelected(Location location) {
		try {
			locationService.addLocation(location);
		} catch (MonetException e) {
			// onClick declares no checked exceptions, so the failure is rethrown unchecked; the
			// detail screen or dialog that would follow is then not reached.
			throw new RuntimeException(e);
		}
	}
	
	private void showArrivalDialog() {
		dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("arrive.stop.warning"), context, onClickAddStopDialog);
	}

}
