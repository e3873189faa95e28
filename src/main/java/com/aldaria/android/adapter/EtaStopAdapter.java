/*
 * Shows ETA stops as rows, each with the organization, driver, arrival text and a state label over
 * a state colour. setContent sorts the stops by planned arrival before handing them to the base
 * adapter, and getCount can cap the rows at three when the limited flag is set. newView inflates a
 * row and keeps its child views in a ViewHolder tag, which bindView reads back to fill the row.
 * The stop state is worked out once per bind and drives both the translated label and the
 * background colour.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.adapter.base.BindableAdapter;
import com.aldaria.android.util.ETAStopUiUtil;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.StopState;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.util.ETAStopUtil;
import com.aldaria.driver.core.util.StringUtil;

import java.util.Collections;
import java.util.List;

public class EtaStopAdapter extends BindableAdapter<ETAStop> {
	@Inject
	ETAStopUtil etaStopUtil;
	@Inject
	ETAStopUiUtil etaStopUiUtil;
    @Inject
    I18N i18N;

	@Inject
	public EtaStopAdapter(final Context context) {
		super(context);
	}

	/**
	 * When true, getCount reports at most three rows, which are the three earliest stops because
	 * setContent sorts by planned arrival. The setter only stores the flag and does not refresh
	 * the list.
	 */
	private boolean isWithLimitedElements;

	@Override
	public View newView(final LayoutInflater inflater, final int position, final ViewGroup container) {
		// The holder is stored as the row's tag so that bindView can reach the child views without
		// another findViewById pass.
		ViewHolder holder = new ViewHolder();
		LinearLayout view = (LinearLayout) inflater
				.inflate(R.layout.adapter_etastop_row, container, false);

		holder.organizationDescription = (TextView) view.findViewById(R.id.organization_description);
		holder.driverName = (TextView) view.findViewById(R.id.driver_name);
		holder.arrival = (TextView) view.findViewById(R.id.arrival);
		holder.stopState = (TextView) view.findViewById(R.id.stop_state);
        holder.stopStateBackground = view.findViewById(R.id.stop_state_background);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(final ETAStop etaStop, final int position, final View view) {
        String organizationDescription = StringUtil.capitalize(etaStop.getOrganizationDescription());
        String driverName = StringUtil.capitalize(etaStop.getDriverName());
        String arrivalMessage = etaStopUiUtil.formatArrivalMessage(etaStop);
        StopState stopState = etaStopUtil.getState(etaStop);
        // The state becomes a message key, which is translated through I18N and then capitalized.
        // The same stopState is reused below for the colour, so getState runs only once per bind.
        String stateName = StringUtil.capitalize(i18N.get(etaStopUtil.getStateMessage(stopState)));

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.organizationDescription.setText(organizationDescription);
        holder.driverName.setText(driverName);
        holder.arrival.setText(arrivalMessage);
        holder.stopState.setText(stateName);

        int color = getColorByState(stopState);
        holder.stopStateBackground.setBackgroundColor(color);
    }

	@Override
	public int getCount() {
		int totalSize = super.getCount();

		// Example: with 5 stops and the flag set, 3 is returned. With 2 stops, 2 is returned
		// whether or not the flag is set.
		if (isWithLimitedElements() && totalSize > 3) {
			totalSize = 3;
		}

		return totalSize;
	}

	@Override
	public void setContent(List<ETAStop> etaStopList) {
        // Sorts the caller's own list in place, earliest planned arrival first. Every stop needs a
        // non-null planned arrival for the comparison.
        Collections.sort(etaStopList, (lhs, rhs) -> lhs.getPlannedArrival().compareTo(rhs.getPlannedArrival()));
        super.setContent(etaStopList);
    }

	public boolean isWithLimitedElements() {
		return isWithLimitedElements;
	}

	public void setIsWithLimitedElements(boolean isWithLimitedElements) {
		this.isWithLimitedElements = isWithLimitedElements;
	}

    /**
     * Maps the state to a colour resource and resolves it to a colour int through the context's
     * resources. MOVED, PENDING and any state without its own case all share the pending colour.
     */
    private int getColorByState(StopState state) {
        int colorByState;
        switch (state) {
            case PROJECTED:
                colorByState = R.color.stop_projected_color;
                break;
            case DEPARTED:
                colorByState = R.color.stop_departed_color;
                break;
            case ARRIVED:
                colorByState = R.color.stop_arrived_color;
                break;
            case UNDELIVERABLE:
                colorByState = R.color.stop_undeliverable_color;
                break;
            case CANCELLED:
                colorByState = R.color.stop_cancelled_color;
                break;
            case MOVED:
            case PENDING:
            default:
                colorByState = R.color.stop_pending_color;
        }
        return getContext().getResources().getColor(colorByState);
    }

    /**
     * Caches a row's child views; it is filled once in newView and read in every bindView of that
     * row.
     */
    private static class ViewHolder {
        private TextView organizationDescription;
        private TextView driverName;
        private TextView arrival;
        private TextView stopState;
        private View stopStateBackground;
    }
}
