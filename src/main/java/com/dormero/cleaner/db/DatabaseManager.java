/*
 * Caches one open SQLiteDatabase per file name for the whole process. getDatabase is synchronized,
 * so two threads asking for the same file at once cannot both open it. The first open of a file
 * runs onCreate, which replays the matching asset script line by line; later calls reuse the map
 * entry.
 */
package com.dormero.cleaner.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Opens the rule databases (pkgcache.db, adcache.db) once and keeps them open for all callers.
 * Each is made on first open from the asset of the same name ending in ".sql", one statement a
 * line.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final Context context;
    private final HashMap<String, SQLiteDatabase> databases = new HashMap<>();

    private DatabaseManager(Context context) {
        // The application context is kept because the singleton outlives any activity passed in.
        this.context = context.getApplicationContext();
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public synchronized SQLiteDatabase getDatabase(final String fileName) {
        SQLiteDatabase database = databases.get(fileName);
        if (database == null) {
            // Version 1 with an empty onUpgrade: once a database file exists, it is never rebuilt
            // from its asset.
            database = new SQLiteOpenHelper(context, fileName, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                context.getAssets().open(fileName.replace(".db", ".sql")), "UTF-8"));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Blank lines and lines starting with -- are skipped; a statement
                            // split over several lines would reach execSQL in pieces and fail.
                            if (line.trim().length() > 0 && !line.startsWith("--")) {
                                db.execSQL(line);
                            }
                        }
                        reader.close();
                    } catch (IOException e) {
                        // A missing or unreadable asset aborts creation with an unchecked
                        // exception, so getDatabase throws instead of returning.
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getReadableDatabase();
            databases.put(fileName, database);
        }
        return database;
    }
}
