/*
 * Maps junk-scan results to rows of the provider's JunkFiles table and back, and scans shared
 * storage for installable archive files. saveJunkFiles empties the table, then writes one insert
 * per child path of each app cache or folder group in a single batch; loadJunkFiles reads every
 * row back into JunkRecord objects by column name. Records convert through toContentValues and
 * readFromCursor, which subclasses implement. scanApkFiles stands apart: it queries MediaStore,
 * reads each archive through PackageManager and sums the sizes into one category.
 */
package com.dormero.cleaner.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormero.cleaner.bean.AdvFolder;
import com.dormero.cleaner.bean.AppInfo;
import com.dormero.cleaner.bean.AppSimpleInfo;
import com.dormero.cleaner.bean.BasePathInfo;
import com.dormero.cleaner.bean.IgnoreEntry;
import com.dormero.cleaner.bean.JunkCategory;
import com.dormero.cleaner.bean.JunkGroup;
import com.dormero.cleaner.bean.PathCacheInfo;
import com.dormero.cleaner.util.BitmapUtil;
import com.dormero.cleaner.util.PackageUtil;
import com.rushos.booster.R;

import java.io.File;
import java.util.ArrayList;

public abstract class CleanerRecord {

    /**
     * One saved junk path; saveJunkFiles writes junkType 0 for paths from app cache groups and 1
     * for paths from ignore-entry folder groups.
     */
    public static class JunkRecord extends CleanerRecord {
        /**
         * Points at the JunkFiles list path on the provider, not at a single row.
         */
        public static final Uri contentUri = Uri.parse(baseUri + "/JunkFiles");
        public String path;
        public int pathType;
        public String pkg;
        public int junkType;
        public String title;


        /**
         * Looks columns up by name, so any column order works as long as the cursor holds _id,
         * path, junk_type, title, pkg and path_type.
         */
        public JunkRecord load(Cursor cursor) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            path = cursor
                    .getString(cursor.getColumnIndex("path"));
            junkType = cursor
                    .getInt(cursor.getColumnIndex("junk_type"));
            title = cursor
                    .getString(cursor.getColumnIndex("title"));
            pkg = cursor
                    .getString(cursor.getColumnIndex("pkg"));
            pathType = cursor
                    .getInt(cursor.getColumnIndex("path_type"));

            return this;
        }

        @Override
        public JunkRecord readFromCursor(Cursor cursor) {
            return load(cursor);
        }

