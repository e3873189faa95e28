/*
 * Handles a broadcast by copying the app's first database file to "Aldaria/database/aldaria.db"
 * under external storage, logging any IOException instead of rethrowing it.
 */
package com.aldaria.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.aldaria.driver.core.database.DatabaseHelperHandler;
import com.aldaria.driver.core.helper.FileHelper;

import java.io.File;
import java.io.IOException;

public class CopyDatabaseReceiver extends BaseReceiver {

    @Override
    protected void handleReceive(Context context, Intent intent) {
        copyDatabaseToSdCard(context);
    }

    private void copyDatabaseToSdCard(Context context) {
        final File sd = new File(Environment.getExternalStorageDirectory(), "Aldaria/database");

        try {
            // Only the first entry of the database list is copied; any other database files are
            // skipped.
            final File databaseFile = DatabaseHelperHandler.getDatabaseList(context).get(0);
            final File imageTo = new File(sd, "aldaria.db");
            FileHelper.copyFile(databaseFile, imageTo);
        } catch (IOException e) {
            logger.e("CopyDatabaseReceiver", "Error copying database", e);
        }
    }
}
