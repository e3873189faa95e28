/*
 * Binds each Stop to a list row showing its location, address, pickup/delivery sizes, state icon
 * and an expandable nested list of its other visits (ETAStop entries). A ViewHolder cached in the
 * row's tag avoids repeated view lookups, and two shared click listeners read per-row tags to
 * report marking or detail requests to the StopRowEventListener. Which rows are expanded is kept
 * in clickedPositions by adapter position; toggling it calls notifyDataSetChanged so every row is
 * rebound with the new state. The injected fields must be filled before the first bind, and
 * setEventListener must be called before any click arrives.
 */
package com.aldaria.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.adapter.base.BindableAdapter;
import com.aldaria.android.util.ETAStopUiUtil;
import com.aldaria.android.util.StopUiUtil;
import com.aldaria.android.util.UiUtil;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.GlobalConfiguration;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopState;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.ETAStopUtil;
import com.aldaria.driver.core.util.StopUtil;
import com.aldaria.driver.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultStopAdapter extends BindableAdapter<Stop> implements StopAdapter {
    @Inject
    Context context;

    @Inject
    StopUtil stopUtil;

    @Inject
    UiUtil uiUtil;

    @Inject
    StopUiUtil stopUiUtil;

    @Inject
    ETAStopUtil etaStopUtil;

    @Inject
    I18N i18N;

    @Inject
    ETAStopUiUtil etaStopUiUtil;

    private StopRowEventListener stopRowEventListener;

    /**
     * Adapter positions of rows whose other-visits list is expanded; only the presence of a key is
     * read, the stored value is always true.
     */
    private Map<Integer, Boolean> clickedPositions = new HashMap<Integer, Boolean>();

    private GlobalConfiguration globalConfiguration;

    /**
     * Shared by every row: the Tag set in bindView tells which stop and position was tapped.
     */
    private final View.OnClickListener onClickSelectStopArea = view -> {
        Tag tag = (Tag) view.getTag();
        stopRowEventListener.onStopMarked(tag.stopKey, tag.position);
    };

    /**
     * The row's view tag here is the plain stop key, not a Tag object.
     */
    private final View.OnClickListener onClickStopDetailArea = view -> {
        String stopKey = (String) view.getTag();
        stopRowEventListener.onStopDetails(stopKey);
    };

    public DefaultStopAdapter(Context context, GlobalConfiguration globalConfiguration) {
        super(context);
        this.globalConfiguration = globalConfiguration;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return inflater.inflate(R.layout.list_item_stop, container, false);
    }

    @Override
    public void bindView(Stop item, final int position, View view) {
        // A recycled view already carries its holder; a fresh view gets one built and its header
        // labels filled once, and the holder is stored back on the view at the end of bindView.
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.upperText = (TextView) view.findViewById(R.id.upperText);
            holder.lowerText = (TextView) view.findViewById(R.id.lowerText);
            holder.sizes = (TextView) view.findViewById(R.id.sizes);
            holder.otherVisits = (TextView) view.findViewById(R.id.otherVisits);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.stopDetailArea = view.findViewById(R.id.stopDetailArea);
            holder.selectStopArea = view.findViewById(R.id.selectStopArea);
            holder.otherVisitsListHeader = view.findViewById(R.id.eta_stop_row_header);
            holder.otherVisitsList = (ListView) view.findViewById(R.id.other_visits_list);
            holder.seeAllText = (TextView) view.findViewById(R.id.see_all_text);
            setUpHeader(holder);
        }

        String locationKey = getLocationKey(item);
        String locationDescription = getLocationDescription(item);

        // Key "A12" with description "Dock" gives "A12 - Dock"; a key alone gives "A12"; a
        // description alone is shown as is.
        if (locationKey != null) {
            holder.upperText.setText(locationKey + (locationDescription == null ? "" : " - " + locationDescription));
        } else if (locationDescription != null) {
            holder.upperText.setText(locationDescription);
        }

        holder.lowerText.setText(formatLocationAddressMessage(item));
        int resourceImage = stopUtil.getStateImage(item);

        // A new Tag per bind keeps the shared listener reporting this row's current stop and
        // position rather than those of an earlier bind of the same view.
        Tag tag = new Tag();
        tag.stopKey = item.getKey();
        tag.position = position;

        holder.selectStopArea.setTag(tag);
        holder.selectStopArea.setOnClickListener(onClickSelectStopArea);
        holder.selectStopArea.setContentDescription(getStopType(item));

        String pickupText = "";

        // Pickup and delivery texts are joined with a space, so a delivery-only stop gets a
        // leading space.
        if (item.isPickup()) {
            pickupText = pickupText.concat(stopUiUtil.getPickupText(item, globalConfiguration));
        }

        if (item.isDelivery()) {
            pickupText = pickupText.concat(" " + stopUiUtil.getDeliveryText(item, globalConfiguration));
        }

        holder.sizes.setText(pickupText);
        holder.stopDetailArea.setTag(item.getKey());
        holder.stopDetailArea.setOnClickListener(onClickStopDetailArea);
        // A state image of 0 means no icon, so the image and its content description are cleared;
        // otherwise a fresh bitmap is decoded on every bind.
        Bitmap resourceIdBitmap = resourceImage == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resourceImage);
        holder.image.setImageBitmap(resourceIdBitmap);
        holder.image.setContentDescription(resourceImage == 0 ? null : context.getResources().getResourceName(resourceImage));

        // Restores the last expanded position (if any)
        final boolean restoreClicked = clickedPositions.containsKey(position);
        Collection<ETAStop> otherVisitsCollection = item.getStopEtaListeners();
        boolean hasOtherVisits = !CollectionUtil.isEmpty(otherVisitsCollection);
        // The see-all hint appears only for an expanded row with more than three visits: four
        // visits shows it, three hides it.
        boolean shouldDisplayClickText = restoreClicked && hasOtherVisits && otherVisitsCollection.size() > 3;
        holder.seeAllText.setText(i18N.get("click.to.see.all"));
        holder.seeAllText.setVisibility(shouldDisplayClickText ? View.VISIBLE : View.GONE);
        holder.otherVisits.setVisibility(hasOtherVisits ? View.VISIBLE : View.GONE);
        holder.otherVisitsListHeader.setVisibility(hasOtherVisits && restoreClicked ? View.VISIBLE : View.GONE);
        holder.otherVisitsList.setVisibility(hasOtherVisits && restoreClicked ? View.VISIBLE : View.GONE);

        if (hasOtherVisits) {
            List<ETAStop> etaStops = new ArrayList<>(otherVisitsCollection);
            holder.otherVisits.setText(formatOtherVisits(otherVisitsCollection));
            // A new nested adapter is built on each bind and injected by hand, since it is created
            // here rather than by the injector; it is set to show a limited number of elements.
            EtaStopAdapter adapter = new EtaStopAdapter(getContext());
            inject(adapter);
            adapter.setIsWithLimitedElements(true);
            adapter.setContent(etaStops);
            holder.otherVisitsList.setAdapter(adapter);
            // restoreClicked is captured at bind time; because notifyDataSetChanged rebinds the
            // row, the next listener sees the updated state and the tap toggles expansion.
            holder.otherVisits.setOnClickListener(v -> {
                if (restoreClicked) {
                    clickedPositions.remove(position);
                } else {
                    clickedPositions.put(position, true);
                }
                notifyDataSetChanged();
            });

            // The nested ListView sits inside a list row, so its height is set from its children
            // after its adapter is attached.
            uiUtil.setListViewHeightBasedOnChildren(holder.otherVisitsList);
        }

        view.setTag(holder);
    }

    @Override
    public void setCheckedRows(List<String> checkedRows) {
        // Checked-row state is held by StopUtil, not by this adapter.
        stopUtil.setCheckedRows(checkedRows);
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void setEventListener(StopRowEventListener stopRowEventListener) {
        this.stopRowEventListener = stopRowEventListener;
    }

    @Override
    public void recycle(View view) {
        // bindView decodes a new bitmap on every bind, so the bitmap released here is not reused
        // by this adapter.
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder != null) {
            Drawable drawable = holder.image.getDrawable();

            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                bitmap.recycle();
            }
        }
    }

    /**
     * Returns the enum constant name of the stop's type, used as the select area's content
     * description.
     */
    public String getStopType(Stop stop) {
        return stop.getStopType().getType().name();
    }

    /**
     * Returns the trimmed location key, or null when the stop uses its default location or the key
     * is missing.
     */
    private String getLocationKey(Stop stop) {
        String result = null;
        Location location = stop.getLocation(i18N);

        if (!stop.isDefaultLocation(location)) {
            String key = location.getKey();

            if (key != null) {
                result = key.trim();
            }
        }

        return result;
    }

    private String getLocationAddress1(Stop stop) {
        String result = null;
        Location location = stop.getLocation(i18N);

        if (!stop.isDefaultLocation(location)) {
            String addressLine1 = location.getAddressLine1();

            if (addressLine1 != null) {
                result = addressLine1.trim();
            }
        }

        return result;
    }

    private String getLocationAddress2(Stop stop) {
        String result = null;
        Location location = stop.getLocation(i18N);

        if (!stop.isDefaultLocation(location)) {
            String addressLine2 = location.getAddressLine2();

            if (addressLine2 != null) {
                result = addressLine2.trim();
            }
        }

        return result;
    }

    /**
     * Unlike the key and address lines, the description is read even for the default location.
     */
    private String getLocationDescription(Stop stop) {
        String result = null;
        Location location = stop.getLocation(i18N);
        String description = location.getDescription();

        if (description != null) {
            result = description.trim();
        }

        return result;
    }

    /**
     * Address lines "12 Main St" and "Unit 4" give "12 Main St - Unit 4"; a lone line is shown
     * without the separator; neither gives an empty string.
     */
    private String formatLocationAddressMessage(Stop stop) {
        String addressMessage = "";
        String address1 = getLocationAddress1(stop);
        String address2 = getLocationAddress2(stop);
        boolean hasAddress1 = !StringUtil.isEmpty(address1);
        boolean hasAddress2 = !StringUtil.isEmpty(address2);

        if (hasAddress1) {
            addressMessage += address1;
        }

        if (hasAddress2) {
            addressMessage += (hasAddress1 ? " - " : "") + address2;
        }

        return addressMessage;
    }

    /**
     * Describes only the first visit in the collection, as "<label> (<arrival> <state>)"; bindView
     * calls it only when the collection is non-empty.
     */
    private String formatOtherVisits(Collection<ETAStop> stops) {
        List<ETAStop> etaStops = new ArrayList<>(stops);
        ETAStop etaStop = etaStops.get(0);
        String arrivalDateFormatted = etaStopUiUtil.formatArrivalMessage(etaStop);
        StopState etaState = etaStopUtil.getState(etaStop);
        String messageKey = etaStopUtil.getStateMessage(etaState);

        return String.format("%s (%s %s)", i18N.get("details.label.other.visits"), arrivalDateFormatted, i18N.get(messageKey));
    }

    /**
     * Runs only when a holder is first built, since the header labels do not depend on the bound
     * stop.
     */
    private void setUpHeader(ViewHolder holder) {
        TextView organizationLabel = (TextView) holder.otherVisitsListHeader.findViewById(R.id.eta_stop_header_organization_description_label);
        organizationLabel.setText(StringUtil.toUpperCase(i18N.get("load.route.organization")));

        TextView descriptionLabel = (TextView) holder.otherVisitsListHeader.findViewById(R.id.eta_stop_header_description_label);
        descriptionLabel.setText(StringUtil.toUpperCase(i18N.get("contacts.search.hint")));

        TextView arrivalDateLabel = (TextView) holder.otherVisitsListHeader.findViewById(R.id.eta_stop_header_arrival_date_label);
        arrivalDateLabel.setText(StringUtil.toUpperCase(i18N.get("details.label.arrival")));

        TextView stateLabel = (TextView) holder.otherVisitsListHeader.findViewById(R.id.eta_stop_header_state_label);
        stateLabel.setText(StringUtil.toUpperCase(i18N.get("status")));
    }

    /**
     * Views of one row, looked up once and reused on every later bind of that view.
     */
    private static class ViewHolder {
        private ImageView image;
        private TextView upperText;
        private TextView lowerText;
        private TextView sizes;
        private TextView otherVisits;
        private View stopDetailArea;
        private View selectStopArea;
        private View otherVisitsListHeader;
        private ListView otherVisitsList;
        private TextView seeAllText;
    }

    /**
     * Click payload for the select area: the stop key and the row position reported to
     * onStopMarked.
     */
    private static class Tag {
        private int position;
        private String stopKey;
    }
}
