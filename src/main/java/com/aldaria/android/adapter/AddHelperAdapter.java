/*
 * Shows drivers as rows with a key, a capitalized name and a plus icon, and reports a tap on that
 * icon through OnHelperAdd. Every setContent sorts the content by name, and a result of exactly
 * one driver goes straight to OnSearchExactMatch. Each bind subscribes to debounced clicks and
 * keeps the subscription in compositeSubscription. notifyDataSetChanged ends all of them before
 * the rows are rebound, and setEnableClicks goes through it so every row picks up the new enabled
 * state.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.adapter.base.BindableAdapter;
import com.aldaria.android.rx.ClickObservable;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class AddHelperAdapter extends BindableAdapter<Driver> {

	/**
	 * Holder of the row currently being inflated or bound; each row keeps its own holder in its tag.
	 */
	private ViewHolder holder = new ViewHolder();

	private OnHelperAdd onHelperAdd;
	private OnSearchExactMatch onSearchExactMatch;

	private boolean enableClicks = true;

	/**
	 * Replaced rather than reused after unsubscribe, because an RxJava CompositeSubscription that
	 * has been unsubscribed immediately unsubscribes anything added to it later.
	 */
	private CompositeSubscription compositeSubscription = new CompositeSubscription();

	private static class ViewHolder {
		private TextView driverKeyView;
		private TextView driverNameView;
		private ImageView optionView;
	}

	@Inject
	public AddHelperAdapter(final Context context) {
		super(context);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup container) {
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.row_helper, container, false);

		// Each inflated row gets a fresh holder, stored in the view's tag, so bindView can reach
		// the child views without searching for them again.
		holder = new ViewHolder();
		holder.driverKeyView = (TextView) view.findViewById(R.id.row_option_key);
		holder.driverNameView = (TextView) view.findViewById(R.id.row_option_name);
		holder.optionView = (ImageView) view.findViewById(R.id.row_add_icon);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(final Driver driver, int position, View view) {
		holder = (ViewHolder) view.getTag();
		holder.driverKeyView.setText(driver.getKey());
		holder.driverNameView.setText(StringUtil.capitalize(driver.getName()));
		holder.optionView.setImageResource(R.drawable.rounded_plus_icon);

		final View addHelperView = holder.optionView;
		addHelperView.setEnabled(enableClicks);
		addHelperView.setClickable(enableClicks);

		// With clicks disabled no subscription is made, so the icon does not react and nothing is
		// added to the composite.
		if (enableClicks) {
			Subscription subscription = ClickObservable.debounceClicks(addHelperView)
					.subscribe(v -> {
						if (onHelperAdd != null) {
							onHelperAdd.onAdd(driver);
						}
					});

			compositeSubscription.add(subscription);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Drops every click subscription from earlier binds before the list view rebinds its rows,
		// so a tap is not delivered for a driver that a row no longer shows.
		compositeSubscription.unsubscribe();
		compositeSubscription.clear();
		compositeSubscription = new CompositeSubscription();

		super.notifyDataSetChanged();
	}

	@Override
	public void setContent(List<Driver> content) {
		// Sorts the given list in place by name, so the order of the caller's list changes as
		// well.
		Collections.sort(content, (lhs, rhs) -> lhs.getName().compareTo(rhs.getName()));

		super.setContent(content);

		// Checked after super.setContent, so the callback sees the sorted content; it also fires
		// when removeDriver leaves a single driver.
		if (getContent().size() == 1 && onSearchExactMatch != null) {
			onSearchExactMatch.onExactMatch(getContent().get(0));
		}
	}

	/**
	 * Keeps every driver whose id differs from driverId and passes the survivors through
	 * setContent, so they are sorted again and may trigger the exact-match callback.
	 */
	public void removeDriver(int driverId) {
		List<Driver> drivers = new ArrayList<>();
		for (Driver driver : getContent()) {
			if (driver.getId().intValue() != driverId) {
				drivers.add(driver);
			}
		}

		setContent(drivers);
	}

	public void setOnHelperAdd(OnHelperAdd onHelperAdd) {
		this.onHelperAdd = onHelperAdd;
	}

	public void setOnSearchExactMatch(OnSearchExactMatch onSearchExactMatch) {
		this.onSearchExactMatch = onSearchExactMatch;
	}

	/**
	 * Rebinds through notifyDataSetChanged so rows already on screen switch their icon's state at
	 * once.
	 */
	public void setEnableClicks(boolean enableClicks) {
		this.enableClicks = enableClicks;
		this.notifyDataSetChanged();
	}

	public interface OnHelperAdd {
		void onAdd(Driver driver);
	}

	public interface OnSearchExactMatch {
		void onExactMatch(Driver driver);
	}
}
