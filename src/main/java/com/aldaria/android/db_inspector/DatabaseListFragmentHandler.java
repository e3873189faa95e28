/*
 * Finds the app's database file among those DatabaseHelperHandler lists, copies and zips it into
 * the external path from MobileVersionService, then opens a chooser so the user can mail the zip
 * as an attachment. Injection supplies the logger and file helper. The activity is needed for the
 * file list, and the fragment starts the chooser.
 */
package com.aldaria.android.db_inspector;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;
import com.aldaria.android.fragment.base.BaseFragment;
import com.aldaria.driver.core.database.DatabaseHelperHandler;
import com.aldaria.driver.core.helper.FileHelper;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.MobileVersionService;

import java.io.File;
import java.util.List;

public class DatabaseListFragmentHandler {

    @Inject
    Logger logger;

    @Inject
    FileHelper fileHelper;

    @Inject
    public DatabaseListFragmentHandler() {

    }

    public void sendDatabaseEmail(Activity activity, BaseFragment fragment){

        List<File> databaseFiles = DatabaseHelperHandler.getDatabaseList(activity);

        // Falls back to the first file when no name matches. The list must hold at least one file,
        // since get(0) throws on an empty list.
        File aldaRiaDatabaseFile = databaseFiles.get(0);
        for (File databaseFile : databaseFiles){
            if (databaseFile.getName().endsWith("aldaria.db")){
                aldaRiaDatabaseFile = databaseFile;
                break;
            }
        }

        // Creates the external folder before copying, so that the destination and zip paths below
        // can be written.
        fileHelper.createExternalAldaRiaStoragePath();


        File orinFile = aldaRiaDatabaseFile;
        File destFile = new File(MobileVersionService.ALDARIA_EXTERNAL_PATH + "/" + "database.db");
        String zipDestination = MobileVersionService.ALDARIA_EXTERNAL_PATH + "/" + "zippedDB.a";
        try {
            // A failure here is only logged, so the mail chooser still opens and points at
            // whatever is at the zip path.
            fileHelper.copyAndZip(orinFile, destFile, zipDestination);
        } catch (Exception e) {
            logger.e("", e);
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("application/zip");

        //Add all the email addresses.
        String[] to = {"database-reports@example.com"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Local Database");
        // The attachment is a file URI to the zip written by copyAndZip above.
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(zipDestination)));

        fragment.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

}
