/*
 * Lets a logged-in driver identify the equipment being used, by typing or scanning a key, and then
 * moves on to route loading. The key field is prefilled from shared preferences or from QR data.
 * The SAVE action runs ValidateEquipmentTask, whose listener stores a single match, opens
 * ListEquipmentActivity when there are several, or alerts when there are none. Once an equipment
 * is current, validateLoadRoute either runs HasRouteTask for smart-track drivers, leading to
 * LoadingActivity or SmartTrackStartActivity, or opens LoadingActivity directly. Those screens
 * report back through onActivityResult and treatLoadRouteResponse.
 */
package com.aldaria.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.activity.list.ListEquipmentActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.task.HasRouteTask;
import com.aldaria.android.task.ValidateEquipmentTask;
import com.aldaria.android.task.listener.DialogActivityAdapter;
import com.aldaria.android.task.listener.TaskResultListener;
import com.aldaria.android.util.QrCodeUtil;
import com.aldaria.driver.core.constant.RequestCode;
import com.aldaria.driver.core.constant.ResultCode;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.QrCodeData;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.logger.UserIdentifierProvider;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.EquipmentService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.MobileVersionService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.aldaria.driver.core.util.StringUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(2130903095)
public class EquipmentActivity extends BaseActivity {

    @Inject
    ConfigurationService configurationService;
    @Inject
    EquipmentService equipmentService;
    @Inject
    LoginService loginService;
    @Inject
    HasRouteTask hasRouteTask;
    @Inject
    MobileVersionService versionManager;
    @Inject
    QrCodeUtil qrCodeUtil;
    @Inject
    RouteService routeService;
    @Inject
    UserIdentifierProvider userIdentifierProvider;
    @Inject
    ValidateEquipmentTask validateEquipmentTask;

    @InjectView(R.id.label_version)
    private TextView labelVersion;
    @InjectView(R.id.label_equipment)
    private TextView equipment;
    @InjectView(R.id.edit_text_equipment)
    private EditText editEquipment;

    /**
     * Created by dialogActivityAdapter.showDialog and closed by dismissDialog. It stays null until
     * the first progress dialog is shown, which is why dismissDialog checks for null.
     */
    private ProgressDialog progressDialog;

    private final DialogActivityAdapter dialogActivityAdapter =
        new DialogActivityAdapter() {
            @Override
            public void showDialog(String msg) {
                progressDialog = dialogUtil.getProgressDialogBuilder().show(
                    EquipmentActivity.this,
                    i18N.get("aldaRia.label"),
                    msg,
                    true);
                // The dialog cannot be cancelled, so the user cannot leave it while validation is
                // running.
                progressDialog.setCancelable(false);
            }

            @Override
            public void dismissDialog() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void finishActivity(int resultCode) {
                // do nothing
            }

        };

    private final TaskResultListener<List<Equipment>> resultListener =
        new TaskResultListener<List<Equipment>>() {
            @Override
            public void onSuccess(List<Equipment> result) {
                // A null list finishes the screen. An empty list only shows an alert and leaves
                // the typed key in place for correction. Exactly one match is saved directly, and
                // several matches go to a chooser screen.
                if (result == null) {
                    EquipmentActivity.this.finish();
                } else if (result.isEmpty()) { // No equipment found
                    dialogUtil.getAlertDialogBuilder().alertDialogOneButton(
                        i18N.get("aldaRia.label"),
                        i18N.get("equipment.not.found"),
                        i18N.get("general.button.ok"),
                        EquipmentActivity.this,
                        null);
                } else if (result.size() == 1) { // One equipment
                    saveEquipment(result.get(0));
                } else { // More than one equipment
                    chooseEquipment(result);
                }

                // Runs after every successful result, whichever branch was taken, so crash reports
                // carry the current equipment info.
                logger.crashlyticsSetString("GM_EQUIPMENT", userIdentifierProvider.getEquipmentInfo());
            }

            @Override
            public void onError(MonetException error) {
                dialogUtil.getErrorDialogBuilder().show(
                    EquipmentActivity.this,
                    i18N.get("aldaRia.label"),
                    null,
                    error);
            }

            @Override
            public void onInterrupt() {
                // do nothing
            }

        };

