/*
 * Base for row objects read from SQLite: each record carries a row id that stays -1 until loaded,
 * and the nested abbreviation record maps an id and text read by column position from the package
 * cache database.
 */
package com.dormero.cleaner.db;

import android.content.Context;
import android.database.Cursor;

public abstract class BaseRecord {
    public long id;

    public static class AbbrevRecord extends BaseRecord {
        public static final String[] COLUMNS = new String[]{"_id", "abbrev"};
        public String abbrev;

        /**
         * Reads by position, so the query's first column must be _id and its second abbrev.
         */
        public AbbrevRecord load(Cursor cursor) {
            this.id = cursor.getLong(0);
            this.abbrev = cursor.getString(1);
            return this;
        }

        /**
         * Returns the first matching row only, or null when none match or the query fails.
         */
        public static AbbrevRecord findByIds(Context context, String ids) {
            AbbrevRecord abbrevRecord = null;
            Cursor cursor = null;
            try {
                cursor = DatabaseManager.getInstance(context).getDatabase("pkgcache.db").rawQuery("select * from query_abbrev where _id in(" + ids + ")", null);
                if (cursor.moveToNext()) {
                    abbrevRecord = new AbbrevRecord();
                    abbrevRecord.load(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ResolverUtils.closeQuietly(cursor);
            }
            return abbrevRecord;
        }
    }

    public BaseRecord() {
        id = -1;
    }
}