        /**
         * Leaves out id so an insert lets the table's autoincrement key assign it.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("junk_type", junkType);
            values.put("title", title);
            values.put("pkg", pkg);
            values.put("path_type", pathType);
            return values;
        }

        /**
         * Clears JunkFiles first, so afterwards the table holds only this call's groups, and
         * groups of any other type are skipped. The clear runs directly on the database outside
         * the batch, so if the batch then fails the table stays empty. Any exception is printed
         * and swallowed.
         */
        public static void saveJunkFiles(Context context, ArrayList<JunkGroup> groupList) {
            try {
                DbProvider.clearTable(context, "JunkFiles");
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (JunkGroup group : groupList) {
                    if (group instanceof AppSimpleInfo) {
                        // Each child is cast to PathCacheInfo for its package name, so
                        // AppSimpleInfo children must be of that type or the cast throws and the
                        // whole save is abandoned; these rows get no title.
                        for (BasePathInfo baseInfo : ((AppSimpleInfo) group).children) {
                            operations.add(ContentProviderOperation.newInsert(contentUri)
                                    .withValue("path", baseInfo.extraInfo)
                                    .withValue("junk_type", 0)
                                    .withValue("pkg", ((PathCacheInfo) baseInfo).pkgName)
                                    .withValue("path_type", baseInfo.pathType).build());
                        }
                    } else if (group instanceof IgnoreEntry) {
                        // Folder rows carry the description as title and no package; children must
                        // be AdvFolder instances.
                        for (BasePathInfo baseInfo : ((IgnoreEntry) group).children) {
                            operations.add(ContentProviderOperation.newInsert(contentUri)
                                    .withValue("path", baseInfo.extraInfo)
                                    .withValue("junk_type", 1)
                                    .withValue("title", ((AdvFolder) baseInfo).describeValue)
                                    .withValue("path_type", baseInfo.pathType).build());
                        }
                    }
                }
                // Uses the same authority as baseUri; DbProvider.applyBatch runs such a batch
                // inside one transaction.
                context.getContentResolver().applyBatch("com.clean.boost.phone.booster.cleaner.database",
                        operations);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns every row in table order, or whatever was read before an exception; the list is
         * empty, never null, when the query fails or gives no cursor.
         */
        public static ArrayList<JunkRecord> loadJunkFiles(Context context) {
            ArrayList<JunkRecord> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(contentUri,
                        null, null, null, null);
                while (cursor.moveToNext()) {
                    JunkRecord record = new JunkRecord();
                    record.load(cursor);
                    list.add(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ResolverUtils.closeQuietly(cursor);
            }
            return list;
        }

        /**
         * Deleting the table URI with no selection removes every row; failures are only printed.
         */
        public static void deleteJunkFiles(Context context) {
            try {
                context.getContentResolver().delete(contentUri, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Root of every URI these records use; the provider sets it as the notification URI on query
     * cursors and notifies it after each batch.
     */
    public static final Uri baseUri = Uri.parse("content://com.clean.boost.phone.booster.cleaner.database");
    public long id;

    /**
     * An id of -1 marks a record not yet loaded from a row.
     */
    public CleanerRecord() {
        id = -1;
    }

    /**
     * The row's columns for the provider, without _id.
     */
    public abstract ContentValues toContentValues();

    /**
     * JunkRecord's version fills itself from the cursor's current row and returns itself.
     */
    public abstract CleanerRecord readFromCursor(Cursor c);

    /**
     * Finds files whose path ends in .apk through MediaStore, newest first, and keeps only those
     * that still exist and parse as a package; each becomes a checked AppInfo whose label is the
     * file path. A null cursor yields an empty category.
     */
    public static JunkCategory scanApkFiles(Context context) {
        JunkCategory junkCategory = new JunkCategory(3);
        junkCategory.name = context.getString(R.string.bi);
        String[] suffixes = new String[]{".apk"};
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{"_data", "title"};
        // Joins one LIKE clause per suffix with OR; with the single suffix the result is _data
        // LIKE '%.apk'.
        String selection = "";
        for (int i = 0; i < suffixes.length; i++) {
            if (i != 0) {
                selection = selection + " OR ";
            }
            selection = selection + "_data" + " LIKE '%" + suffixes[i] + "'";
        }
        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, null, "date_modified");
        if (cursor != null) {

            PackageManager packageManager = context.getPackageManager();
            // Icons are scaled to 30 density-independent pixels; at density 2.0 that is 60 pixels
            // square.
            int iconSize = (int) (30.0f * context.getResources().getDisplayMetrics().density);
            // Walks from the last row backwards because rows come sorted by date_modified
            // ascending, so groups end up newest first.
            if (cursor.moveToLast()) {
                do {
                    File file = new File(cursor.getString(cursor.getColumnIndex("_data")));
                    if (file.isFile()) {
                        PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), 0);
                        if (packageArchiveInfo != null) {
                            AppInfo appInfo = new AppInfo();
                            appInfo.pkgName = packageArchiveInfo.packageName;
                            appInfo.label = file.getPath();
                            appInfo.size = file.length();
                            appInfo.checked = true;
                            if (packageArchiveInfo.applicationInfo != null) {
                                // Title and icon come from the archive's own resources when they
                                // load, falling back to PackageManager's label and icon on failure
                                // or when no resources are available.
                                Resources apkResources = PackageUtil.getApkResources(context, appInfo.label);
                                if (apkResources != null) {
                                    try {
                                        appInfo.title = apkResources.getString(packageArchiveInfo.applicationInfo.labelRes);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        appInfo.title = packageManager.getApplicationLabel(packageArchiveInfo.applicationInfo).toString();
                                    }
                                    try {
                                        appInfo.icon = BitmapUtil.scaleDrawable(apkResources.getDrawable(packageArchiveInfo.applicationInfo.icon), iconSize, iconSize);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        appInfo.icon = BitmapUtil.scaleDrawable(packageArchiveInfo.applicationInfo.loadIcon(packageManager), iconSize, iconSize);
                                    }
                                } else {
                                    appInfo.title = packageManager.getApplicationLabel(packageArchiveInfo.applicationInfo).toString();
                                    appInfo.icon = BitmapUtil.scaleDrawable(packageArchiveInfo.applicationInfo.loadIcon(packageManager), iconSize, iconSize);
                                }
                            }
                            // count and size both hold the running byte total while selectedCount
                            // counts archives; archives of 2,000,000 and 500,000 bytes give
                            // selectedCount 2 and size 2,500,000.
                            junkCategory.selectedCount++;
                            junkCategory.count += appInfo.size;
                            junkCategory.size = junkCategory.count;
                            junkCategory.groups.add(appInfo);
                        }
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }
        return junkCategory;
    }
}
