/*
 * Shows one stop to the driver and carries out the stop's lifecycle actions: arrive, depart,
 * cancel, redeliver, undeliverable, clone, start service, signature, photo and order list.
 * onCreate binds the views, loads the stop by the key in the launching intent, and fillResources
 * renders header, times, instructions, sizes and the other-visits list, starting a chronometer
 * when the stop is already arrived. Menu choices either open a picker activity whose answer comes
 * back in onActivityResult, or show a confirmation dialog whose listener hands an Action to
 * executeAction; the overrides such as arriveStopAction and departStopAction then apply the change
 * through stopService. currentStop is the state every step reads. It is reloaded from stopService
 * by key after changes, and a background network refresh merges locally known arrival and
 * departure times into the fetched stop before re-rendering.
 */
package com.aldaria.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.actionbarsherlock.view.Menu;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.activity.list.ListDelayReasonActivity;
import com.aldaria.android.activity.list.ListOptionsActivity;
import com.aldaria.android.activity.list.ListOrderDetailActivity;
import com.aldaria.android.adapter.EtaStopAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.rx.Rx;
import com.aldaria.android.service.BaseDeliveryService;
import com.aldaria.android.util.StopUiUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.ResultCode;
import com.aldaria.driver.core.dao.RouteDao;
import com.aldaria.driver.core.domain.Action;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.DetailLevel;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.GlobalConfiguration;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopSignature;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.service.BulkArriveService;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.DelayTypeService;
import com.aldaria.driver.core.service.GlobalConfigurationService;
import com.aldaria.driver.core.service.RouteDelayService;
import com.aldaria.driver.core.service.StopSignatureService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.NavigationHelper;
import com.aldaria.driver.core.util.StopUtil;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.joda.time.Interval;

import rx.Observable;
import rx.Subscription;

