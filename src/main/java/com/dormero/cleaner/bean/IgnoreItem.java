/*
 * Maps one ignore-list row, a package name plus its row id, to and from a content provider.
 * queryAll reads every row into new instances through readFromCursor, while insertAll and
 * deleteAll add or remove rows one item at a time. Icon, label and selected are held only in
 * memory and never written.
 */
package com.dormero.cleaner.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.dormero.cleaner.db.CleanerRecord;
import com.dormero.cleaner.db.ResolverUtils;

import java.util.ArrayList;

public class IgnoreItem extends CleanerRecord {
    public static final Uri CONTENT_URI  = Uri.parse("content://com.clean.boost.phone.booster.cleaner.database/ignoreList");
    /**
     * The column order matches the indexes readFromCursor reads: 0 for the id, 1 for the package.
     */
    public static final String[] s_projection = {
            "_id",
            "pkg",
    };

    public String pkgName;
    public Drawable icon;
    public String label;
    public boolean selected;

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("pkg", pkgName);
        return values;
    }

    @Override
    public IgnoreItem readFromCursor(Cursor c) {
        int index = 0;
        id = c.getLong(index++);
        pkgName = c.getString(index++);
        return this;
    }

    public static ArrayList<IgnoreItem> queryAll(Context context) {
        ArrayList<IgnoreItem> items = new ArrayList<>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
            // Any failure, including a null cursor, is logged, and the items read so far are
            // returned, possibly as an empty list.
            while (c.moveToNext()) {
                IgnoreItem item = new IgnoreItem();
                item.readFromCursor(c);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ResolverUtils.closeQuietly(c);
        }
        return items;
    }

    public static void insertAll(Context context, ArrayList<IgnoreItem> list) {
        try {
            // Inserts one row per item; an exception stops the loop, and rows already inserted
            // stay in place.
            for (IgnoreItem item : list) {
                context.getContentResolver().insert(CONTENT_URI, item.toContentValues());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteAll(Context context, ArrayList<IgnoreItem> list) {
        try {
            for (IgnoreItem item : list) {
                String selection = "pkg = ? ";
                String[] args = { item.pkgName };
                // Deletes by package rather than by id, so every row with that package is removed,
                // duplicates included.
                context.getContentResolver().delete(CONTENT_URI, selection, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
