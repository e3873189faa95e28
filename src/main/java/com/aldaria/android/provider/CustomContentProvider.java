/*
 * Exposes a read-only content provider over the driver database, where each query URI is matched
 * to one of twelve codes that picks a table and, for the single-row forms, an id filter. query
 * first rejects URIs the static matcher does not know. validateProjectionAndAddTable then sets the
 * table and id restriction, and checkColumns checks the projection against the column lists in
 * CustomContentProviderConstant. The only state is the static matcher and the helper created in
 * onCreate, which every query uses. getType and every write method throw
 * UnsupportedOperationException.
 */
package com.aldaria.android.provider;

import android.content.ContentProvider;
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

public class CustomContentProvider extends ContentProvider {

    /**
     * Match codes returned by URI_MATCHER. Each plain code selects a whole table and the code
     * after it the single-row form of the same table, except MOBILE_INTENT and ROUTE, which have
     * no single-row form.
     */
    private static final int MOBILE_INTENT = 1;
    private static final int ROUTE = 2;
    private static final int STOP = 3;
    private static final int STOP_ID = 4;
    private static final int LOCATION = 5;
    private static final int LOCATION_ID = 6;
    private static final int CANCEL_CODE = 7;
    private static final int CANCEL_CODE_ID = 8;
    private static final int UNDELIVERABLE_CODE = 9;
    private static final int UNDELIVERABLE_CODE_ID = 10;
    private static final int STOP_TYPE = 11;
    private static final int STOP_TYPE_ID = 12;

    /**
     * Filled once in the static block below. match returns NO_MATCH for any URI not registered
     * there, and validateUri turns that into an exception.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // All entries share one authority, and path segments are compared as exact text, so a path
        // of "stop" or "route" would not match.
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "intent", MOBILE_INTENT);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "Route", ROUTE);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "Stop", STOP);
        // The '*' wildcard accepts any text as the stop id, while the other id paths use '#',
        // which only matches digits. That difference decides how the id is added to the WHERE
        // clause.
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "Stop/*", STOP_ID);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "Location", LOCATION);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "Location/#", LOCATION_ID);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "CancelCode", CANCEL_CODE);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "CancelCode/#", CANCEL_CODE_ID);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "UndeliverableCode", UNDELIVERABLE_CODE);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "UndeliverableCode/#", UNDELIVERABLE_CODE_ID);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "StopType", STOP_TYPE);
        URI_MATCHER.addURI("com.aldaria.android.provider.ContentProvider", "StopType/#", STOP_TYPE_ID);
    }

    /**
     * Created in onCreate and read on every query.
     */
    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Query provider
     *
     * @param uri
     *         to get items
     * @param projection
     *         columns
     * @param selection
     *         where statement
     * @param selectionArgs
     *         where arguments
     * @param sortOrder
     *         of query
     * @return cursor
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A new builder is made for each call, so the table and WHERE text set for one URI never
        // carry into another query.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Strict mode has the builder verify the caller's selection before combining it with any
        // id clause appended during validation.
        queryBuilder.setStrict(true);

