/*
 * Singleton ORMLite open helper for the local SQLite database "aldaria.db", built with the table
 * configuration read from the assets file ormlite_config.txt. On a fresh install onCreate builds
 * every listed table. On any version change, onUpgrade drops the tables in tables, copies the
 * stored server URL into preferences, and then calls onCreate to rebuild them. Tables in
 * tablesIfNotExists are never dropped, so their rows outlive upgrades.
 */
package com.aldaria.driver.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.domain.AccountType;
import com.aldaria.driver.core.domain.CancelCode;
import com.aldaria.driver.core.domain.Checkpoint;
import com.aldaria.driver.core.domain.Configuration;
import com.aldaria.driver.core.domain.CoordinateEventLog;
import com.aldaria.driver.core.domain.DelayType;
import com.aldaria.driver.core.domain.DeviceStatisticLog;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.ETAStop;
import com.aldaria.driver.core.domain.Entity;
import com.aldaria.driver.core.domain.Equipment;
import com.aldaria.driver.core.domain.GlobalConfiguration;
import com.aldaria.driver.core.domain.Helper;
import com.aldaria.driver.core.domain.HoursOfService;
import com.aldaria.driver.core.domain.HoursOfServiceEvent;
import com.aldaria.driver.core.domain.HoursOfServiceLog;
import com.aldaria.driver.core.domain.HoursOfServiceType;
import com.aldaria.driver.core.domain.I18NLocale;
import com.aldaria.driver.core.domain.I18NResource;
import com.aldaria.driver.core.domain.LauncherVersion;
import com.aldaria.driver.core.domain.LineItem;
import com.aldaria.driver.core.domain.LineItemQuantity;
import com.aldaria.driver.core.domain.LocalConfiguration;
import com.aldaria.driver.core.domain.LocalCoordinate;
import com.aldaria.driver.core.domain.LocalCoordinateRecord;
import com.aldaria.driver.core.domain.LocalPosition;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.LocationConsignee;
import com.aldaria.driver.core.domain.LocationOverrideTimeWindow;
import com.aldaria.driver.core.domain.LocationType;
import com.aldaria.driver.core.domain.LocationUDF;
import com.aldaria.driver.core.domain.Log;
import com.aldaria.driver.core.domain.MobileConfig;
import com.aldaria.driver.core.domain.MobileDevice;
import com.aldaria.driver.core.domain.MobileIntent;
import com.aldaria.driver.core.domain.MobileInterfaceBuilder;
import com.aldaria.driver.core.domain.MobileUI;
import com.aldaria.driver.core.domain.MobileUIAction;
import com.aldaria.driver.core.domain.MobileUIDependence;
import com.aldaria.driver.core.domain.MobileUIState;
import com.aldaria.driver.core.domain.NetworkRegister;
import com.aldaria.driver.core.domain.NodeConfiguration;
import com.aldaria.driver.core.domain.Order;
import com.aldaria.driver.core.domain.Organization;
import com.aldaria.driver.core.domain.Photo;
import com.aldaria.driver.core.domain.PhotoAlbum;
import com.aldaria.driver.core.domain.ReasonCode;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.RouteUDF;
import com.aldaria.driver.core.domain.Sku;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopListener;
import com.aldaria.driver.core.domain.StopSignature;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.domain.StopUDF;
import com.aldaria.driver.core.domain.Survey;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.aldaria.driver.core.domain.SurveyApplied;
import com.aldaria.driver.core.domain.SurveyApplyRule;
import com.aldaria.driver.core.domain.SurveyHistory;
import com.aldaria.driver.core.domain.SurveyQuestion;
import com.aldaria.driver.core.domain.SurveyQuestionDomain;
import com.aldaria.driver.core.domain.SurveySection;
import com.aldaria.driver.core.domain.TimeWindowType;
import com.aldaria.driver.core.domain.TimeWindowTypeDays;
import com.aldaria.driver.core.domain.UndeliverableCode;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.preferences.Preferences;
import com.aldaria.driver.core.service.LocalConfigurationService;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

