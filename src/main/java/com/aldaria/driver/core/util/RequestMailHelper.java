/*
 * Builds an Android send-multiple email intent that reports pending requests. The subject comes
 * from the current Session's route, driver and app version, and the body lists each Request's
 * action, URL, body, last try and error. Two attachments are added: the CSV report path and a
 * zipped copy of the app database. getMailIntent is the entry point and needs Session.getSession()
 * to hold a driver.
 */
package com.aldaria.driver.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.database.DatabaseHelperHandler;
import com.aldaria.driver.core.domain.AldariaServices;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.helper.FileHelper;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.I18NLocaleService;
import com.aldaria.driver.core.service.LogService;
import com.aldaria.driver.core.service.MobileVersionService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Singleton
public class RequestMailHelper {

    private static final String JUMP_LINES = "\n\n";

    private static final String[] EMAIL_SUPPORT = {"queue-info@support.example"};

    @Inject
    Context context;

    @Inject
    DateUtil dateUtil;

    @Inject
    FileHelper fileHelper;

    @Inject
    I18N i18N;

    @Inject
    I18NLocaleService localeManager;

    @Inject
    LogService logService;

    @Inject
    Logger logger;

    @Inject
    ServerAddressHelper serverHelper;

    @Inject
    MobileVersionService versionManager;

    /**
     * With no route, the subject uses "email.small.title" with the driver name and version.
     * Otherwise it is the route date in the current locale's date format, then " - ", then
     * "email.title" filled with route id, driver name and version.
     */
    public Intent getMailIntent(List<Request> request) {
        Intent mail = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // This type is overwritten with "multipart/mixed" when attachFiles runs at the end of this
        // method.
        mail.setType("message/rfc822");
        Session session = Session.getSession();
        Route route = session.getRoute();
        if (route == null) {
            Object[] titleArgs = {session.getDriver().getName(), versionManager.getDriverVersion()};
            mail.putExtra(Intent.EXTRA_SUBJECT,
                          i18N.get("email.small.title", titleArgs));
        } else {
            mail.putExtra(Intent.EXTRA_SUBJECT,
                          dateUtil.getFormattedDate(route.getDate(), localeManager.getCurrentLocale().getDateFormat()) + " - " +
                                  i18N.get("email.title",
                                           route.getId(),
                                           session.getDriver().getName(),
                                           versionManager.getDriverVersion()));
        }

        mail.putExtra(Intent.EXTRA_EMAIL, EMAIL_SUPPORT);
        mail.putExtra(Intent.EXTRA_TEXT, getMailBody(request));
        attachFiles(mail);
        return mail;
    }