        // Rejecting unknown URIs here means the switch in validateProjectionAndAddTable only sees
        // one of the twelve registered codes.
        validateUri(uri);
        validateProjectionAndAddTable(projection, uri, queryBuilder);

        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        // groupBy and having are always null. The WHERE clause is the id restriction, if any,
        // joined with the caller's selection, whose placeholders are filled from selectionArgs.
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);

        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The provider only supports query, so any getType, insert, update or delete through a
        // ContentResolver fails with UnsupportedOperationException.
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

    /**
     * Validate and add table to query
     *
     * @param projection
     *         columns
     * @param uri
     *         to query
     * @param queryBuilder
     *         to build query
     */
    private void validateProjectionAndAddTable(String[] projection, Uri uri, SQLiteQueryBuilder queryBuilder) {
        // Every case names the table after the domain class's simple name, so Stop.class gives the
        // table "Stop". It then checks the projection against that table's column list before the
        // query is built.
        switch (URI_MATCHER.match(uri)) {
            case MOBILE_INTENT:
                checkColumns(projection, CustomContentProviderConstant.MOBILE_INTENT_COLUMNS);
                queryBuilder.setTables(MobileIntent.class.getSimpleName());
                break;
            case ROUTE:
                queryBuilder.setTables(Route.class.getSimpleName());
                checkColumns(projection, CustomContentProviderConstant.ROUTE_COLUMNS);
                break;
            case STOP:
                queryBuilder.setTables(Stop.class.getSimpleName());
                checkColumns(projection, CustomContentProviderConstant.STOP_COLUMNS);
                break;
            case STOP_ID:
                queryBuilder.setTables(Stop.class.getSimpleName());
                checkColumns(projection, CustomContentProviderConstant.STOP_COLUMNS);
                // the segment may be any text, so it is escaped
                queryBuilder.appendWhere("id" + " = ");
                // Escaping quotes the segment as an SQL string literal, so a URI ending in
                // Stop/A-17 yields the restriction id = 'A-17'.
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            case LOCATION:
                queryBuilder.setTables(Location.class.getSimpleName());
                checkColumns(projection, CustomContentProviderConstant.LOCATION_COLUMNS);
                break;
            case LOCATION_ID:
                queryBuilder.setTables(Location.class.getSimpleName());
                checkColumns(projection, CustomContentProviderConstant.LOCATION_COLUMNS);
                // The segment is concatenated directly because the '#' pattern only matched
                // digits, so Location/42 yields id = 42.
                queryBuilder.appendWhere("id" + " = " + uri.getLastPathSegment());
                break;
            case CANCEL_CODE:
                queryBuilder.setTables(CancelCode.class.getSimpleName());
                checkColumns(projection, CustomContentProviderConstant.CANCEL_CODE_COLUMNS);
                break;
            case CANCEL_CODE_ID:
                queryBuilder.setTables(CancelCode.class.getSimpleName());
                checkColumns(projection, CustomContentProviderConstant.CANCEL_CODE_COLUMNS);
                queryBuilder.appendWhere("id" + " = " + uri.getLastPathSegment());
                break;
            case UNDELIVERABLE_CODE:
                queryBuilder.setTables(UndeliverableCode.class.getSimpleName());
                checkColumns(projection, CustomContentProviderConstant.UNDELIVERABLE_CODE_COLUMNS);
                break;
            case UNDELIVERABLE_CODE_ID:
                queryBuilder.setTables(UndeliverableCode.class.getSimpleName());
                checkColumns(projection, CustomContentProviderConstant.UNDELIVERABLE_CODE_COLUMNS);
                queryBuilder.appendWhere("id" + " = " + uri.getLastPathSegment());
                break;
            case STOP_TYPE:
                queryBuilder.setTables(StopType.class.getSimpleName());
                checkColumns(projection, CustomContentProviderConstant.STOP_TYPE_COLUMNS);
                break;
            case STOP_TYPE_ID:
                queryBuilder.setTables(StopType.class.getSimpleName());
                checkColumns(projection, CustomContentProviderConstant.STOP_TYPE_COLUMNS);
                queryBuilder.appendWhere("id" + " = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown columns in projection");
        }
    }

    /**
     * Check if matcher has uri match
     *
     * @param uri
     */
    private void validateUri(Uri uri) {
        // match runs again in the switch, and both calls use the same static matcher, so they
        // agree.
        if (URI_MATCHER.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Check that all requested columns are available
     *
     * @param projection
     *         columns
     * @param availableColumns
     *         in database
     */
    private void checkColumns(String[] projection, String[] availableColumns) {
        // A null projection means all columns and skips the check. An empty array also passes,
        // since an empty set is contained in any set.
        if (projection != null) {
            // Duplicate names collapse in the set, and comparison is exact and case-sensitive. For
            // LOCATION_COLUMNS, {"id", "city"} passes, but {"ID"} or {"id", "foo"} throws.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumnSet = new HashSet<String>(Arrays.asList(availableColumns));

            // Check if all columns which are requested are available
            if (!availableColumnSet.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

}