@Singleton
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Any change to this number makes existing installs run onUpgrade, which wipes every table in
     * tables. Only tablesIfNotExists and preferences keep their data.
     */
    private static final int DATABASE_VERSION = 73;
    private static final String DATABASE_NAME = "aldaria.db";

    /**
     * onCreate creates these in this order and onUpgrade drops them in the same order. A class
     * listed here loses its data on every version change.
     */
    private final Class[] tables = new Class[]{
            Configuration.class,
            User.class,
            Driver.class,
            Equipment.class,
            Request.class,
            Route.class,
            Stop.class,
            StopType.class,
            ETAStop.class,
            Location.class,
            LocationType.class,
            Order.class,
            ReasonCode.class,
            UndeliverableCode.class,
            CancelCode.class,
            MobileUI.class,
            MobileUIAction.class,
            MobileUIState.class,
            MobileUIDependence.class,
            HoursOfService.class,
            HoursOfServiceEvent.class,
            HoursOfServiceType.class,
            LocationConsignee.class,
            PhotoAlbum.class,
            Photo.class,
            GlobalConfiguration.class,
            MobileDevice.class,
            LocalPosition.class,
            LocalCoordinate.class,
            UserMessage.class,
            Log.class,
            HoursOfServiceLog.class,
            Sku.class,
            LineItem.class,
            Checkpoint.class,
            LineItemQuantity.class,
            StopUDF.class,
            MobileInterfaceBuilder.class,
            DelayType.class,
            StopSignature.class,
            Survey.class,
            SurveyAnswer.class,
            SurveyApplied.class,
            SurveyApplyRule.class,
            SurveyQuestion.class,
            SurveyQuestionDomain.class,
            SurveySection.class,
            Organization.class,
            AccountType.class,
            LocationUDF.class,
            RouteUDF.class,
            SurveyHistory.class,
            DeviceStatisticLog.class,
            MobileIntent.class,
            LauncherVersion.class,
            NetworkRegister.class,
            NodeConfiguration.class,
            LocationOverrideTimeWindow.class,
            TimeWindowType.class,
            TimeWindowTypeDays.class,
            Entity.class,
            StopListener.class,
            CoordinateEventLog.class,
            LocalCoordinateRecord.class,
            Helper.class,
    };

    /**
     * Created only when absent and skipped by onUpgrade's drop loop, so their data survives a
     * version bump.
     */
    private final Class[] tablesIfNotExists = new Class[] {
            I18NLocale.class,
            I18NResource.class,
            MobileConfig.class
    };

    public static final String PRAGMA_FORMAT = "PRAGMA table_info(%s)";

    /** Name of the file that contains the generated configurations */
    public static final String ORM_LITE_CONFIG_FILE = "ormlite_config.txt";

    /**
     * Guice injects these fields after the constructor has run, so the constructor must not use
     * them. In this class only onUpgrade, through migrateServerAddress, reads them.
     */
    @Inject
    LocalConfigurationService localConfigurationService;
    @Inject
    Preferences preferences;

    @Inject
    public DatabaseHelper(final Context context) {
        // The null cursor factory selects SQLite's default. The asset stream hands ORMLite the
        // pregenerated table configs, and if the asset can't be opened the constructor fails with
        // a RuntimeException.
        super(context, DATABASE_NAME, null, DATABASE_VERSION, getORMLiteConfigFile(context));
    }

    @Override
    public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
        logWarning("Creating database");
        try {
            // The if-not-exists tables go first and use createTableIfNotExists because onUpgrade
            // calls this method while they still exist. A plain createTable would fail on them.
            for (final Class table : tablesIfNotExists) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }

            for (final Class table : tables) {
                // createTable fails if the table already exists. That holds on a fresh database,
                // and after onUpgrade's drop loop has run.
                TableUtils.createTable(connectionSource, table);
            }
        } catch (final SQLException e) {
            // Any failure aborts opening the database rather than leaving it partly built.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
        // oldVersion and newVersion are not consulted. Going from 72 to 73 or from 10 to 73 gives
        // the same full reset.
        logWarning("Upgrading database");
        logWarning("Dropping database");

        try {
            for (final Class table : tables) {
                // Passing true ignores errors, so a table missing from an older schema does not
                // stop the loop from dropping the rest.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (final SQLException e) {
            throw new IllegalStateException(e);
        }

        // Runs after the drop and before the rebuild, keeping the server URL in preferences, which
        // the reset does not touch.
        migrateServerAddress();
        // Rebuilds the dropped tables. The tablesIfNotExists tables still exist and are left as
        // they are.
        onCreate(db, connectionSource);
    }

    private void logWarning(final String message) {
        // Every message from this helper uses the tag "GM_DRIVER", so logcat can be filtered on
        // it.
        android.util.Log.w("GM_DRIVER", message);
    }

    private void migrateServerAddress() {
        // Migrate old url server config to preferences
        final LocalConfiguration localConfiguration = localConfigurationService.queryLocalConfiguration();
        // With no stored local configuration there is nothing to migrate and preferences stay
        // unchanged.
        if (localConfiguration != null) {
            final String urlFromPreferences = preferences.getString("targetUrl");
            // Copies only when the configuration has a URL and preferences hold no "targetUrl"
            // yet. An existing preference always wins, so repeated upgrades never overwrite it.
            if (localConfiguration.getUrlServer() != null && urlFromPreferences == null) {
                preferences.addString("targetUrl", localConfiguration.getUrlServer());
            }
        }
    }

    private static InputStream getORMLiteConfigFile(final Context context){
        try {
            // The name must match the file DatabaseConfigUtil writes into assets. The caller
            // receives the open stream and the constructor passes it straight to the ORMLite
            // superclass.
            return context.getAssets().open(DatabaseHelper.ORM_LITE_CONFIG_FILE);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