    private final QrCodeUtil.QrCodeResponseListener qrCodeResponseListener =
        new QrCodeUtil.QrCodeResponseListener() {
            @Override
            public void onResult(String result) {
                editEquipment.setText(result);
            }

            @Override
            public void onResult(QrCodeData result) {
                handleQrCodeData(result);
            }
        };

    private final TaskResultListener<Boolean> hasRouteResultListener = new TaskResultListener<Boolean>() {
        @Override
        public void onSuccess(Boolean hasRoute) {
            // Smart-track drivers who have a route go through route loading; those without one
            // start the smart-track flow instead.
            if (hasRoute) {
                loadRoute();
            } else {
                startSmartTrackActivity();
            }
        }

        @Override
        public void onError(MonetException error) {
            // do nothing
        }

        @Override
        public void onInterrupt() {
            // do nothing
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResources();

        // The listener is attached once here, because HasRouteTask is executed later from
        // validateLoadRoute, either after a direct save or after a choice from the list.
        hasRouteTask.setResultListener(hasRouteResultListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so returning to this screen after a logout, or while a pending
        // route is enabled, sends the user to the controller activity.
        if (!driverService.isCurrentDriverLogged() || routeService.isPendingRouteEnabled()) {
            goToControllerActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping the screen cancels the validation task, with true asking that work already
        // running be interrupted.
        if (validateEquipmentTask != null) {
            validateEquipmentTask.cancel(true);
        }
    }

    private void setResources() {
        equipment.setText(i18N.get("equipment.login"));
        editEquipment.setHint(i18N.get("equipment.hint.login"));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        labelVersion.setText(i18N.get("general.version", new Object[]{versionManager.getDriverVersion()}));
        // The stored key is loaded first, so QR data, when present, overwrites it in the field on
        // the next line.
        loadEquipment();

        if (qrCodeUtil.hasQrCodeData()) {
            handleQrCodeData(qrCodeUtil.getQrCodeData());
        }
    }

    private void handleQrCodeData(QrCodeData qrCodeData) {
        editEquipment.setText(qrCodeData.getEquipment());

        // Only automatic QR data that carries an equipment key starts validation right away.
        // Otherwise the key is only filled in, and the user confirms it with SAVE.
        if (qrCodeData.isAuto() && qrCodeData.getEquipment() != null) {
            // The key was already copied into the edit field, and validateEquipment reads it from
            // there. Clearing locale, server, login, password and equipment from the QR data
            // therefore does not affect the validation.
            prepareQrCodeData(qrCodeData);
            validateEquipment();
        }
    }

    private void prepareQrCodeData(QrCodeData qrCodeData) {
        qrCodeData.setLocale(null);
        qrCodeData.setServer(null);
        qrCodeData.setLogin(null);
        qrCodeData.setPassword(null);
        qrCodeData.setEquipment(null);
    }

    /**
     * If there is an equipment id saved in the shared preferences, show it in
     * the 'editEquipment' field.
     */
    private void loadEquipment() {
        String equipmentKey = SharedPreferenceHelper.getString(SharedPreferenceKey.EQUIPMENT_KEY.getValue());
        if (equipmentKey != null) {
            editEquipment.setText(equipmentKey);
        }
    }

    private void openQrCodeScan() {
        qrCodeUtil.openQRCodeScan(this);
    }

    /**
     * Runs the validation task for the typed equipment key, or asks for a key
     * when none was typed.
     */
    private void validateEquipment() {
        String equipmentKey = editEquipment.getText().toString();
        // For a blank key, no task runs and an alert asks for the equipment id. Otherwise the
        // adapter, the key and the listener are set on the task before each execute.
        if (!StringUtil.isEmpty(equipmentKey)) {
            validateEquipmentTask.setDialogActivityAdapter(dialogActivityAdapter);
            validateEquipmentTask.setEquipmentKey(equipmentKey);
            validateEquipmentTask.setResultListener(resultListener);
            validateEquipmentTask.execute();
        } else {
            dialogUtil.getAlertDialogBuilder().alertDialogOneButton(
                i18N.get("aldaRia.label"),
                i18N.get("equipment.idRequired"),
                i18N.get("general.button.ok"),
                this,
                null);
        }
    }

    @Override
    protected boolean onPrepareToBuildMenu(Menu menu) {
        return buildMenu(menu, UIKey.EQUIPMENT, UIState.ON_DUTY);
    }

    @Override
    protected void onMenuOptionSelected(UIAction action) {
        switch (action) {
            case SAVE:
                validateEquipment();
                break;
            case QR_CODE_READ:
                openQrCodeScan();
                break;
            case CAMERA:
                catchPhoto();
                break;
            default:
                super.onMenuOptionSelected(action);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Route loading and smart-track start report back with the same result codes, so both
            // are handled by treatLoadRouteResponse.
            case RequestCode.LOAD_ROUTE:
            case RequestCode.SMART_TRACK_START:
                treatLoadRouteResponse(resultCode);
                break;
            case RequestCode.QR_CODE_SCAN:
                qrCodeUtil.handleQrCodeResponse(this, resultCode, data, qrCodeResponseListener);
                break;
            case RequestCode.LIST_EQUIPMENT:
                // Only a RESULT_OK from the list screen continues to the route step, which reads
                // the current equipment from equipmentService rather than from the intent.
                if (resultCode == RESULT_OK) {
                    validateLoadRoute();
                }
                break;
            default:
                // no case matches
                break;
        }
    }

    private void treatLoadRouteResponse(int resultCode) {
        switch (resultCode) {
            // 0 is the value of RESULT_CANCELED, so a cancelled loading screen clears route data.
            // ROUTE_NOT_FOUND shows a toast, and ROUTE_SAVED goes to the controller activity.
            case 0:
                loginService.cleanRouteData();
                break;
            case ResultCode.ROUTE_NOT_FOUND:
                toastManager.showLong(i18N.get("equipment.route.notFound"));
                break;
            case ResultCode.ROUTE_SAVED:
                goToControllerActivity();
                break;
            default:
                // no case matches
                break;
        }
    }

    private void loadRoute() {
        Intent intentLoad = new Intent(this, LoadingActivity.class);
        startActivityForResult(intentLoad, RequestCode.LOAD_ROUTE);
    }

    private void validateLoadRoute() {
        Equipment equipment = equipmentService.getCurrentEquipment();

        // Without a current equipment the route step stops with a toast. Smart-track drivers are
        // first checked for an existing route, and every other driver goes straight to
        // LoadingActivity.
        if (equipment == null) {
            toastManager.showLong(i18N.get("equipment.not.found"));
        } else if (driverService.isDriverSmartTrack()) {
            hasRouteTask.execute();
        } else {
            loadRoute();
        }
    }

    private void saveEquipment(Equipment equipment) {
        // The key is stored in preferences so that loadEquipment prefills it the next time this
        // screen is created. The equipment is then stored through the service before the route
        // step reads it back.
        SharedPreferenceHelper.setString(SharedPreferenceKey.EQUIPMENT_KEY.getValue(), equipment.getKey());
        equipmentService.createOrUpdateEquipment(equipment);

        validateLoadRoute();
    }

    private void chooseEquipment(List<Equipment> equipments) {
        // The candidates are handed to ListEquipmentActivity through the equipment service, not as
        // intent extras.
        equipmentService.setTempEquipments(equipments);

        Intent intent = new Intent(this, ListEquipmentActivity.class);
        startActivityForResult(intent, RequestCode.LIST_EQUIPMENT);
    }

    private void startSmartTrackActivity() {
        Intent intentSmartTrack = new Intent(this, SmartTrackStartActivity.class);
        startActivityForResult(intentSmartTrack, RequestCode.SMART_TRACK_START);
    }

    @Override
    public void onBackPressed() {
        Configuration configuration = configurationService.getConfiguration();
        Configuration.RouteListCriteria criteria = configuration.getRouteListCriteria();

        // When HOS starts on route start, back opens route configuration if the list criteria is
        // ROUTE, and hours of service otherwise, passing the START_HOS_ON_START_ROUTE_ENABLED
        // flag. This screen is not finished on that path; in every other case the default back
        // behaviour applies.
        if (configurationService.getStartHosOnStartRoute()) {
            Intent intent;

            if (criteria != null && criteria == Configuration.RouteListCriteria.ROUTE) {
                intent = new Intent(this, ConfigureRouteActivity.class);
            } else {
                intent = new Intent(this, HoursOfServiceActivity.class);
            }

            intent.putExtra(BundleHelper.START_HOS_ON_START_ROUTE_ENABLED.getValue(), true);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

}
