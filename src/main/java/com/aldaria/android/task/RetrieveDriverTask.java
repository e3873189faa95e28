/*
 * Logs a driver in and loads their state in the background; login and password must be set through
 * the setters before execution. call() shortens the HTTP timeout, stores the login in shared
 * preferences and in a session driver, and runs the login service. It then looks the driver up on
 * the network by login, sends the pending queue and fetches the hours-of-service status, returning
 * both as a RetrieveDriverResult. onFinally restores the longer timeout and closes the progress
 * dialog. On a connectivity failure, onException marks the locally stored driver as logged in when
 * the entered credentials match it.
 */
package com.aldaria.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.inject.Inject;
import com.aldaria.android.task.result.RetrieveDriverResult;
import com.aldaria.driver.core.constant.SharedPreferenceKey;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.exception.ConnectionNoAvailableException;
import com.aldaria.driver.core.service.DriverService;
import com.aldaria.driver.core.service.HoursOfServiceService;
import com.aldaria.driver.core.service.LoginService;
import com.aldaria.driver.core.service.QueueService;
import com.aldaria.driver.core.util.SharedPreferenceHelper;
import com.solberen.webclient.exception.MonetException;
import com.solberen.webclient.http.MonetHttpClientFactory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;

import roboguice.util.Ln;

public class RetrieveDriverTask extends RoboAsyncTaskCallback<RetrieveDriverResult> {

    @Inject
    DriverService driverService;

    @Inject
    LoginService loginService;

    @Inject
    QueueService queueService;

    @Inject
    HoursOfServiceService hoursOfServiceService;

    private String login;

    private String password;

    private ProgressDialog progressDialog;


    @Inject
    protected RetrieveDriverTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() throws Exception {
        // showDialog, dialogUtil and i18N are inherited. Cancelling the dialog cancels the task
        // with interruption allowed.
        if (showDialog) {
            progressDialog = dialogUtil.getProgressDialogBuilder().show(context, i18N.get("aldaRia.label"),
                    i18N.get("driver.validating.user"), true, true, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    RetrieveDriverTask.this.cancel(true);
                }
            });
        }
    }

    @Override
    public RetrieveDriverResult call() throws Exception {
        // The 10-second timeout is set on the shared default factory, so other requests made while
        // this task runs also use it until onFinally sets 60 seconds.
        MonetHttpClientFactory.getDefault().setTimeoutInMilliseconds(10000);
        Driver currentDriver = authenticateDriver(login, password);
        // The queue is sent only after the driver was found, so a failed login leaves queued items
        // unsent.
        queueService.sendAllQueue();
        HoursOfService hoursOfService = hoursOfServiceService.getStatus(currentDriver);
        return new RetrieveDriverResult(currentDriver, hoursOfService);
    }

    @Override
    protected void onFinally() throws RuntimeException {
        MonetHttpClientFactory.getDefault().setTimeoutInMilliseconds(60000);
        if (showDialog && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        treatException(e);
        super.onException(e);
    }

    private void treatException(Exception e) {
        checkLoginOffline(e);
    }

    public void checkLoginOffline(Exception e) {
        // A missing connection or an IOException cause counts as offline, but an
        // InterruptedIOException cause does not. For example, a SocketTimeoutException is both, so
        // a timeout never re-logs the driver.
        if (e instanceof ConnectionNoAvailableException || e.getCause() instanceof IOException) {
            Driver driver = driverService.getCurrentDriver();
            if (isSameDriver(driver) && !(e.getCause() instanceof java.io.InterruptedIOException)) {
                reLogDriver(driver);
            }
        }
    }

    private boolean isSameDriver(Driver driver) {
        // The login is compared ignoring case, against the trimmed entered value; the password
        // must match exactly. For example, a stored login "user1" matches an entered " USER1 ".
        // login must be non-null here, or trim throws.
        return driver != null && driver.getLogin().equalsIgnoreCase(login.trim()) && driver.getPassword().equals(password);
    }

    private void reLogDriver(Driver driver) {
        // The stored driver is marked as logged in and persisted. onException still passes the
        // exception on to the superclass afterwards.
        driver.setLogged(true);
        driverService.update(driver);
    }

    private Driver authenticateDriver(String login, String password) throws MonetException {
        // The login is saved before authentication, so it stays stored even when the login fails.
        SharedPreferenceHelper.setString(SharedPreferenceKey.DRIVER_LOGIN.getValue(), login);
        saveDriverInfoInSession(login, password);
        loginService.login();
        return retrieveDrivers(login, password);
    }

    private void saveDriverInfoInSession(String login, String password) {
        Driver driver = new Driver();
        driver.setLogin(login);
        driver.setPassword(password);
        // The session holds the typed credentials before loginService.login runs.
        Session.getSession().addDriver(driver);
    }

    private Driver retrieveDrivers(String login, String password) throws MonetException {

        Driver driverToSearch = new Driver();
        driverToSearch.setLogin(login);
        List<Driver> remoteDriverList = driverService.retrieveDriverFromNetwork(driverToSearch);

        // Exactly one match is required; more than one match and no match each raise a
        // MonetException with its own message key.
        if (remoteDriverList.size() > 1) {
            Ln.w("Exist more than one user with the same login.");
            throw new MonetException("Exist more than one user with the same login.", "driver.more.one.credentials");
        }

        if (remoteDriverList.isEmpty()) {
            Ln.w("Not exist driver - " + login);
            throw new MonetException("There are no users with this login", "driver.no.users.login");
        }
        Driver driver = remoteDriverList.get(0);
        // The entered password is set on the found driver, so the returned driver carries the
        // credentials used to log in.
        driver.setPassword(password);
        return driver;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLogin(String login) {
        this.login = login;
    }

}