    private void attachFiles(Intent mail) {
        ArrayList<Uri> uris = new ArrayList<>();
        mail.setType("multipart/mixed");

        // The report comes first and the database second; both Uris are added whether or not their
        // files were actually written.
        uris.add(attachReport());
        uris.add(attachDatabase());

        mail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    private Uri attachReport() {
        return Uri.parse("file://" + logService.getCSVReportPath());
    }

    private String getMailBody(List<Request> request) {
        // Exactly one request gives its detail alone. Any other size, including zero, gives a
        // count header followed by each detail, so an empty list yields only the "0 ..." header
        // and a separator.
        return request.size() == 1 ? getDetailRequestMailBody(request.get(0)) : getRequestsMailBody(request);
    }

    private Uri attachDatabase() {

        List<File> databaseFiles = DatabaseHelperHandler.getDatabaseList(context);
        // The first listed file is the fallback when none ends with "aldaria.db". An empty list
        // throws IndexOutOfBoundsException here.
        File aldaRiaDatabaseFile = databaseFiles.get(0);
        for (File databaseFile : databaseFiles) {
            if (databaseFile.getName().endsWith("aldaria.db")) {
                aldaRiaDatabaseFile = databaseFile;
                break;
            }
        }

        // Creates the external directory before the copy and zip write into it.
        fileHelper.createExternalAldaRiaStoragePath();
        File orinFile = aldaRiaDatabaseFile;
        File destFile = new File(MobileVersionService.ALDARIA_EXTERNAL_PATH + "/database.db");
        String zipDestination = MobileVersionService.ALDARIA_EXTERNAL_PATH + "/zippedDB.a";

        try {
            // Any failure here is logged and dropped, so the Uri returned below may name a zip
            // that was never created.
            fileHelper.copyAndZip(orinFile, destFile, zipDestination);
        } catch (Exception e) {
            logger.e(RequestMailHelper.class.getSimpleName(), e);
        }

        return Uri.fromFile(new File(zipDestination));
    }

    private String getRequestsMailBody(List<Request> requests) {
        StringBuilder body = new StringBuilder();
        // For three requests the body starts with "3 " followed by the localized pending-requests
        // label.
        body.append(requests.size());
        body.append(" ");
        body.append(i18N.get("status.number.pending.requests"));
        body.append(JUMP_LINES);
        body.append("-------------------------------------");
        body.append(JUMP_LINES);
        for (Request request : requests) {
            body.append(getDetailRequestMailBody(request));
            body.append(JUMP_LINES);
            body.append("-------------------------------------");
            body.append(JUMP_LINES);
        }
        return body.toString();
    }

    /**
     * Every piece, including ": " and the blank-line separators, passes through i18N.get. The
     * output therefore depends on how that lookup treats text that is not a resource key.
     */
    private String getDetailRequestMailBody(Request request) {
        StringBuilder body = new StringBuilder();

        body.append(i18N.get("status.action.type"));
        body.append(i18N.get(": "));
        body.append(i18N.get(getActionType(request)));
        body.append(i18N.get(JUMP_LINES));
        body.append(i18N.get("status.request.url"));
        body.append(i18N.get(": "));
        // Shows the stored server address joined to the service with "/"; if no address is stored,
        // Java string concatenation yields "null/service".
        body.append(i18N.get(serverHelper.getServerAddress() + "/" + request.getService()));
        body.append(i18N.get(JUMP_LINES));
        body.append(i18N.get("status.request.body"));
        body.append(i18N.get(": "));
        body.append(i18N.get(request.getRequestBody()));
        body.append(i18N.get(JUMP_LINES));
        body.append(i18N.get("status.last.try"));
        body.append(i18N.get(": "));
        body.append(i18N.get(getFormattedDate(request.getLastTry())));
        body.append(i18N.get(JUMP_LINES));
        // The final line shows the last error, or the service name when the error is blank by
        // StringUtil.isEmpty.
        if (StringUtil.isEmpty(request.getLastError())) {
            body.append(i18N.get(request.getService()));
        } else {
            body.append(i18N.get(request.getLastError()));
        }
        return body.toString();
    }

    private String getActionResource(AldariaServices actionType) {
        // ORDER_SIZE_UPDATE maps to the fixed key "status.order". Other types build a key from
        // their text with slashes turned into dots, lowercased in the default locale; for example,
        // "stop/arrive" becomes "status.stop.arrive".
        String resource = actionType == AldariaServices.ORDER_SIZE_UPDATE ? "status.order" :
                "status." + actionType.getText().replace("/", ".").toLowerCase(Locale.getDefault());
        return resource;
    }

    private String getActionType(Request request) {
        // Requests without an action type show their raw service string instead of a localized
        // label.
        return request.getActionType() != null ? i18N.get(getActionResource(request.getActionType())) :
                request.getService();
    }

    private String getFormattedDate(Date lastTry) {
        String formattedDate;
        if (lastTry != null) {
            String dateFormat = localeManager.getCurrentLocale().getDateFormat();
            String timeFormat = localeManager.getCurrentLocale().getTimeFormat();
            // Joins the locale's date and time formats with " - ", so one pattern renders both
            // parts.
            formattedDate = dateUtil.getFormattedDate(lastTry, (dateFormat + " - " + timeFormat));
        } else {
            // A request that was never tried shows " - " in place of a date.
            formattedDate = " - ";
        }
        return formattedDate;
    }
}
