/*
 * Lets a logged-in driver choose an organization, a route key and a date, stores them in shared
 * preferences and downloads the route before opening EquipmentActivity. onCreate inflates the
 * layout, injects the views, fills the labels, restores the last successful route key, shows
 * today's date and fills the organization spinner with the driver's organization preselected.
 * Dates are shown in the locale's short format widened to two-digit day and month and a four-digit
 * year, and are turned into yyyy-MM-dd only when saved. The SAVE menu action writes the
 * preferences and starts the network download under a progress dialog; the result either moves on
 * or shows an error dialog.
 */
package com.aldaria.android.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.actionbarsherlock.view.Menu;
import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.SpinnerAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.android.domain.UIAction;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Organization;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.MobileVersionService;
import com.aldaria.driver.core.service.OrganizationService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;

public class ConfigureRouteActivity extends BaseActivity {

  // views are injected by ConfigureRouteActivity$$ViewInjector
  ImageButton calendarButton;
  TextView labelVersion;
  EditText inputRouteKey;
  TextView labelRouteKey;
  Spinner spinnerOrganizations;
  TextView inputRouteDate;
  TextView labelRouteDate;
  TextView labelOrganization;
  /**
   * Created by showDialog when a download starts; the result and error handlers dismiss it and
   * expect it to be set.
   */
  ProgressDialog progressDialog;
  @Inject OrganizationService organizationService;
  @Inject RouteService routeService;
  /**
   * Stays null until getAdapterOrganizations runs in onCreate, and setPositionByDriverOrganization
   * reads it afterwards.
   */
  List<Organization> organizationList = null;
  /**
   * Hold the day, zero-based month and year that the date picker opens with; only selectDate sets
   * them.
   */
  private int mDay, mMonth, mYear;
  @Inject MobileVersionService versionManager;
  @Inject ConfigurationService configurationService;