public class StopDetailActivity extends BaseActivity {
    /**
     * Re-runs the arrival check after the driver says the clock was fixed; if the device time is
     * still not past the arrival, the same dialog appears again.
     */
    private final DialogInterface.OnClickListener confirmTimeReadjusted = (dialog, which) -> configureChronometerIfStopIsArrived();
    /**
     * Sends the driver to the system date and time settings so the device clock can be corrected.
     */
    private final DialogInterface.OnClickListener configureDeviceTime = (dialog, which) -> {
        Intent setDate = new Intent(Settings.ACTION_DATE_SETTINGS);
        startActivity(setDate);
    };
    private final DialogInterface.OnClickListener onClickStartService = (dialog, which) -> executeAction(Action.START_SERVICE);
    /**
     * The clone is requested only after the driver confirms. A non-null clone returns CLONED_STOP
     * with the clone's key and closes this screen. A null result leaves the screen open with no
     * message.
     */
    private final DialogInterface.OnClickListener onClickConfirmCloneStop = (dialog, which) -> {
        Stop stopCloned = stopService.cloneStop(this.currentStop);
        if (stopCloned != null) {
            toastManager.showLong(i18N.get("stop.clonedSuccess"));
            Intent resultData = new Intent();
            resultData.putExtra(BundleHelper.STOP_KEY.getValue(), stopCloned.getKey());
            setResult(ResultCode.CLONED_STOP, resultData);
            finish();
        }
    };
    /**
     * A late arrival must be justified first: a temporary route delay is stored and the reason
     * list is opened. The arrival itself then runs in onActivityResult under DELAY_REASON_LIST. An
     * on-time arrival is executed straight away.
     */
    private final DialogInterface.OnClickListener onConfirmArriveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (delayTypeService.isLateForStopArrival(currentStop)) {
                routeDelayService.setTempRouteDelay(routeDelayService.createStopRouteDelay(currentStop));
                Intent intent = new Intent(StopDetailActivity.this, ListDelayReasonActivity.class);
                startActivityForResult(intent, RequestCode.DELAY_REASON_LIST);
            } else {
                // The time is captured before executeAction so that arriveStop passes this moment
                // to stopService rather than a stale or null value.
                arriveActionTime = DateUtil.getActualDate();
                executeAction(Action.ARRIVE_STOP);
            }
        }
    };
    @Inject
    RouteDao routeDao;
    @Inject
    EtaStopAdapter etaStopAdapter;
    @Inject
    StopUiUtil stopUiUtil;
    @Inject
    StopUtil stopUtil;
    @Inject
    BulkArriveService bulkArriveService;
    @Inject
    DelayTypeService delayTypeService;
    @Inject
    RouteDelayService routeDelayService;
    @Inject
    StopSignatureService stopSignatureService;
    @Inject
    ConfigurationService configurationService;
    @Inject
    BaseDeliveryService baseDeliveryService;
    @Inject
    GlobalConfigurationService globalConfigurationService;
    /**
     * These view fields are package-visible so StopDetailActivity$$ViewInjector can assign and
     * clear them; their names must match the resource ids it looks up.
     */
    Chronometer chronometer;
    TextView locationDescription;
    TextView locationAddress;
    LinearLayout instructionsContainer;
    WebView stopInstruction;
    WebView locationInstruction;
    TextView timeWindow;
    TextView times;
    View deliverySizesContainer;
    TextView aliasSizeDelivery1;
    TextView aliasSizeDelivery2;
    TextView aliasSizeDelivery3;
    TextView plannedSizeValueDelivery1;
    TextView plannedSizeValueDelivery2;
    TextView plannedSizeValueDelivery3;
    TextView actualSizeValueDelivery1;
    TextView actualSizeValueDelivery2;
    TextView actualSizeValueDelivery3;
    View pickupSizesContainer;
    TextView aliasSizePickup1;
    TextView aliasSizePickup2;
    TextView aliasSizePickup3;
    TextView plannedSizeValuePickup1;
    TextView plannedSizeValuePickup2;
    TextView plannedSizeValuePickup3;
    TextView actualSizeValuePickup1;
    TextView actualSizeValuePickup2;
    TextView actualSizeValuePickup3;
    TextView stopSequenceNumber;
    View timesContainer;
    ListView otherVisitsList;
    TextView otherVisitsPlannedForToday;
    View otherVisitsContainer;
    /**
     * Read once in onCreate; it supplies the three size alias labels shared by the pickup and
     * delivery sections.
     */
    private GlobalConfiguration globalConfiguration;
    /**
     * Inflated at most once and then reused, so setUpHeaderView can remove and re-add the same
     * header object.
     */
    private View etaStopsListHeader;
    View stopInstructionsContainer;
    View locationInstructionsContainer;
    View phonesContainer;
    TextView driverPhones;
    TextView phone1;
    TextView phone2;
    TextView pickup;
    /**
     * The stop being shown; nearly every method dereferences it. It is replaced wholesale whenever
     * refreshStop or onActivityResult reloads it from stopService.
     */
    private Stop currentStop;
    private StopSignature stopSignature;
    /**
     * Reason id picked in the options list. onActivityResult stores it, and
     * undeliverableStopAction or redeliveryStopAction reads it afterwards; it is 0 when the result
     * carries no ID extra.
     */
    private int actionId;
    private final DialogInterface.OnClickListener onConfirmDepartListener = (dialog, which) -> executeAction(Action.DEPART_STOP);
    /**
     * Arrival time to record. It comes from the intent's ARRIVE_DATE, or the current time when the
     * driver confirms, and is also used by the network merge while currentStop has no actual
     * arrival yet.
     */
    private Date arriveActionTime;

    /**
     * Guards the chronometer so it is not re-based once running; departStopAction and onDestroy
     * reset it.
     */
    private boolean chronometerIsStarted = false;

    /**
     * Order matters here: views must be injected before setUpHeaderView uses otherVisitsList.
     * globalConfiguration must be loaded before fillResources reads size aliases.
     * extractDataFromIntent must set currentStop before fillResources dereferences it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_detail);
        ButterKnife.inject(this);
        setUpHeaderView(otherVisitsList);
        setTitle(i18N.get("stop.detail"));
        globalConfiguration = globalConfigurationService.getActualGlobalConfiguration();
        extractDataFromIntent();
        fillResources();
        // A redelivery broadcast only affects this screen when its stop key equals the shown
        // stop's key. The stop is then reloaded and the driver is told; broadcasts for other stops
        // are ignored.
        registerBroadcastReceiver("com.aldaria.android.REDELIVERY_STOP", ((context, intent) -> {
            String changedStopKey = intent.getStringExtra(BundleHelper.STOP_KEY.getValue());
            if (currentStop != null && currentStop.getKey().equals(changedStopKey)) {
                refreshStop(changedStopKey);
                showDialogStopRedelivered();
            }
        }));
    }

    /**
     * Rewrites every section from currentStop, so it can be called again after any reload
     * (arrival, network refresh, ETA change, stop change). The location is resolved once with i18N
     * and shared by the header and instructions.
     */
    @Override
    protected void fillResources() {
        final Location stopLocation = currentStop.getLocation(i18N);
        fillHeader(stopLocation);
        fillTimes();
        fillStopInstructionAndLocationDeliveryInstruction(stopLocation);
        fillStopSizes();
        fillOtherVisitsView();
        configureChronometerIfStopIsArrived();
    }

    /**
     * Reloads the stop by its key and re-renders only if the reload still found a stop.
     */
    @Override
    protected void onEtaStopChange() {
        super.onEtaStopChange();
        refreshCurrentStop();
        if (currentStop != null) {
            fillResources();
        }
    }

    /**
     * Starts the chronometer from the real arrival time, and only for a stop that is arrived but
     * not yet departed, per stopUtil, and only if it is not already running. Example: arrival at
     * 10:00 and now 10:25 gives an interval of 1,500,000 ms. The base becomes elapsedRealtime
     * minus 1,500,000, so the display starts at 25:00 and keeps counting.
     */
    private void configureChronometerIfStopIsArrived() {
        if (stopUtil.isOnlyArrivedStop(currentStop) && !chronometerIsStarted) {

            long actualArrivalTime = currentStop.getActualArrival().getTime();
            // The comparison is strict: an arrival equal to or later than the device time means
            // the device clock is behind, so the driver is asked to fix it instead.
            if (actualArrivalTime < System.currentTimeMillis()) {

                Interval interval = new Interval(actualArrivalTime, System.currentTimeMillis());
                long arrivalHourElapsed = SystemClock.elapsedRealtime() - interval.toDurationMillis();

                chronometer.setBase(arrivalHourElapsed);
                chronometer.start();
                chronometerIsStarted = true;
            } else {
                dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("stop.detail.inconsistent.time"), this,
                        confirmTimeReadjusted, i18N.get("general.button.ok"), configureDeviceTime, i18N.get("configure.time"));
            }
        }
    }

    /**
     * Lists other ETA stops for the same visit; the whole section is hidden when CollectionUtil
     * reports the collection empty. The adapter gets a fresh ArrayList copy. The list height is
     * adjusted from its children so it can sit inside the scrolling detail layout.
     */
    private void fillOtherVisitsView() {
        Collection<ETAStop> etaStops = currentStop.getStopEtaListeners();

        otherVisitsPlannedForToday.setText(i18N.get("details.label.other.visits.planned.for.today"));

        if (CollectionUtil.isEmpty(etaStops)) {
            otherVisitsContainer.setVisibility(View.GONE);
        } else {
            etaStopAdapter.setContent(new ArrayList<>(etaStops));
            uiUtil.setListViewHeightBasedOnChildren(otherVisitsList);
            otherVisitsContainer.setVisibility(View.VISIBLE);
            otherVisitsList.setAdapter(etaStopAdapter);
        }
    }

    /**
     * The pickup section's visibility follows isPickup(currentStop), but its labels and values are
     * written only when the no-argument isPickup() also holds; otherwise the visible section keeps
     * whatever text it had. The delivery section below uses the same two-step check.
     */
    private void fillStopSizes() {
        if (currentStop.isPickup(currentStop)) {
            pickupSizesContainer.setVisibility(View.VISIBLE);
            if (currentStop.isPickup()) {
                pickup.setText(i18N.get("pickup"));
                ((TextView) pickupSizesContainer.findViewById(2131493255)).setText(StringUtil.toUpperCase(i18N.get("details.label.planned")));
                ((TextView) pickupSizesContainer.findViewById(2131493256)).setText(StringUtil.toUpperCase(i18N.get("details.label.actualNoColon")));
                // Size labels come from the global configuration; there are three size slots, each
                // showing a planned and an actual value.
                aliasSizePickup1.setText(stopUiUtil.formatAlias(globalConfiguration.getSize1Alias()));
                aliasSizePickup2.setText(stopUiUtil.formatAlias(globalConfiguration.getSize2Alias()));
                aliasSizePickup3.setText(stopUiUtil.formatAlias(globalConfiguration.getSize3Alias()));
                plannedSizeValuePickup1.setText(stopUiUtil.formatSize(currentStop.getPlannedPickupSize1()));
                plannedSizeValuePickup2.setText(stopUiUtil.formatSize(currentStop.getPlannedPickupSize2()));
                plannedSizeValuePickup3.setText(stopUiUtil.formatSize(currentStop.getPlannedPickupSize3()));
                actualSizeValuePickup1.setText(stopUiUtil.formatSize(currentStop.getActualPickupSize1()));
                actualSizeValuePickup2.setText(stopUiUtil.formatSize(currentStop.getActualPickupSize2()));
                actualSizeValuePickup3.setText(stopUiUtil.formatSize(currentStop.getActualPickupSize3()));
            }
        } else {
            pickupSizesContainer.setVisibility(View.GONE);
        }
        // Independent of the pickup check, so a stop can show both sections, one, or neither.
        if (currentStop.isDelivery(currentStop)) {
            deliverySizesContainer.setVisibility(View.VISIBLE);
            if (currentStop.isDelivery()) {
                ((TextView) deliverySizesContainer.findViewById(R.id.delivery)).setText(i18N.get("delivery"));
                ((TextView) deliverySizesContainer.findViewById(R.id.sizeNomineesHeader)).setText(StringUtil.toUpperCase(i18N.get("details.label.planned")));
                ((TextView) deliverySizesContainer.findViewById(R.id.sizeActualHeader)).setText(StringUtil.toUpperCase(i18N.get("details.label.actualNoColon")));
                aliasSizeDelivery1.setText(stopUiUtil.formatAlias(globalConfiguration.getSize1Alias()));
                aliasSizeDelivery2.setText(stopUiUtil.formatAlias(globalConfiguration.getSize2Alias()));
                aliasSizeDelivery3.setText(stopUiUtil.formatAlias(globalConfiguration.getSize3Alias()));
                plannedSizeValueDelivery1.setText(stopUiUtil.formatSize(currentStop.getPlannedSize1()));
                plannedSizeValueDelivery2.setText(stopUiUtil.formatSize(currentStop.getPlannedSize2()));
                plannedSizeValueDelivery3.setText(stopUiUtil.formatSize(currentStop.getPlannedSize3()));
                actualSizeValueDelivery1.setText(stopUiUtil.formatSize(currentStop.getActualSize1()));
                actualSizeValueDelivery2.setText(stopUiUtil.formatSize(currentStop.getActualSize2()));
                actualSizeValueDelivery3.setText(stopUiUtil.formatSize(currentStop.getActualSize3()));
            }
        } else {
            deliverySizesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Section headers are always set. The whole instructions block is hidden only when both the
     * stop and the location instructions are empty; otherwise each part is shown or hidden on its
     * own.
     */
    private void fillStopInstructionAndLocationDeliveryInstruction(final Location stopLocation) {
        ((TextView) instructionsContainer.findViewById(R.id.instructions)).setText(i18N.get("details.label.instructions"));
        ((TextView) stopInstructionsContainer.findViewById(R.id.stopInstructionsHeader)).setText(StringUtil.toUpperCase(i18N.get("stop.type.stop")));
        ((TextView) locationInstructionsContainer.findViewById(R.id.locationInstructionsHeader)).setText(StringUtil.toUpperCase(i18N.get("driver.locationDetail")));

        boolean hasStopInstructions = !StringUtil.isEmpty(currentStop.getInstructions());
        boolean hasLocationInstructions = !StringUtil.isEmpty(stopLocation.getDeliveryInstructions());

        if (!hasStopInstructions && !hasLocationInstructions) {
            this.instructionsContainer.setVisibility(View.GONE);
        } else {
            this.instructionsContainer.setVisibility(View.VISIBLE);
            stopInstructionsContainer.setVisibility(hasStopInstructions ? View.VISIBLE : View.GONE);
            if (hasStopInstructions) {
                // The instruction text is wrapped in a minimal HTML document and loaded as
                // text/html in UTF-8, so any markup in it is rendered rather than shown literally.
                final String formattedInstruction = "<html><body>" + currentStop.getInstructions() + "</body></html>";
                // A colour of 0 is fully transparent ARGB, letting the screen's background show
                // through the WebView.
                this.stopInstruction.setBackgroundColor(0);
                this.stopInstruction.loadData(formattedInstruction, "text/html", "UTF-8");
            }
            locationInstructionsContainer.setVisibility(hasLocationInstructions ? View.VISIBLE : View.GONE);
            if (hasLocationInstructions) {
                final String formattedInstruction = "<html><body>" + stopLocation.getDeliveryInstructions() + "</body></html>";
                this.locationInstruction.setBackgroundColor(0);
                this.locationInstruction.loadData(formattedInstruction, "text/html", "UTF-8");
            }
        }
    }

    /**
     * Builds the description line, the address line, phone links, the sequence number and the time
     * window from the location. At the default location only the description is shown; elsewhere
     * the location key is followed by " - description".
     */
    private void fillHeader(final Location stopLocation) {
        StringBuilder stringBuilder = new StringBuilder();

        if (currentStop.isDefaultLocation(stopLocation)) {
            this.locationDescription.setText(stopLocation.getDescription());
        } else {
            stringBuilder.append(stopLocation.getKey()).append(getLocationDescription(stopLocation));
            this.locationDescription.setText(stringBuilder.toString());
            // Clears the builder so the address line starts empty; in the default-location branch
            // the builder was never written to.
            stringBuilder.setLength(0);
        }

        // Address parts are joined with " - " and null parts are skipped. Example: line1 "A",
        // line2 null, city "C", district null gives "A - C".
        stringBuilder.append(getLocationAddressLine1(stopLocation))
                .append(getLocationAddressLine2(stopLocation))
                .append(getLocationCity(stopLocation))
                .append(getLocationDistrict(stopLocation));
        this.locationAddress.setText(stringBuilder.toString());

        boolean hasPhone1 = !StringUtil.isEmpty(stopLocation.getPhone1());
        boolean hasPhone2 = !StringUtil.isEmpty(stopLocation.getPhone2());
        if (!hasPhone1 && !hasPhone2) {
            phonesContainer.setVisibility(View.GONE);
        } else {
            phonesContainer.setVisibility(View.VISIBLE);
            this.driverPhones.setText(i18N.get("driver.phone") + " ");
            phone1.setVisibility(hasPhone1 ? View.VISIBLE : View.GONE);
            if (hasPhone1) {
                phone1.setText(stopLocation.getPhone1());
                phone1.setOnClickListener(v -> call(stopLocation.getPhone1()));
            }
            phone2.setVisibility(hasPhone2 ? View.VISIBLE : View.GONE);
            if (hasPhone2) {
                // The " - " separator appears only when phone1 is also shown, so a lone second
                // number has no leading dash.
                phone2.setText((hasPhone1 ? " - " : "") + stopLocation.getPhone2());
                phone2.setOnClickListener(v -> call(stopLocation.getPhone2()));
            }
        }
        // The actual sequence number wins over the planned one. If both are null, String.valueOf
        // shows the text "null".
        Integer sequenceNum = currentStop.getActualSequenceNum() == null ? currentStop.getPlannedSequenceNum() : currentStop.getActualSequenceNum();
        stopSequenceNumber.setText(String.valueOf(sequenceNum));

        // When there is no time window the view is hidden, but its text is still set, ending in a
        // bare " - ".
        String actualTimeWindow = stopLocation.getActualTimeWindow();
        boolean hasTimeWindow = !StringUtil.isEmpty(actualTimeWindow);
        timeWindow.setVisibility(hasTimeWindow ? View.VISIBLE : View.GONE);
        String formattedText = i18N.get("stop.detail.time.window") + " - " + (hasTimeWindow ? actualTimeWindow : "");
        timeWindow.setText(formattedText);
    }

    /**
     * Fills a grid of planned, projected and actual times for arrival and departure; formatTime
     * shows "-:-" for any time the stop does not have yet.
     */
    private void fillTimes() {
        this.times.setText(i18N.get("stop.timetable.title"));
        ((TextView) this.timesContainer.findViewById(R.id.plannedHeader)).setText(StringUtil.toUpperCase(i18N.get("details.label.planned")));
        ((TextView) this.timesContainer.findViewById(R.id.projectedHeader)).setText(StringUtil.toUpperCase(i18N.get("details.label.projected")));
        ((TextView) this.timesContainer.findViewById(R.id.actualHeader)).setText(StringUtil.toUpperCase(i18N.get("details.label.actualNoColon")));
        ((TextView) this.timesContainer.findViewById(R.id.arrivalLabel)).setText(i18N.get("details.label.arrival"));
        ((TextView) this.timesContainer.findViewById(R.id.arrivalPlanned)).setText(formatTime(currentStop.getPlannedArrival()));
        ((TextView) this.timesContainer.findViewById(R.id.arrivalProjected)).setText(formatTime(currentStop.getProjectedArrival()));
        ((TextView) this.timesContainer.findViewById(R.id.arrivalActual)).setText(formatTime(currentStop.getActualArrival()));
        ((TextView) this.timesContainer.findViewById(R.id.departureLabel)).setText(i18N.get("details.label.departure"));
        ((TextView) this.timesContainer.findViewById(R.id.departurePlanned)).setText(formatTime(currentStop.getPlannedDeparture()));
        ((TextView) this.timesContainer.findViewById(R.id.departureProjected)).setText(formatTime(currentStop.getProjectedDeparture()));
        ((TextView) this.timesContainer.findViewById(R.id.departureActual)).setText(formatTime(currentStop.getActualDeparture()));
    }

    /**
     * Each optional address part returns an empty string when null and otherwise carries a leading
     * " - " separator for fillHeader's concatenation.
     */
    private String getLocationDescription(final Location stopLocation) {
        return stopLocation.getDescription() == null ? "" : " - " + stopLocation.getDescription();
    }

    private String getLocationDistrict(final Location stopLocation) {
        return stopLocation.getDistrict() == null ? "" : " - " + stopLocation.getDistrict();
    }

    private String getLocationCity(final Location stopLocation) {
        return stopLocation.getCity() == null ? "" : " - " + stopLocation.getCity();
    }

    /**
     * Unlike the other parts, the first address line has no separator because it always starts the
     * address string.
     */
    private String getLocationAddressLine1(final Location stopLocation) {
        return stopLocation.getAddressLine1() == null ? "" : stopLocation.getAddressLine1();
    }

    private String getLocationAddressLine2(final Location stopLocation) {
        return stopLocation.getAddressLine2() == null ? "" : " - " + stopLocation.getAddressLine2();
    }

    /**
     * A logged-out driver is sent to the controller screen. A stop that could not be loaded closes
     * this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!driverService.isCurrentDriverLogged()) {
            goToControllerActivity();
        } else if (currentStop == null) {
            finish();
        }
    }

    /**
     * In route preview the menu is built with no UI state. Otherwise it is built only when on
     * duty; when off duty, the && short-circuits and no menu is built.
     */
    @Override
    protected boolean onPrepareToBuildMenu(Menu menu) {
        return configurationService.isRoutePreview() ? buildMenu(menu, getUiKey(), null) : onDuty() && buildMenu(menu, getUiKey(), getUIState());
    }

    /**
     * Preview wins first. Then a normal STOP_DETAIL menu is used for STOP or NONE type stops away
     * from the default location, and the PAID_UNPAID variant otherwise.
     */
    private UIKey getUiKey() {
        return configurationService.isRoutePreview() ? UIKey.PREVIEW_STOP_DETAIL
                : validateOptionsMenu() ? UIKey.STOP_DETAIL : UIKey.PAID_UNPAID_STOP_DETAIL;
    }

    /**
     * Without extras nothing is loaded and currentStop stays null. An empty stop key also leaves
     * it null.
     */
    private void extractDataFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String stopKey = bundle.getString(BundleHelper.STOP_KEY.getValue());

            if (!StringUtil.isEmpty(stopKey)) {
                refreshStop(stopKey);
            }

            if (bundle.getBoolean(BundleHelper.ARRIVAL_DIALOG.getValue(), false)) {
                dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"),
                        i18N.get("stop.sync.arrival"), i18N.get("general.button.ok"), this, null);
            }
            // An arrival requested by the caller is executed immediately, using ARRIVE_DATE or,
            // when absent, the current time. Otherwise, outside preview, a stop that is neither
            // arrived nor bulk-arrived is refreshed from the network.
            if (bundle.getBoolean(BundleHelper.ARRIVE_STOP.getValue())) {
                arriveActionTime = (Date) bundle.getSerializable(BundleHelper.ARRIVE_DATE.getValue());
                if (arriveActionTime == null) {
                    arriveActionTime = DateUtil.getActualDate();
                }
                arriveStop();
            } else if (!configurationService.isRoutePreview()
                    && currentStop != null
                    && currentStop.getActualArrival() == null
                    && !currentStop.isBulkArrive()) {
                refreshCurrentStopByNetwork();
            }
        }
    }

    /**
     * True for STOP or NONE type stops that are not at their default location; getUiKey uses it to
     * choose the menu variant.
     */
    private boolean validateOptionsMenu() {
        return (StopType.Type.STOP == currentStop.getStopType().getType()
                || StopType.Type.NONE == currentStop.getStopType().getType())
                && !currentStop.isDefaultLocation(currentStop.getLocation(i18N));

    }

    /**
     * Off duty overrides everything. Otherwise, because && binds tighter than ||, the stop's own
     * state is used when there is no route or the route is both started and departed from the
     * origin; any other route gives STOP_DETAIL_PRE_DEPART_ORIGIN.
     */
    @Override
    protected UIState getUIState() {
        Route route = null;
        try {
            route = routeDao.queryForFirst();
        } catch (MonetException e) {
            logger.crashlytics(e);
        }
        return UIState.OFF_DUTY == super.getUIState() ? UIState.OFF_DUTY : (route == null || route.isDepartedOrigin()
                && route.isStarted())
                ? stopService.getStopState(currentStop) : UIState.STOP_DETAIL_PRE_DEPART_ORIGIN;
    }

    /**
     * Menu actions to hide. In bulk arrive at the default location, navigation and cancel are
     * hidden; in bulk arrive elsewhere, cancel is hidden; outside bulk arrive at the default
     * location, navigation is hidden. In any other case, or if a check throws MonetException
     * (which shows an error dialog), the base class list is used.
     */
    @Override
    protected List<UIAction> getUiActionExclusionList() {
        List<UIAction> uiActions = new ArrayList<>();
        try {
            if (bulkArriveService.isInBulkArrive() && currentStop.isDefaultLocation(currentStop.getLocation(i18N))) {
                uiActions.add(UIAction.NAVIGATION);
                uiActions.add(UIAction.CANCEL_STOP);
                return uiActions;
            } else if (bulkArriveService.isInBulkArrive()) {
                uiActions.add(UIAction.CANCEL_STOP);
                return uiActions;
            } else if (currentStop.isDefaultLocation(currentStop.getLocation(i18N))) {
                uiActions.add(UIAction.NAVIGATION);
                return uiActions;
            }
        } catch (MonetException e) {
            dialogUtil.showErrorDialog(e, null);
        }

        uiActions = super.getUiActionExclusionList();
        return uiActions;
    }

    @Override
    protected void onMenuOptionSelected(UIAction action) {
        switch (action) {
            case ARRIVE_STOP:
                askArrive();
                break;
            case DEPART_STOP:
                // The signature is loaded into the field first so the mandatory-signature check
                // below sees the current stored one.
                stopSignature = stopSignatureService.getSignatureByStopId(currentStop.getId());
                Configuration configuration = configurationService.getConfiguration();
                // Departure is refused with a message when deliveries must be confirmed and are
                // not, or when a STOP-type stop needs a signature and has none. Only when both
                // checks pass is the driver asked to confirm.
                if (configuration.getConfirmDeliveriesBeforeDepart() && !stopService.isDeliveryConfirmed(currentStop)) {
                    dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("stop.need.confirm.delivery"), this, null);
                    break;
                } else if (currentStop.getStopType().getType() == StopType.Type.STOP && configuration.getMandatorySignature() && stopSignature == null) {
                    dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("stop.need.signature"), this, null);
                    break;
                } else {
                    askDepart();
                    break;
                }

            case CANCEL_STOP:
                executeAction(Action.CANCEL_STOP);
                break;
            case REDELIVERY:
                onRedeliveryStop();
                break;
            case UNDELIVERABLE:
                onUndeliverableStop();
                break;
            case ORDER_LIST:
                orderList();
                break;
            case NAVIGATION:
                openNavigator();
                break;
            case CLONE_STOP:
                cloneStop();
                break;
            case SIGNATURE:
                catchSignature();
                break;
            case CAMERA:
                catchPhoto();
                break;
            case START_SERVICE:
                startService();
                break;
            default:
                super.onMenuOptionSelected(action);
                break;
        }
    }

    /**
     * Opens the album tagged as a stop album for this stop's key; nothing is returned to this
     * screen.
     */
    @Override
    protected void catchPhoto() {
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra(BundleHelper.KEY.getValue(), BundleHelper.STOP.getValue());
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), currentStop.getKey());
        startActivity(intent);
    }

    /**
     * Asks for confirmation first; the positive button hands START_SERVICE to executeAction.
     */
    private void startService() {
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("stop.want.start.service"),
                this, onClickStartService);
    }

    /**
     * The menu is invalidated so options that depend on the stop's state are rebuilt after the
     * service start.
     */
    @Override
    protected void startServiceStopAction() {
        stopService.startService(currentStop);
        invalidateOptionsMenu();
    }

    /**
     * Signature capture opens only when globalConfigurationService reports FTP available. The
     * captured name and path come back through onActivityResult under SIGNATURE.
     */
    private void catchSignature() {
        if (globalConfigurationService.isFtpAvailable()) {
            Intent intent = new Intent(this, StopSignatureActivity.class);
            intent.putExtra(BundleHelper.STOP_KEY.getValue(), currentStop.getKey());
            startActivityForResult(intent, RequestCode.SIGNATURE);
        } else {
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton(i18N.get("aldaRia.label"),
                    i18N.get("signature.unavailable"), i18N.get("general.button.ok"), this, null);
        }
    }

    /**
     * The confirmation text has every literal "%s" replaced with the location description, or with
     * an empty string when there is no location or description.
     */
    private void cloneStop() {
        if (currentStop == null) {
            logger.w("Cannot clone stop, because is null.");
        } else {
            String s = (currentStop.getLocation() == null || currentStop.getLocation().getDescription() == null)
                    ? "" : currentStop.getLocation().getDescription();
            String cloneStopMessage = i18N.get("stop.sureClone").replace("%s", s);
            dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(cloneStopMessage, this, onClickConfirmCloneStop);
        }
    }

    /**
     * A stop is pending while it has no cancel code, no actual departure and no undeliverable
     * code.
     */
    private boolean isPending() {
        return currentStop.getCancelCode() == null &&
                currentStop.getActualDeparture() == null &&
                currentStop.getUndeliverableCode() == null;
    }

    /**
     * Back is swallowed while the stop is arrived, still pending and not bulk-arrived, so the
     * driver must finish the stop through the menu first.
     */
    @Override
    public void onBackPressed() {
        if (shouldDriverLeaveStopList()) {
            super.onBackPressed();
        }
    }

    /**
     * Example: arrived, with no departure, cancel or undeliverable code and not bulk-arrived,
     * gives false || false || false, so back does nothing.
     */
    private boolean shouldDriverLeaveStopList() {
        return currentStop.getActualArrival() == null || !isPending() || currentStop.isBulkArrive();
    }

    /**
     * Only an arrived stop can be marked undeliverable; before arrival this does nothing. The
     * chosen reason comes back in onActivityResult.
     */
    private void onUndeliverableStop() {
        if (currentStop.getActualArrival() != null) {
            Intent intent = new Intent(this, ListOptionsActivity.class);
            intent.putExtra(BundleHelper.KEY.getValue(), BundleHelper.UNDELIVERABLE.getValue());
            intent.putExtra(BundleHelper.STOP_KEY.getValue(), currentStop.getKey());
            startActivityForResult(intent, RequestCode.UNDELIVERABLE_STOP);
        }
    }

    /**
     * Same rule as undeliverable: nothing happens before arrival, and the reason comes back in
     * onActivityResult under REDELIVERY_STOP.
     */
    private void onRedeliveryStop() {
        if (currentStop.getActualArrival() != null) {
            Intent intent = new Intent(this, ListOptionsActivity.class);
            intent.putExtra(BundleHelper.KEY.getValue(), BundleHelper.REDELIVERY.getValue());
            intent.putExtra(BundleHelper.STOP_KEY.getValue(), currentStop.getKey());
            startActivityForResult(intent, RequestCode.REDELIVERY_STOP);
        }
    }

    private void askArrive() {
        showAlertQuestion(i18N.get("details.arrive.stop"), onConfirmArriveListener);
    }

    /**
     * Starts counting from zero at the current moment; this does nothing if the chronometer is
     * already running, for example when configureChronometerIfStopIsArrived started it from the
     * real arrival time.
     */
    private void startChronometer() {
        if (!chronometerIsStarted) {
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            chronometerIsStarted = true;
        }
    }

    @Override
    protected void arriveStopAction() {
        arriveStop();
    }

    /**
     * The steps run in order: start the timer, pass the stop and arriveActionTime to stopService,
     * reload currentStop so later steps see the stored change, rebuild the menu, and re-render.
     * Then requests are synced unless this is a bulk arrive, and a network refresh follows, which
     * itself checks for a connection.
     */
    private void arriveStop() {
        startChronometer();
        stopService.arriveStopWithDelay(currentStop, arriveActionTime);
        refreshCurrentStop();
        invalidateOptionsMenu();
        fillResources();
        if (!currentStop.isBulkArrive()) {
            syncRequests();
        }
        refreshCurrentStopByNetwork();
    }

    private void askDepart() {
        showAlertQuestion(i18N.get("details.depart.stop"), onConfirmDepartListener);
    }

    /**
     * The timer is stopped and its flag reset before departing. Smart-track drivers return to
     * SmartTrackHomeActivity with the stack above it cleared; other drivers return STOP_CHANGED
     * with the stop key to the caller.
     */
    @Override
    protected void departStopAction() {
        chronometerIsStarted = false;
        chronometer.stop();
        stopService.departStop(currentStop.getKey());
        Intent intent;
        if (driverService.isDriverSmartTrack()) {
            intent = new Intent(this, SmartTrackHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(BundleHelper.FROM_CONTROLLER.getValue(), true);
            startActivity(intent);
            finish();
        } else {
            intent = getIntentResult();
            setResult(ResultCode.STOP_CHANGED, intent);
            finish();
        }
    }

    private void showAlertQuestion(final String message, final DialogInterface.OnClickListener onClickListener) {
        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(message, this, onClickListener);
    }

    /**
     * The order screen opens when the stop has orders, or whenever the detail level is neither
     * LINEITEM nor ORDER, even with no orders; otherwise a message is shown.
     */
    private void orderList() {
        Configuration configuration = configurationService.getConfiguration();
        List<Order> orders = stopService.getOrders(currentStop.getId());
        if (!orders.isEmpty() || (configuration.getDetailLevel() != DetailLevel.LINEITEM && configuration.getDetailLevel() != DetailLevel.ORDER)) {
            Intent intent = new Intent(this, getOrderClass(configuration));
            intent.putExtra(BundleHelper.DELIVERY_ID.getValue(), currentStop.getId());
            intent.putExtra(BundleHelper.STOP_KEY.getValue(), currentStop.getKey());
            startActivityForResult(intent, RequestCode.ORDERS_STOP);
        } else {
            toastManager.showLong(i18N.get("orders.not.stops"));
        }
    }

    /**
     * STOP-level detail edits deliveries on StopDeliveryDetailActivity; every other level lists
     * orders.
     */
    private Class<? extends Activity> getOrderClass(final Configuration configuration) {
        return configuration.getDetailLevel() == DetailLevel.STOP ? StopDeliveryDetailActivity.class : ListOrderDetailActivity.class;
    }

    /**
     * After returning from the order screen, delivery sizes are transferred whatever the result
     * code. RESULT_OK is then dispatched by request code; any other result goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RequestCode.ORDERS_STOP) {
            try {
                baseDeliveryService.transferDeliverySizes(currentStop, configurationService.getConfiguration().getDetailLevel());
            } catch (MonetException e) {
                dialogUtil.getErrorDialogBuilder().show(this, e);
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.UNDELIVERABLE_STOP) {
                // Defaults to 0 when the picker returns no ID; executeAction then leads to
                // undeliverableStopAction, which reads actionId.
                actionId = (data.getIntExtra(BundleHelper.ID.getValue(), 0));
                executeAction(Action.UNDELIVERABLE_STOP);
            } else if (requestCode == RequestCode.REDELIVERY_STOP) {
                actionId = (data.getIntExtra(BundleHelper.ID.getValue(), 0));
                executeAction(Action.REDELIVERY_STOP);
            } else if (requestCode == RequestCode.CANCEL_STOP) {
                actionId = (data.getIntExtra(BundleHelper.ID.getValue(), 0));
                // Cancellation is applied directly here rather than through executeAction, and the
                // screen closes with STOP_CHANGED.
                stopService.cancelStop(currentStop.getKey(), actionId);
                finishActivity();
            } else if (requestCode == RequestCode.ORDERS_STOP) {
                toastManager.showLong(i18N.get("details.orders.saved"));
                // Reloaded by id because the order screen may have changed the stored stop.
                currentStop = stopService.getStop(currentStop.getId());
            } else if (requestCode == RequestCode.SIGNATURE) {
                String consigneeName = data.getStringExtra(BundleHelper.CONSIGNEE_NAME.getValue());
                String signPath = data.getStringExtra(BundleHelper.PATH.getValue());
                stopSignature = getStopSignature(consigneeName, signPath);
                stopSignatureService.createUniqueSignatureByStop(stopSignature);
            } else if (requestCode == RequestCode.DELAY_REASON_LIST) {

                // The delay created in onConfirmArriveListener is sent first; the arrival time is
                // then taken after the reason was picked, not when the driver first confirmed.
                routeDelayService.sendRouteDelay(routeDelayService.getTempRouteDelay());

                arriveActionTime = DateUtil.getActualDate();
                executeAction(Action.ARRIVE_STOP);
                invalidateOptionsMenu();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the reason id stored in onActivityResult; the exit path matches departStopAction.
     */
    @Override
    protected void undeliverableStopAction() {
        stopService.returnDelivery(currentStop.getKey(), this.actionId);
        Intent intent;
        if (driverService.isDriverSmartTrack()) {
            intent = new Intent(this, SmartTrackHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(BundleHelper.FROM_CONTROLLER.getValue(), true);
            startActivity(intent);
            finish();
        } else {
            intent = getIntentResult();
            setResult(ResultCode.STOP_CHANGED, intent);
            finish();
        }
    }

    /**
     * Cancelling is only offered before arrival; the chosen cancel code comes back in
     * onActivityResult under CANCEL_STOP.
     */
    @Override
    protected void cancelStopAction() {
        if (currentStop.getActualArrival() == null) {
            Intent intent = new Intent(this, ListOptionsActivity.class);
            intent.putExtra(BundleHelper.KEY.getValue(), BundleHelper.CANCEL_CODE.getValue());
            intent.putExtra(BundleHelper.STOP_KEY.getValue(), currentStop.getKey());
            startActivityForResult(intent, RequestCode.CANCEL_STOP);
        } else {
            toastManager.showLong(i18N.get("details.not.cancel.stop"));
        }
    }

    private void finishActivity() {
        Intent intent = getIntentResult();
        setResult(ResultCode.STOP_CHANGED, intent);
        finish();
    }

    @Override
    protected void redeliveryStopAction() {
        stopService.redeliveryStop(currentStop.getKey(), actionId);
        redeliveryStopActionView();
    }

    /**
     * Shared by redeliveryStopAction and the redelivery broadcast dialog, so both leave the screen
     * the same way.
     */
    private void redeliveryStopActionView() {
        Intent intent;
        if (driverService.isDriverSmartTrack()) {
            intent = new Intent(this, SmartTrackHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(BundleHelper.FROM_CONTROLLER.getValue(), true);
            startActivity(intent);
            finish();
        } else {
            intent = getIntentResult();
            setResult(ResultCode.STOP_CHANGED, intent);
            finish();
        }
    }

    /**
     * Result intent carrying only the stop key; the caller uses it to find which stop changed.
     */
    private Intent getIntentResult() {
        Intent intent = new Intent();
        intent.putExtra(BundleHelper.STOP_KEY.getValue(), currentStop.getKey());
        return intent;
    }

    /**
     * Builds a signature linked to currentStop with the consignee name and file path returned by
     * the signature screen.
     */
    private StopSignature getStopSignature(String consigneeName, String signaturePath) {
        StopSignature signature = new StopSignature();
        Stop requestStop = new Stop();
        requestStop.setKey(currentStop.getKey());
        signature.setStop(currentStop);
        signature.setName(consigneeName);
        signature.setSignaturePath(signaturePath);
        return signature;
    }

    /**
     * Navigation needs a location with coordinates; otherwise the driver gets a message and
     * nothing opens.
     */
    private void openNavigator() {
        Location location = currentStop.getLocation();
        if (location != null && location.hasCoordinates()) {
            NavigationHelper.openNavigationFromStopMap(this, currentStop.getLocation().getLatitude(), currentStop.getLocation().getLongitude());
        } else {
            toastManager.showLong(i18N.get("stop.not.geolocation"));
        }
    }

    /**
     * currentStop is replaced by the stop with changedStopKey, whichever stop that is, and the
     * screen is re-rendered.
     */
    @Override
    public void onStopChanged(String changedStopKey) {
        super.onStopChanged(changedStopKey);
        refreshStop(changedStopKey);
        fillResources();
    }

    /**
     * Null-safe because base class code may ask for the key before a stop is loaded.
     */
    @Override
    protected String getStopKey() {
        return currentStop == null ? null : currentStop.getKey();
    }

    @Override
    protected Object getSurveyObjectToMatch() {
        return currentStop;
    }

    @Override
    protected Integer getSurveyObjectIdToHistory() {
        return currentStop.getId();
    }

    @Override
    protected Integer getStopIdOfSurvey() {
        return currentStop.getId();
    }

    /**
     * Stops the timer and clears the flag when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        chronometerIsStarted = false;
        chronometer.stop();
    }

    /**
     * Fetches the stop's fields by id on the schedulers given by Rx.applySchedulers. Before
     * saving, a missing server arrival is filled from the local arrival (or from arriveActionTime
     * when the stop has none), and a missing server departure from the local one. It then persists
     * the merged stop, reloads currentStop and emits the fetched stop. A null fetch is logged,
     * emitted and then dropped by the filter, so subscribers only see non-null stops.
     */
    private Observable<Object> refreshCurrentStopByNetworkObservable() {
        return Observable.create(subscriber -> {
            try {
                Stop retrievedStop = stopService.retrieveNeededFields(currentStop.getId());
                if (retrievedStop != null) {
                    // This local copy shadows the field: it is the stop's recorded arrival when
                    // present, otherwise the pending arriveActionTime.
                    Date arriveActionTime = (currentStop.getActualArrival() == null) ? this.arriveActionTime : currentStop.getActualArrival();

                    // Use local actual arrival if is necessary
                    if (retrievedStop.getActualArrival() == null && arriveActionTime != null) {
                        retrievedStop.setActualArrival(arriveActionTime);
                    }

                    // Use local actual departure if is necessary
                    if (retrievedStop.getActualDeparture() == null && currentStop.getActualDeparture() != null) {
                        retrievedStop.setActualDeparture(currentStop.getActualDeparture());
                    }

                    // Update the needed fields
                    stopService.updateNeededFields(retrievedStop);

                    refreshCurrentStop();
                } else {
                    logger.w("Stop retrieved with `null` value");
                }
                subscriber.onNext(retrievedStop);
            } catch (MonetException e) {
                subscriber.onError(e);
            }
            subscriber.onCompleted();
        })
                .compose(Rx.applySchedulers())
                .filter(retrievedStop -> retrievedStop != null);
    }

    /**
     * Runs only with a connection, and each emitted stop triggers a re-render. The subscription is
     * added to compositeSubscription; errors are only logged.
     */
    private void refreshCurrentStopByNetwork() {
        if (networkUtil.hasConnection()) {
            Subscription subscription = refreshCurrentStopByNetworkObservable()
                    .subscribe(retrievedStop -> fillResources(),
                            error -> logger.e("Error trying update stop", error));
            compositeSubscription.add(subscription);
        } else {
            logger.e("Cancelling update of current stop because device don't has connection");
        }
    }

    private void refreshCurrentStop() {
        refreshStop(currentStop.getKey());
    }

    /**
     * The header titles are set on every call. If the list already has headers, this header is
     * removed before being added, so repeated calls do not stack it.
     */
    private void setUpHeaderView(final ListView listView) {
        if (etaStopsListHeader == null) {
            etaStopsListHeader = View.inflate(this, R.layout.eta_stop_list_header, null);
        }
        ((TextView) etaStopsListHeader.findViewById(R.id.nameHeader)).setText(StringUtil.toUpperCase(i18N.get("load.route.organization")));
        ((TextView) etaStopsListHeader.findViewById(R.id.dateHeader)).setText(StringUtil.toUpperCase(i18N.get("contacts.search.hint")));
        ((TextView) etaStopsListHeader.findViewById(R.id.etaHeader)).setText(StringUtil.toUpperCase(i18N.get("details.label.arrival")));
        ((TextView) etaStopsListHeader.findViewById(R.id.statusHeader)).setText(StringUtil.toUpperCase(i18N.get("status")));

        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(etaStopsListHeader);
        }
        listView.addHeaderView(etaStopsListHeader);
    }

    /**
     * A missing time shows "-:-". Otherwise the pattern is the session locale's date format, a
     * space, then its time format, with a new SimpleDateFormat built on each call.
     */
    private String formatTime(final Date date) {
        String s;
        if (date == null) {
            s = "-:-";
        } else {
            I18NLocale locale = Session.getSession().getI18nLocale();
            s = new SimpleDateFormat(locale.getDateFormat() + " " + locale.getTimeFormat()).format(date);
        }
        return s;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the driver still has to place the
     * call.
     */
    private void call(String number) {
        Intent startPhoneApp = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startActivity(startPhoneApp);
    }

    /**
     * Replaces currentStop with whatever stopService returns for the key.
     */
    private void refreshStop(String stopKey) {
        currentStop = stopService.getStop(stopKey);
    }

    /**
     * Acknowledging the dialog leaves the screen the same way a local redelivery does.
     */
    private void showDialogStopRedelivered() {
        dialogUtil.showStopEventDialog(this, (dialog, which)
                        -> redeliveryStopActionView(),
                i18N.get("stop.sync.redelivery"));
    }
}
