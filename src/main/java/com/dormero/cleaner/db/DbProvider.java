/*
 * Exposes one SQLite file through a ContentProvider, with a list URI and a single-row URI for each
 * of five table names. Every query, update, delete and insert first checks that the file still
 * exists, decodes the URI's match code into a table index and a row flag, and runs on one static
 * database handle shared with clearTable. Batches run inside one transaction and send a single
 * change notification on the root URI, which query cursors also watch. The inner helper creates
 * the schema when the file is first opened.
 */
package com.dormero.cleaner.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class DbProvider extends ContentProvider {
    /**
     * Opened lazily by getDatabase and shared by every provider call and static helper;
     * resetDatabase sets it back to null.
     */
    private static SQLiteDatabase database;
    private static final String[] tableNames;
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Reordering this array changes which table each registered match code opens; JunkFiles at
        // index 4 pairs with codes 1024 and 1025.
        tableNames = new String[]{"apiCache", "ignoreList", "download", "analytics", "JunkFiles"};
        // The upper bits of each match code are the index into tableNames, bit 0 marks a single row.
        uriMatcher.addURI("com.clean.boost.phone.booster.cleaner.database", "apiCache", 0);
        uriMatcher.addURI("com.clean.boost.phone.booster.cleaner.database", "apiCache/#", 1);
        uriMatcher.addURI("com.clean.boost.phone.booster.cleaner.database", "ignoreList", 256);
        uriMatcher.addURI("com.clean.boost.phone.booster.cleaner.database", "ignoreList/#", 257);
        uriMatcher.addURI("com.clean.boost.phone.booster.cleaner.database", "download", 512);
        uriMatcher.addURI("com.clean.boost.phone.booster.cleaner.database", "download/#", 513);
        uriMatcher.addURI("com.clean.boost.phone.booster.cleaner.database", "analytics", 768);
        uriMatcher.addURI("com.clean.boost.phone.booster.cleaner.database", "analytics/#", 769);
        uriMatcher.addURI("com.clean.boost.phone.booster.cleaner.database", "JunkFiles", 1024);
        uriMatcher.addURI("com.clean.boost.phone.booster.cleaner.database", "JunkFiles/#", 1025);
    }

    /**
     * Synchronized on the class so concurrent first calls open the helper only once; the helper
     * creates the tables when it first creates the file.
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        if (database == null) {
            database = new DatabaseHelper(context).getWritableDatabase();
        }
        return database;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    public void resetDatabase() {
        // The next getDatabase call then opens the file again.
        synchronized (DbProvider.class) {
            database = null;
        }
        super.shutdown();
        onCreate();
    }

    protected void notifyUri(Uri uri, ContentObserver contentObserver) {
        getContext().getContentResolver().notifyChange(uri, contentObserver);
    }

    /**
     * The base class runs each operation through this provider's insert, update or delete inside
     * one transaction, so either all rows are committed or, if one throws, none are. Only a
     * completed batch notifies, and it does so once on baseUri rather than per table.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ensureDatabaseOpen();
        SQLiteDatabase database = getDatabase(getContext());
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            notifyUri(CleanerRecord.baseUri, null);
            return results;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Codes follow the table-index scheme, so 512 and 513 give the dir and item types for
        // download; anything unmatched throws.
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/apiCache";
            case 1:
                return "vnd.android.cursor.item/apiCache";
            case 256:
                return "vnd.android.cursor.dir/ignoreList";
            case 257:
                return "vnd.android.cursor.item/ignoreList";
            case 512:
                return "vnd.android.cursor.dir/download";
            case 513:
                return "vnd.android.cursor.item/download";
            case 768:
                return "vnd.android.cursor.dir/analytics";
            case 769:
                return "vnd.android.cursor.item/analytics";
            case 1024:
                return "vnd.android.cursor.dir/JunkFiles";
            case 1025:
                return "vnd.android.cursor.item/JunkFiles";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ensureDatabaseOpen();
        int match = uriMatcher.match(uri);
        // match >> 8 gives the table index, so 1025 >> 8 is 4, JunkFiles; an unmatched URI gives
        // -1, but the default branch throws before the index is used.
        int i = match >> 8;
        Context context = getContext();
        SQLiteDatabase database = getDatabase(context);
        Cursor cursor;
        switch (match) {
            case 0:
            case 256:
            case 512:
            case 768:
            case 1024:
                cursor = database.query(tableNames[i], projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 1:
            case 257:
            case 513:
            case 769:
            case 1025:
                // Single-row URIs restrict to the id from the last path segment, combined with any
                // caller selection.
                cursor = database.query(tableNames[i], projection, buildSelection(ContentUris.parseId(uri), selection), selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Cursors watch baseUri, so their observers hear about batches, which notify that URI.
        if (cursor != null && !isTemporary()) {
            cursor.setNotificationUri(context.getContentResolver(), CleanerRecord.baseUri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        ensureDatabaseOpen();
        int match = uriMatcher.match(uri);
        int i = match >> 8;
        SQLiteDatabase database = getDatabase(getContext());
        int update;
        switch (match) {
            case 0:
            case 256:
            case 512:
            case 768:
            case 1024:
                update = database.update(tableNames[i], contentValues, selection, selectionArgs);
                break;
            case 1:
            case 257:
            case 513:
            case 769:
            case 1025:
                update = database.update(tableNames[i], contentValues, buildSelection(ContentUris.parseId(uri), selection), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies only when a row changed, and on the exact URI given, row id included.
        if (update > 0) {
            notifyUri(uri, null);
        }
        return update;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ensureDatabaseOpen();
        int match = uriMatcher.match(uri);
        int i = match >> 8;
        SQLiteDatabase database = getDatabase(getContext());
        int delete;
        switch (match) {
            case 0:
            case 256:
            case 512:
            case 768:
            case 1024:
                delete = database.delete(tableNames[i], selection, selectionArgs);
                break;
            case 1:
            case 257:
            case 513:
            case 769:
            case 1025:
                delete = database.delete(tableNames[i], buildSelection(ContentUris.parseId(uri), selection), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Skips notifying inside a transaction, so batch deletes rely on applyBatch's single
        // notification on baseUri; otherwise it notifies the table URI built from the first path
        // segment.
        if (delete > 0 && !database.inTransaction()) {
            String table = uri.getPathSegments().get(0);
            notifyUri(Uri.parse(CleanerRecord.baseUri + "/" + table), null);
        }
        return delete;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        ensureDatabaseOpen();
        int match = uriMatcher.match(uri);
        int i = match >> 8;
        SQLiteDatabase database = getDatabase(getContext());
        // Only list URIs accept inserts; a single-row URI falls to the default and throws. The new
        // row id is appended to the given URI, and SQLiteDatabase.insert reports -1 on failure,
        // which is appended as is.
        switch (match) {
            case 0:
            case 256:
            case 512:
            case 768:
            case 1024:
                Uri newUri = ContentUris.withAppendedId(uri, database.insert(tableNames[i], null, contentValues));
                notifyUri(uri, null);
                return newUri;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    // Resets the provider when the database file has disappeared from disk.
    private void ensureDatabaseOpen() {
        try {
            // Does nothing while no handle is open, since getDatabase opens one afterwards; a
            // handle whose path is null is also reset.
            if (database != null) {
                String path = database.getPath();
                if (path != null) {
                    if (!new File(path).exists()) {
                        resetDatabase();
                        return;
                    }
                    return;
                }
                resetDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the table and sets its autoincrement counter to 0 so new rows start again from id 1;
     * it works directly on the database, without a change notification.
     */
    public static void clearTable(Context context, String table) {
        SQLiteDatabase database = getDatabase(context);
        database.execSQL("delete from " + table);
        database.execSQL("update sqlite_sequence set seq=0 where name='" + table + "'");
    }

    /**
     * For id 7 and selection "pkg=?" this gives _id=7 AND (pkg=?); the parentheses keep an OR in
     * the caller's selection from escaping the id test.
     */
    private String buildSelection(long _id, String selection) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("_id=");
        sb.append(_id);
        if (!android.text.TextUtils.isEmpty(selection)) {
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * Counts by fetching the full query result; returns 0 when the query fails or gives no cursor.
     */
    public static int countRows(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ResolverUtils.closeQuietly(cursor);
        }
        return count;
    }

    /**
     * Opens database.db at version 1; onUpgrade is empty, so the schema comes only from onCreate
     * on a new file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "database.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            createTables(database);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }

        private void createTables(SQLiteDatabase database) {
            createApiCacheTable(database);
            createIgnoreListTable(database);
            createDownloadTable(database);
            createJunkFilesTable(database);
        }

        void createJunkFilesTable(SQLiteDatabase database) {
            // path_type defaults to 101 and junk_type to 0 when an insert leaves them out.
            database.execSQL("CREATE TABLE IF NOT EXISTS JunkFiles(_id INTEGER PRIMARY KEY autoincrement, path TEXT, junk_type INTEGER default 0, title TEXT, pkg TEXT, path_type INTEGER default 101)");
        }

        void createApiCacheTable(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS apiCache(_id INTEGER PRIMARY KEY autoincrement, url TEXT, time INTEGER default 0, data BLOB)");
            createIndex(database, "apiCache", "url");
        }

        void createIgnoreListTable(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS ignoreList(_id INTEGER PRIMARY KEY autoincrement, pkg TEXT)");
        }

        void createDownloadTable(SQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS download(_id INTEGER PRIMARY KEY autoincrement, sId TEXT, type INTEGER default 0, tn TEXT, tv TEXT, tvc INTEGER default 0, ts INTEGER default 0, du TEXT, dt INTEGER default 0, iu TEXT, state INTEGER default 0, pkg TEXT, md5 TEXT, fromId INTEGER default 0, openType INTEGER default 1)");
            createIndex(database, "download", "pkg");
        }

        /**
         * Index names join table and column, such as apiCache_url for table apiCache and column
         * url.
         */
        private void createIndex(SQLiteDatabase database, String table, String column) {
            database.execSQL("create index " + table + "_" + column + " on " + table + " (" + column + ");");
        }
    }
}
