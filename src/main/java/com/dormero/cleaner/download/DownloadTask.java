/*
 * Describes one download and stores it as a row in a content provider, matched by type plus
 * download URL. fromCursor and toContentValues map the fields to the short column names in
 * PROJECTION. The static helpers insert or update, delete, count and query rows, treating a state
 * below 4 as unfinished and exactly 4 as failed. Instances also travel between components as
 * Parcelables, so writeToParcel and the parcel constructor must keep the same field order.
 * initFrom fills a task describing an update of this app from an UpdateInfo.
 */
package com.dormero.cleaner.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dormero.cleaner.bean.UpdateInfo;
import com.dormero.cleaner.db.DbProvider;
import com.dormero.cleaner.db.ResolverUtils;

import java.util.ArrayList;

public class DownloadTask implements Parcelable {

	private static String TAG = "DownloadTask";
	public static final Uri CONTENT_URI = Uri.parse("content://com.clean.boost.phone.booster.cleaner.database/download");
	/**
	 * fromCursor looks columns up by name, so the order of this array does not matter to it, but
	 * every name it reads must appear here.
	 */
	private static final String[] PROJECTION = new String[]{"_id", "sId", "type", "tn", "tv", "tvc", "ts", "du", "dt", "iu", "state", "pkg", "md5", "fromId", "openType"};

	public long rowId;
	public String serverId;
	public String packageName;
	public String md5;
	public long fromId;
	public int versionCode;
	public String versionName;
	public String title;
	public String downloadUrl;
	public long totalSize;

	public long createdTime;

	/**
	 * save sets 1 again when a matching row already exists; any value below 4 counts as unfinished
	 * in the queries.
	 */
	public int state = 1;
	public int openType = 1;
	public boolean enabled;
	public long timestamp;
	public int type;
	public String iconUrl;


	public DownloadTask() {
	}