  private void setTextValues() {
    // The organization label text takes one format argument, filled here with an empty string.
    labelOrganization.setText(i18N.get("equipment.organization", (Object) ""));
    labelRouteKey.setText(i18N.get("route.activity.route"));
    labelRouteDate.setText(i18N.get("route.activity.date"));
    labelVersion.setText(i18N.get("general.version", (Object) versionManager.getDriverVersion()));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2130903113);
    // Must run after setContentView, because the injector looks the views up in the layout that
    // was just inflated.
    ButterKnife.inject(this);
    setTextValues();
    loadRouteKey();
    inputRouteDate.setText(applyFormatDate(DateUtil.getActualDate()));
    // The adapter is built first because building it fills organizationList, which the next call
    // searches.
    spinnerOrganizations.setAdapter(getAdapterOrganizations());
    setPositionByDriverOrganization();
  }

  @Override protected void onResume() {
    super.onResume();
    // Checked on every resume, so coming back after a logout, or while a pending route is enabled,
    // hands control back to the controller screen.
    if (!driverService.isCurrentDriverLogged() || routeService.isPendingRouteEnabled()) {
      goToControllerActivity();
    }
  }

  /**
   * Opens the picker on the date currently shown in inputRouteDate, parsed with the widened locale
   * format.
   */
  public void selectDate(View view) {
    final Calendar c = Calendar.getInstance();
    Date selectedDate = getSelectedDate();
    c.setTime(selectedDate);
    mDay = c.get(Calendar.DAY_OF_MONTH);
    mMonth = c.get(Calendar.MONTH);
    mYear = c.get(Calendar.YEAR);
    // date picker dialog
    DatePickerDialog dpd =
        new DatePickerDialog(ConfigureRouteActivity.this, new DatePickerDialog.OnDateSetListener() {

          @Override
          public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is zero-based, hence the +1: monthOfYear 2 with dayOfMonth 5
            // gives "5/3/" followed by the year, which applyFormatDate parses with dd/MM/yyyy.
            applyFormatDate(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
          }
        }, mYear, mMonth, mDay);
    dpd.show();
  }

  /**
   * Turns the picker's d/M/yyyy text into the widened locale format shown in inputRouteDate, or
   * shows an error dialog if it cannot be parsed.
   */
  private void applyFormatDate(String date) {
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
      Date d = sdf.parse(date);
      inputRouteDate.setText(applyFormatDate(d));
    } catch (ParseException e) {
      handleErrorDatePicker(e.toString());
    }
  }

  /**
   * ROUTE_KEY_SAVED is written only in onRouteSaved, so the field is prefilled with the key of the
   * last route that downloaded successfully.
   */
  private void loadRouteKey() {
    String savedRouteKeyData = SharedPreferenceHelper.getString(
        SharedPreferenceKey.ROUTE_KEY_SAVED.getValue());
    if (savedRouteKeyData != null) {
      inputRouteKey.setText(savedRouteKeyData);
    }
    inputRouteKey.setHint(i18N.get("routeKey.hint.login"));
  }

  /**
   * The loop does not stop at the first match, so the last organization with the driver's id is
   * selected; with no match the spinner keeps its default selection.
   */
  private void setPositionByDriverOrganization() {
    int driverOrganization = driverService.getCurrentDriver().getOrganization().getId();
    for (int i = 0; i < organizationList.size(); i++) {
      if (driverOrganization == organizationList.get(i).getId()) {
        spinnerOrganizations.setSelection(i);
      }
    }
  }

  /**
   * Returns null when the shown text does not parse in the widened locale format, after logging
   * the error.
   */
  private Date getSelectedDate() {
    Date date = null;
    String selectedDate = inputRouteDate.getText().toString();
    try {
      date = getSimpleDateFormat().parse(selectedDate);
    } catch (ParseException e) {
      logger.log("Error converting date", e);
    }
    return date;
  }

  @Override protected void onMenuOptionSelected(UIAction uiAction) {
    super.onMenuOptionSelected(uiAction);
    switch (uiAction) {
      case SAVE:
        Organization seletectedOrganization = (Organization) spinnerOrganizations.getSelectedItem();
        // Saving is refused with an error dialog when the date or key is empty or the chosen
        // organization has no description; nothing is written in that case.
        if (inputRouteDate.getText().toString().equals("") || inputRouteKey.getText().toString()
            .equals("") || seletectedOrganization.getDescription() == null) {
          dialogUtil.getErrorDialogBuilder()
              .show(this, i18N.get("aldaRia.label"), i18N.get("route.activity.fieldIsEmpty"),
                  null);
        } else {
          String inputFormatted = null;
          try {
            inputFormatted = convertDate(inputRouteDate.getText().toString());
          } catch (ParseException e) {
            logger.log("Error converting date", e);
            downloadingRouteConfigurations();
            break;
          }
          String inputRouteKeyFormatted = inputRouteKey.getText().toString();
          // ROUTE_KEY is written on every save attempt, while ROUTE_KEY_SAVED is updated only
          // after a successful download.
          SharedPreferenceHelper.setInt(SharedPreferenceKey.ORGANIZATION_ID.getValue(),
              seletectedOrganization.getId());
          SharedPreferenceHelper.setString(SharedPreferenceKey.ROUTE_DATE.getValue(),
              inputFormatted);
          SharedPreferenceHelper.setString(SharedPreferenceKey.ROUTE_KEY.getValue(),
              inputRouteKeyFormatted);
          downloadingRouteConfigurations();
        }
        break;
      default:
        super.onMenuOptionSelected(uiAction);
        break;
    }
  }

  /**
   * Reads the shown date in the widened locale format and writes it as yyyy-MM-dd; in a
   * month-first locale, "03/05/" plus a four-digit year becomes that year followed by "-03-05".
   */
  private String convertDate(String input) throws ParseException {
    Date inputDate = getSimpleDateFormat().parse(input);
    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
    return outputFormat.format(inputDate);
  }

  /**
   * Starts from the locale's short date pattern and widens each run of y, M and d. A pattern such
   * as M/d/yy becomes MM/dd/yyyy, and runs that are already wide stay unchanged. The cast depends
   * on getDateInstance returning a SimpleDateFormat.
   */
  private SimpleDateFormat getSimpleDateFormat() {
    DateFormat format =
        SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, java.util.Locale.getDefault());
    SimpleDateFormat sdf = (SimpleDateFormat) format;
    sdf.applyPattern(sdf.toPattern().replaceAll("y+", "yyyy"));
    sdf.applyPattern(sdf.toPattern().replaceAll("M+", "MM"));
    sdf.applyPattern(sdf.toPattern().replaceAll("d+", "dd"));
    return sdf;
  }

  private String applyFormatDate(Date date) {
    SimpleDateFormat sdf = getSimpleDateFormat();
    return sdf.format(date.getTime());
  }

  /**
   * Dismisses any earlier progress dialog first, so repeated saves do not stack dialogs.
   */
  private void showDialog(String msg) {
    dialogUtil.safeDismissDialog(this, progressDialog);
    progressDialog = dialogUtil.getProgressDialogBuilder()
        .show(this, i18N.get("aldaRia.label"), msg, true);
  }

  private void downloadingRouteConfigurations() {
    showDialog(i18N.get("route.activity.download"));
    // bindActivity ties the callbacks to this activity and delivers them on the main thread. The
    // raw Action1 types are why both callbacks cast their argument.
    Subscription subscription = AndroidObservable.bindActivity(this,
        routeService.retrieveRouteFromNetwork()).subscribe(new Action1() {
      @Override public void call(Object o) {
        onRouteSaved((Route) o);
      }
    }, new Action1() {
      @Override public void call(Object o) {
        handleError((Throwable) o);
      }
    });
    // Kept in the compositeSubscription inherited from BaseActivity.
    compositeSubscription.add(subscription);
  }

  /**
   * Any download error that is not a MonetException is wrapped in one.
   */
  private void handleError(Throwable throwable) {
    // The progress dialog is dismissed before the error dialog is shown.
    progressDialog.dismiss();
    dialogUtil.getErrorDialogBuilder().show(this, MonetException.wrap(throwable));
  }

  /**
   * Used when the downloaded route already has an actual completion value, meaning it cannot be
   * started again.
   */
  private void handleErrorRouteCompleted() {
    progressDialog.dismiss();
    dialogUtil.getErrorDialogBuilder()
        .show(this, i18N.get("aldaRia.label"), i18N.get("route.actualComplete"), null);
  }

  private void handleErrorDatePicker(String message) {
    dialogUtil.getErrorDialogBuilder().show(this, new MonetException(message));
  }

  private void onRouteSaved(Route route) {
    // A null actual completion means the route is still open, so its id and the key used are
    // stored before EquipmentActivity opens.
    if (route.getActualComplete() == null) {
      progressDialog.dismiss();
      SharedPreferenceHelper.setInt(SharedPreferenceKey.ROUTE_ID.getValue(), route.getId());
      SharedPreferenceHelper.setString(SharedPreferenceKey.ROUTE_KEY_SAVED.getValue(),
          inputRouteKey.getText().toString());
      startActivity(new Intent(this, EquipmentActivity.class));
    } else {
      handleErrorRouteCompleted();
    }
  }

  @Override protected boolean onPrepareToBuildMenu(Menu menu) {
    // Builds the menu for UIKey.CONFIGURE_ROUTE; its SAVE item comes back through
    // onMenuOptionSelected.
    return buildMenu(menu, UIKey.CONFIGURE_ROUTE, null);
  }

  private SpinnerAdapter getAdapterOrganizations() {
    try {
      organizationList = organizationService.queryForAll();
    } catch (MonetException e) {
      logger.e("", e);
      organizationList = new ArrayList<Organization>();
    }
    SpinnerAdapter adapter = new SpinnerAdapter(this);
    adapter.setContent(organizationList);
    return adapter;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onBackPressed() {
    // When hours of service must start with the route, Back opens HoursOfServiceActivity with that
    // flag set instead of leaving this screen.
    if (configurationService.getStartHosOnStartRoute()) {
      Intent hosIntent = new Intent(this, HoursOfServiceActivity.class);
      hosIntent.putExtra(BundleHelper.START_HOS_ON_START_ROUTE_ENABLED.getValue(), true);
      startActivity(hosIntent);
    } else {
      super.onBackPressed();
    }
  }
}
