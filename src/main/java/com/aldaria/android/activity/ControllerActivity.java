/*
 * Decides on every resume which screen comes next and starts it. Without a configured server and a
 * locale it goes to ServerActivity. Otherwise phone registration comes first when asked for, then
 * the screens for a logged-in driver, and otherwise DriverActivity. For a logged-in driver the
 * hours-of-service state is checked, with the route screens considered last. Each chosen intent
 * carries FROM_CONTROLLER and FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.aldaria.android.activity;

import android.content.Intent;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.service.ConfigurationService;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.service.MobileConfigService;
import com.aldaria.driver.core.service.RouteService;
import com.aldaria.driver.core.util.ServerAddressHelper;
import com.aldaria.driver.core.util.SharedPreferenceHelper;

public class ControllerActivity extends BaseActivity {

  @Inject RouteService routeService;
  @Inject ServerAddressHelper serverHelper;
  @Inject MobileConfigService mobileConfigService;
  @Inject I18NLocaleService i18nLocaleService;
  @Inject ConfigurationService configurationService;

  @Override protected void onResume() {
    super.onResume();
    executeNextAction();
  }

  public void executeNextAction() {
    Intent intent;
    if (serverHelper.existsServerConfigured() && i18nLocaleService.hasI18nLocale()) {
      // Phone registration is offered only when FIRST_TIME_LOADING_APP is false and the mobile
      // configuration asks for it.
      if (!SharedPreferenceHelper.getBoolean(SharedPreferenceKey.FIRST_TIME_LOADING_APP.getValue())
          && mobileConfigService.askPhoneRegistration()) {
        intent = new Intent(this, PhoneRegistrationActivity.class);
      } else if (driverService.getCurrentDriver() != null && driverService.getCurrentDriver()
          .isLogged()) {

        // SHOULD_JUMP_HOS is cleared inside validateRouteListCriteria, so this branch is taken
        // only once per time the flag is set.
        if (configurationService.getStartHosOnStartRoute() && SharedPreferenceHelper.getBoolean(
            SharedPreferenceKey.SHOULD_JUMP_HOS.getValue())) {
          intent = validateRouteListCriteria();

        } else if (configurationService.getConfiguration().isRoutePreview()) {
          intent = new Intent(this, WelcomeRouteActivity.class);
        } else if (!hoursOfServiceService.isOnDuty() && !SharedPreferenceHelper.getBoolean(
            SharedPreferenceKey.SHOULD_JUMP_ON_DUTY.getValue())) {
          intent = new Intent(this, WorkTimeControlActivity.class);
        } else {
          // The driving screen is skipped when drive time is inferred from route actions, so the
          // checks fall through to break, lunch and route.
          if (hoursOfServiceService.isDriving() && !hoursOfServiceService
              .isInferringDriveTimeBasedRouteActions()) {
            intent = new Intent(this, DrivingControlActivity.class);
          } else if (hoursOfServiceService.isBreaking()) {
            intent = new Intent(this, BreakControlActivity.class);
          } else if (hoursOfServiceService.isLunching()) {
            intent = new Intent(this, LunchControlActivity.class);
          } else if (routeService.isPendingRouteEnabled()) {
            intent = getRouteIntent();
          } else {
            intent = new Intent(this, HoursOfServiceActivity.class);
          }
        }
      } else {
        intent = new Intent(this, DriverActivity.class);
      }
    } else {
      intent = new Intent(this, ServerActivity.class);
    }

    intent.putExtra(BundleHelper.FROM_CONTROLLER.getValue(), true);
    // Clears activities above an existing instance of the target, so the chosen screen is not
    // stacked on top of stale ones.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  /**
   * Clears SHOULD_JUMP_HOS and sets SHOULD_JUMP_ON_DUTY, so the next pass skips both this branch
   * and the on-duty screen. A ROUTE criteria opens route configuration; any other value, including
   * null, opens EquipmentActivity.
   */
  private Intent validateRouteListCriteria() {
    Intent intent;
    Configuration.RouteListCriteria routeListCriteria =
        configurationService.getConfiguration().getRouteListCriteria();
    SharedPreferenceHelper.setBoolean(SharedPreferenceKey.SHOULD_JUMP_HOS.getValue(), false);
    SharedPreferenceHelper.setBoolean(SharedPreferenceKey.SHOULD_JUMP_ON_DUTY.getValue(), true);
    if (routeListCriteria != null && routeListCriteria
        == Configuration.RouteListCriteria.ROUTE) {
      intent = new Intent(this, ConfigureRouteActivity.class);
    } else {
      intent = new Intent(this, EquipmentActivity.class);
    }
    return intent;
  }

  private Intent getRouteIntent() {
    Intent intent;
    // SmartTrack drivers get their own home screen instead of the route welcome screen.
    if (driverService.isDriverSmartTrack()) {
      intent = new Intent(this, SmartTrackHomeActivity.class);
    } else {
      intent = new Intent(this, WelcomeRouteActivity.class);
    }
    return intent;
  }
}
