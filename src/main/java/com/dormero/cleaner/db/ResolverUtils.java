/*
 * Wraps ContentResolver calls so failures are printed and turned into default results: a null
 * cursor from queryQuietly, and zero rows from updateQuietly and deleteQuietly.
 */
package com.dormero.cleaner.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ResolverUtils {

	/**
	 * Callers must null-check the result, since a failed query returns null.
	 */
	public static Cursor queryQuietly(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection,
					selectionArgs, sortOrder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public static int updateQuietly(Context context, Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		int updated = 0;
		try {
			updated = context.getContentResolver().update(uri, values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}

	public static int deleteQuietly(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		int deleted = 0;
		try {
			deleted = context.getContentResolver().delete(uri, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deleted;
	}

	/**
	 * Accepts null, so finally blocks can call it even when the query never ran; close failures
	 * are only printed.
	 */
	public static void closeQuietly(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