	/**
	 * Leaves out _id so the provider assigns it on insert and an update never rewrites it; rowId,
	 * enabled and timestamp are not stored.
	 */
	public ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();
		cv.put("sId", serverId);
		cv.put("type", type);
		cv.put("tn", title);
		cv.put("tv", versionName);
		cv.put("tvc", versionCode);
		cv.put("ts", totalSize);
		cv.put("du", downloadUrl);
		cv.put("dt", createdTime);
		cv.put("iu", iconUrl);
		cv.put("state", state);
		cv.put("pkg", packageName);
		cv.put("md5", md5);
		cv.put("fromId", fromId);
		cv.put("openType", openType);
		return cv;
	}

	/**
	 * Expects a cursor already positioned on a row holding all PROJECTION columns; rowId is taken
	 * from _id.
	 */
	public static DownloadTask fromCursor(Cursor c) {
		final DownloadTask task = new DownloadTask();
		task.rowId = c.getLong(c.getColumnIndex("_id"));
		task.serverId = c.getString(c.getColumnIndex("sId"));
		task.type = c.getInt(c.getColumnIndex("type"));
		task.title = c.getString(c.getColumnIndex("tn"));
		task.versionName = c.getString(c.getColumnIndex("tv"));
		task.versionCode = c.getInt(c.getColumnIndex("tvc"));
		task.totalSize = c.getLong(c.getColumnIndex("ts"));
		task.downloadUrl = c.getString(c.getColumnIndex("du"));
		task.createdTime = c.getLong(c.getColumnIndex("dt"));
		task.iconUrl = c.getString(c.getColumnIndex("iu"));
		task.state = c.getInt(c.getColumnIndex("state"));
		task.packageName = c.getString(c.getColumnIndex("pkg"));
		task.md5 = c.getString(c.getColumnIndex("md5"));
		task.fromId = c.getLong(c.getColumnIndex("fromId"));
		task.openType = c.getInt(c.getColumnIndex("openType"));
		return task;

	}

	/**
	 * Upserts by type and URL: a matching row is updated, otherwise a new row is inserted. If the
	 * query or update throws, the insert is tried as a fallback.
	 */
	public static synchronized void save(Context context, DownloadTask task) {
		final String[] args = new String[]{String.valueOf(task.type), task.downloadUrl};
		Cursor c = null;
		try {
			c = ResolverUtils.queryQuietly(context, CONTENT_URI, PROJECTION,
					"type = ? and du = ? ", args, null);

			if (c.moveToFirst()) {
				// Re-saving a known download puts it back to state 1, whatever state the stored
				// row or the task held; this also changes the caller's task object.
				task.state = 1;

				// The cursor is closed before the write; the finally block closes it again through
				// closeQuietly.
				ResolverUtils.closeQuietly(c);

				ResolverUtils.updateQuietly(context, CONTENT_URI, task.toContentValues(),
						"type = ? and du = ? ", args);
			} else {
				ResolverUtils.closeQuietly(c);
				context.getContentResolver().insert(CONTENT_URI, task.toContentValues());
			}
		} catch (Exception e) {
			e.printStackTrace();
			context.getContentResolver().insert(CONTENT_URI, task.toContentValues());
		} finally {
			ResolverUtils.closeQuietly(c);
		}
	}

	/**
	 * Matches on URL alone, so every row with this URL changes, across all types. The display
	 * fields are rewritten too, so the row follows the task's latest metadata.
	 */
	public synchronized void updateState(Context context, int state) {
		this.state = state;
		final ContentValues cv = new ContentValues();
		cv.put("state", state);

		cv.put("sId", serverId);
		cv.put("tn", title);
		cv.put("ts", totalSize);
		cv.put("tv", versionName);
		cv.put("tvc", versionCode);
		cv.put("iu", iconUrl);
		cv.put("openType", openType);

		final String[] args = new String[]{downloadUrl};
		ResolverUtils.updateQuietly(context, CONTENT_URI, cv, "du = ? ", args);
	}

	/**
	 * Uses the same type-and-URL key that save matches on.
	 */
	public static synchronized void remove(Context context, DownloadTask task) {
		final String[] args = new String[]{String.valueOf(task.type), task.downloadUrl};
		ResolverUtils.deleteQuietly(context, CONTENT_URI, "type = ? and du = ? ", args);
	}

	/**
	 * Counts rows with a state below 4; returns 0 when the count throws.
	 */
	public static synchronized int getDownloadingCount(Context context) {
		int count = 0;
		try {
			String[] args = new String[]{String.valueOf(4)};
			count = DbProvider.countRows(context,CONTENT_URI,"state < ? ",args);

		} catch (Exception e) {
			Log.e(TAG, "getDownloaddingCount", e);
		}

		return count;
	}


	/**
	 * The cursor starts before the first row, so move(index + 1) lands on row index; index 0 gives
	 * the first row. Rows are ordered by state; like the other queries it takes only unfinished
	 * rows (below 4). Returns null when index is past the end or the query fails.
	 */
	public static synchronized DownloadTask getTaskAt(Context context, int index) {
		Cursor c = null;
		try {
			final String[] args = new String[]{String.valueOf(4)};
			c = context.getContentResolver().query(CONTENT_URI, PROJECTION, "state < ?",
					args, "state asc ");
			if (c.move(index + 1)) {
				return DownloadTask.fromCursor(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ResolverUtils.closeQuietly(c);
		}
		return null;
	}

	/**
	 * Failed and unfinished tasks split on the same bound: exactly 4 versus below 4.
	 */
	public static synchronized ArrayList<DownloadTask> getFailedTasks(Context context) {
		final String[] args = new String[]{String.valueOf(4)};
		return queryTasks(context, "state = ? ", args);
	}

	public static synchronized ArrayList<DownloadTask> getUnfinishedTasks(Context context) {
		final String[] args = new String[]{String.valueOf(4)};
		return queryTasks(context, "state < ? ", args);
	}

	/**
	 * Returns an empty list, not null, when nothing matches or the query throws; rows come in the
	 * provider's default order because no sort order is given.
	 */
	private static ArrayList<DownloadTask> queryTasks(Context context, final String where,
													  final String[] args) {
		Cursor c = null;
		final ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
		try {
			c = context.getContentResolver().query(CONTENT_URI, PROJECTION, where, args, null);
			while (c.moveToNext()) {
				list.add(DownloadTask.fromCursor(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ResolverUtils.closeQuietly(c);
		}
		return list;
	}

	/**
	 * Every unfinished row becomes 4, so it moves from getUnfinishedTasks to getFailedTasks and
	 * drops out of getDownloadingCount.
	 */
	public static synchronized void markUnfinishedFailed(Context context) {
		final ContentValues cv = new ContentValues();
		cv.put("state", 4);
		final String[] args = new String[]{String.valueOf(4)};
		context.getContentResolver().update(CONTENT_URI, cv, "state < ? ", args);
	}

	/**
	 * Combines only type and package name and needs packageName to be non-null; for type 0 the
	 * result is (17 * 31 + 0) * 31 + packageName.hashCode() = 16337 + packageName.hashCode(),
	 * wrapping on int overflow.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = (result * 31) + type;
		result = (result * 31) + packageName.hashCode();
		return result;
	}

	/******************************************
	 * for Parcelable
	 *****************************************/

	private DownloadTask(Parcel source) {
		serverId = source.readString();
		packageName = source.readString();
		md5 = source.readString();
		title = source.readString();
		versionName = source.readString();
		versionCode = source.readInt();
		totalSize = source.readLong();
		downloadUrl = source.readString();
		createdTime = source.readLong();
		iconUrl = source.readString();
		timestamp = source.readLong();
		state = source.readInt();
		enabled = source.readInt() != 0;
		type = source.readInt();
		timestamp = source.readLong();
		enabled = source.readInt() != 0;
		fromId = source.readLong();
		openType = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A field added here must be read back at the same position in the parcel constructor, or
	 * every later field shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serverId);
		dest.writeString(packageName);
		dest.writeString(md5);
		dest.writeString(title);
		dest.writeString(versionName);
		dest.writeInt(versionCode);
		dest.writeLong(totalSize);
		dest.writeString(downloadUrl);
		dest.writeLong(createdTime);
		dest.writeString(iconUrl);
		dest.writeLong(timestamp);
		dest.writeInt(state);
		dest.writeInt(enabled ? 1 : 0);
		dest.writeInt(type);
		dest.writeLong(timestamp);
		dest.writeInt(enabled ? 1 : 0);
		dest.writeLong(fromId);
		dest.writeInt(openType);
	}

	public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {

		@Override
		public DownloadTask createFromParcel(Parcel source) {
			return new DownloadTask(source);
		}

		@Override
		public DownloadTask[] newArray(int size) {
			return new DownloadTask[size];
		}
	};

	/**
	 * Sets type to -1 and takes the package name and label from the running app, so the task
	 * describes an update of this app; serverId stays null, and state and openType keep their
	 * default of 1.
	 */
	public void initFrom(final Context context, final UpdateInfo updateInfo) {
		type = -1;
		packageName = context.getPackageName();
		title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		md5 = updateInfo.md5Hash;
		downloadUrl = updateInfo.downloadUrl;
		versionName = updateInfo.versionName;
		versionCode = updateInfo.versionCode;
		createdTime = System.currentTimeMillis();
	}
}
