/*
 * Exposes a read-only view of selected database tables through Android's content provider
 * interface. A request URI is matched to a numeric code. The code picks the table and, for the
 * "/#" forms, adds an id filter. The requested projection is then checked against a whitelist of
 * columns before the query runs. Insert, update, delete and getType all throw, so other apps and
 * components can only query.
 */
package com.aldaria.android.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.aldaria.driver.core.database.DatabaseHelper;
import com.aldaria.driver.core.domain.CancelCode;
import com.aldaria.driver.core.domain.Location;
import com.aldaria.driver.core.domain.MobileIntent;
import com.aldaria.driver.core.domain.Route;
import com.aldaria.driver.core.domain.Stop;
import com.aldaria.driver.core.domain.StopType;
import com.aldaria.driver.core.domain.UndeliverableCode;

import java.util.Arrays;
import java.util.HashSet;

public class ContentProvider extends android.content.ContentProvider {

    private DatabaseHelper databaseHelper;
    /**
     * Codes 1–12 pair each collection path with its "/#" single-row form. A path not listed here
     * matches as NO_MATCH (-1).
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "intent", 1);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "Route", 2);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "Stop", 3);
        // In UriMatcher, "#" matches only a numeric segment, so "Stop/17" gives code 4 and
        // "Stop/abc" does not match.
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "Stop/#", 4);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "Location", 5);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "Location/#", 6);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "CancelCode", 7);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "CancelCode/#", 8);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "UndeliverableCode", 9);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "UndeliverableCode/#", 10);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "StopType", 11);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "StopType/#", 12);
    }

    @Override
    public boolean onCreate() {
        // Builds its own DatabaseHelper from the provider context rather than taking one from
        // injection. Returning true reports a successful load.
        databaseHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Strict mode makes the builder check the caller's selection before the query is built.
        queryBuilder.setStrict(true);
        // Runs first so an unmatched URI fails with "Unknown URI". The switch default below then
        // only sees codes that were already accepted.
        validateUri(uri);
        validateProjectionAndAddTable(projection, uri, queryBuilder);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // No groupBy or having clause is passed, so callers can shape results only through
        // selection and sortOrder.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets resolver observers of this URI be notified through the cursor when notifyChange is
        // called for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Any operation other than query fails with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    private void validateProjectionAndAddTable(final String[] projection, final Uri uri,
                                               final SQLiteQueryBuilder queryBuilder) {
        // The table name is the simple class name of the domain type. For example, "Stop/17"
        // selects table "Stop" and appends "id = 17". The id is always numeric because of the "#"
        // pattern.
        switch (URI_MATCHER.match(uri)) {
            case 11:
                queryBuilder.setTables(StopType.class.getSimpleName());
                checkColumns(projection, ContentProviderConstant.STOP_TYPE_COLUMNS);
                break;
            case 12:
                queryBuilder.setTables(StopType.class.getSimpleName());
                checkColumns(projection, ContentProviderConstant.STOP_TYPE_COLUMNS);
                queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
                break;
            case 1:
                // The column check and the table setting only change the builder, so their order
                // does not matter before query runs.
                checkColumns(projection, ContentProviderConstant.MOBILE_INTENT_COLUMNS);
                queryBuilder.setTables(MobileIntent.class.getSimpleName());
                break;
            case 2:
                queryBuilder.setTables(Route.class.getSimpleName());
                checkColumns(projection, ContentProviderConstant.ROUTE_COLUMNS);
                break;
            case 3:
                queryBuilder.setTables(Stop.class.getSimpleName());
                checkColumns(projection, ContentProviderConstant.STOP_COLUMNS);
                break;
            case 4:
                queryBuilder.setTables(Stop.class.getSimpleName());
                checkColumns(projection, ContentProviderConstant.STOP_COLUMNS);
                queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
                break;
            case 5:
                queryBuilder.setTables(Location.class.getSimpleName());
                checkColumns(projection, ContentProviderConstant.LOCATION_COLUMNS);
                break;
            case 6:
                queryBuilder.setTables(Location.class.getSimpleName());
                checkColumns(projection, ContentProviderConstant.LOCATION_COLUMNS);
                queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
                break;
            case 7:
                queryBuilder.setTables(CancelCode.class.getSimpleName());
                checkColumns(projection, ContentProviderConstant.CANCEL_CODE_COLUMNS);
                break;
            case 8:
                queryBuilder.setTables(CancelCode.class.getSimpleName());
                checkColumns(projection, ContentProviderConstant.CANCEL_CODE_COLUMNS);
                queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
                break;
            case 9:
                queryBuilder.setTables(UndeliverableCode.class.getSimpleName());
                checkColumns(projection, ContentProviderConstant.UNDELIVERABLE_CODE_COLUMNS);
                break;
            case 10:
                queryBuilder.setTables(UndeliverableCode.class.getSimpleName());
                checkColumns(projection, ContentProviderConstant.UNDELIVERABLE_CODE_COLUMNS);
                queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
                break;
            default:
                // After validateUri this is reached only if a registered code is missing from the
                // switch, and the message then names columns rather than the URI.
                throw new IllegalArgumentException("Unknown columns in projection");
        }
    }

    private void validateUri(final Uri uri) {
        int uriType = URI_MATCHER.match(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private void checkColumns(final String[] projection, final String[] availableColumns) {
        // A null projection means "all columns" and passes without a check. Extra table columns
        // not in the whitelist could then be returned.
        if (projection != null) {
            // Duplicate names collapse in the set. For example, {"id","foo"} against
            // STOP_TYPE_COLUMNS fails because "foo" is absent.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumnSet = new HashSet<String>(Arrays.asList(availableColumns));

            if (!availableColumnSet.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }
}
