/*
 * Static helpers on raw SQLite files: getDatabaseList finds the app's database files, getAllTables
 * reads a file's table names from sqlite_master, and getAllRows turns every row of one table into
 * a line of text. Each read opens its own read-only connection. It closes the cursor and then the
 * database in nested finally blocks, even when reading fails, so no connection is held between
 * calls.
 */
package com.aldaria.driver.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the application's database files directly, outside ORMLite, for the database inspector and
 * for sending or copying the database.
 */
public final class DatabaseHelperHandler {

    private static final String JOURNAL_SUFFIX = "-journal";
    private static final String WAL_SUFFIX = "-wal";
    private static final String SHM_SUFFIX = "-shm";

    /**
     * Never instantiated; all members are static.
     */
    private DatabaseHelperHandler() {
    }

    /**
     * Lists the database files of the application, in the order the context reports them. SQLite's
     * journal, write-ahead-log and shared-memory files are left out, since they cannot be opened as databases.
     * @param context application context
     * @return the database files, empty when there is none
     */
    public static List<File> getDatabaseList(Context context) {
        List<File> databases = new ArrayList<>();
        for (String name : context.databaseList()) {
            // For example, the names app.db, app.db-journal and app.db-wal give only the file for
            // app.db.
            if (!name.endsWith(JOURNAL_SUFFIX) && !name.endsWith(WAL_SUFFIX) && !name.endsWith(SHM_SUFFIX)) {
                // getDatabasePath turns a bare name into the full file in the app's database
                // directory.
                databases.add(context.getDatabasePath(name));
            }
        }
        return databases;
    }

    /**
     * Lists the names of the tables of a database file, sorted by name. The file is opened read-only
     * and closed before returning.
     * @param database database file
     * @return the table names
     */
    public static List<String> getAllTables(File database) {
        List<String> tables = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // The type is bound as a parameter; sqlite_master also lists SQLite's own tables, such
            // as sqlite_sequence, and these are returned like any other.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[]{"table"});
            try {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        } finally {
            sqLiteDatabase.close();
        }
        return tables;
    }
    /**
     * Reads every row of one table of a database file, each row as "column=value" pairs joined by
     * ", ". The file is opened read-only and closed before returning.
     * @param database database file
     * @param table table name, as listed by getAllTables
     * @return the rows, empty when the table has none
     */
    public static List<String> getAllRows(File database, String table) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // The name is quoted as an SQL identifier with inner double quotes doubled, so my"tab
            // becomes "my""tab"; with the other arguments null this is a SELECT * on that table.
            Cursor cursor = sqLiteDatabase.query("\"" + table.replace("\"", "\"\"") + "\"", null, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    StringBuilder row = new StringBuilder();
                    for (int column = 0; column < cursor.getColumnCount(); column++) {
                        if (column > 0) {
                            row.append(", ");
                        }
                        // A NULL value reads as null and is appended as the text null, so a row
                        // gives, for example, id=1, name=null.
                        row.append(cursor.getColumnName(column)).append('=').append(cursor.getString(column));
                    }
                    rows.add(row.toString());
                }
            } finally {
                cursor.close();
            }
        } finally {
            sqLiteDatabase.close();
        }
        return rows;
    }
}
