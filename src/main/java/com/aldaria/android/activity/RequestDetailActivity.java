/*
 * Shows the stored details of one queued server request and lets the user mail them. onCreate
 * loads the request from the DAO by the ID extra, and onResume fills the action type, last-try
 * time, service and last error each time the screen comes back. When the extra was absent, the
 * load failed or nothing was found, onResume shows a toast and closes the screen. The mail button
 * sends the request through an app chooser.
 */
package com.aldaria.android.activity;

import com.aldaria.android.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.dao.RequestDao;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.util.RequestMailHelper;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContentView(R.layout.activity_requests_detail)
public class RequestDetailActivity extends BaseActivity {

  @InjectView(R.id.status_service)
  private TextView actionType;
  @InjectView(R.id.status_added)
  private TextView date;
  @InjectView(R.id.status_error)
  private TextView error;
  @InjectView(R.id.status_service_label)
  private TextView labelActionType;
  @InjectView(R.id.status_added_label)
  private TextView labelDate;
  @InjectView(R.id.status_error_label)
  private TextView labelError;
  @InjectView(R.id.send_mail)
  private ImageButton sendMail;
  @Inject
  RequestDao requestDao;
  @Inject
  RequestMailHelper mailHelper;

  private Request request;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setResources();

    if (getIntent().hasExtra(BundleHelper.ID.getValue())) {
      try {
        // The 0 default is not reached because the extra was checked above; a DAO error is logged
        // and leaves request null, which onResume handles.
        request = requestDao.queryForId(getIntent().getIntExtra(BundleHelper.ID.getValue(), 0));
      } catch (MonetException e) {
        Ln.e(e);
      }
    }
  }

  private void setResources() {
    labelActionType.setText(i18N.get("status.action.type"));
    labelDate.setText(i18N.get("status.last.try"));
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (request == null) {
      toastManager.showLong(i18N.get("request.already.send"));
      finish();
    } else {
      actionType.setText(getActionType(request));
      date.setText(getFormattedDate(request.getLastTry()));
      // The label beside the error shows the request's service name.
      labelError.setText(request.getService());
      error.setText(request.getLastError());
    }
  }

  @Override
  protected void setListeners() {
    super.setListeners();
    sendMail.setOnClickListener(onSendMail);
  }


  private final View.OnClickListener onSendMail = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The mail helper takes a list, so the single request is wrapped in one.
      List<Request> requests = new ArrayList<Request>();
      requests.add(request);
      startActivity(Intent.createChooser(mailHelper.getMailIntent(requests), i18N.get("general.send.mail")));
    }
  };

  /**
   * Attempts from today show only the time in the session locale's time format, older ones its
   * date format; a null time shows "-".
   */
  private String getFormattedDate(Date lastTry) {
    String formattedDate;
    if (lastTry != null) {
      I18NLocale locale = Session.getSession().getI18nLocale();
      if (dateUtil.isToday(lastTry)) {
        formattedDate = dateUtil.getFormattedDate(lastTry, locale.getTimeFormat());
      } else {
        formattedDate = dateUtil.getFormattedDate(lastTry, locale.getDateFormat());
      }
    } else {
      formattedDate = "-";
    }
    return formattedDate;
  }

  private String getActionResource(AldariaServices actionType) {
    // ORDER_SIZE_UPDATE maps straight to "status.order"; other services turn their text into a key
    // by replacing "/" with "." and lowercasing, so a text "Stop/Update" gives
    // "status.stop.update".
    return actionType == AldariaServices.ORDER_SIZE_UPDATE ? "status.order"
        : "status." + actionType.getText().replace("/", ".").toLowerCase(Locale.getDefault());
  }

  private String getActionType(Request request) {
    // Without an action type, the raw service string is shown instead of a translation.
    return (request.getActionType() != null)
            ? i18N.get(getActionResource(request.getActionType())) :
            request.getService();
  }
}
