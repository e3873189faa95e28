/*
 * Standalone program that scans the domain source directory for ORMLite-annotated classes and
 * writes their table configuration into the assets file that DatabaseHelper opens when it is
 * constructed.
 */
package com.aldaria.driver.core.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    private static final String ORM_LITE_CONFIGURATION_FILE_DIRECTORY = "/aldaria-android/src/main/assets/";
    private static final String ORM_LITE_CONFIGURATION_FILE_PATH = ORM_LITE_CONFIGURATION_FILE_DIRECTORY + "ormlite_config.txt";

    private static final String ORM_LITE_CONFIGURATION_SEARCH_DIR = "src/main/java/com/aldaria/driver/core/domain/";

    public static void main(final String[] args) throws IOException, SQLException {
        // Both paths resolve against the working directory, so it must run from the module root
        // holding src/main/java; the output lands in the sibling aldaria-android module's assets.
        final File projectRootFile = new File("../");
        final File configSearchDirectory = new File(ORM_LITE_CONFIGURATION_SEARCH_DIR);

        final File destinationFile = new File(projectRootFile.getAbsolutePath(), ORM_LITE_CONFIGURATION_FILE_PATH);

        // Write configuration file (assets/ormlite_config.txt)
        writeConfigFile(destinationFile, configSearchDirectory);
    }
}
