/*
 * IntentService that turns intents into calls on the shared DownloadManager and shows download
 * progress in a notification. Callers queue work through enqueue, which wraps one task in a list
 * and sends it with the add action. onHandleIntent runs on the service's worker thread, registers
 * the current instance as a listener and then dispatches on the action code. Actions that carry
 * tasks stamp the intent's type onto each task before handing it over. Adding or starting is
 * skipped, with a toast, when no network is connected. Of the listener callbacks, only progress,
 * end and error touch the notification.
 */
package com.dormero.cleaner.download;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dormero.cleaner.App;
import com.dormero.cleaner.manager.NotificationHelper;
import com.dormero.cleaner.net.NetworkStatus;
import com.rushos.booster.R;

import java.util.ArrayList;

public class DownloadService extends IntentService implements DownloadListener {

	/**
	 * Wraps the single task in an ArrayList because the add action reads a parcelable list;
	 * DownloadTask being Parcelable is what lets it travel in the intent.
	 */
	public static void enqueue(Context context, int type, DownloadTask downloadTask) {
		final ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
		list.add(downloadTask);
		dispatchIntent(context, type, list);
	}

	private static void dispatchIntent(Context context, int type, ArrayList<DownloadTask> list) {
		final Intent intent = new Intent(context, DownloadService.class);
		// "b" is the action that adds the given tasks
		intent.putExtra("action", "b");
		intent.putExtra("type", type);
		intent.putExtra("task", list);
		context.startService(intent);
	}

	/**
	 * The instance registered with the manager. Downloads go on after the service stops, so it
	 * stays registered for their progress until the next instance takes its place.
	 */
	private static volatile DownloadService registered;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getStringExtra("action");
			Log.i(DownloadService.class.getSimpleName(), "action=" + action);

			final Bundle extras = intent.getExtras();
			// The type is read once and written onto every task the action carries, replacing the
			// type the task was sent with; a missing extra gives 0.
			final int type = extras.getInt("type");

			// Registers this service before any action runs, so progress and error events raised
			// by the action reach the notification. The instance registered before is removed, so
			// destroyed services do not pile up in the manager.
			if (registered != null && registered != this) {
				DownloadManager.getInstance().removeListener(registered);
			}
			registered = this;
			DownloadManager.getInstance().addListener(this);
			// actions are single-letter codes, "a" to "h"
			if ("a".equals(action)) {
				DownloadManager.getInstance().startDownloads();
			} else if ("b".equals(action)) {
				// Without a connection the tasks are dropped, not kept for later; the user only
				// sees the toast.
				if (checkNetwork()) {
					final ArrayList<DownloadTask> list = extras.getParcelableArrayList("task");
					for (DownloadTask task : list) {
						task.type = type;
						DownloadManager.getInstance().addTask(task);
					}
				}
			} else if ("c".equals(action)) {
				final DownloadTask task = extras.getParcelable("task");
				task.type = type;
				DownloadManager.getInstance().pauseTask(task);
			} else if ("d".equals(action)) {
				final DownloadTask task = extras.getParcelable("task");
				task.type = type;
				DownloadManager.getInstance().stopTask(task);
			} else if ("e".equals(action)) {
				if (checkNetwork()) {
					final DownloadTask task = extras.getParcelable("task");
					task.type = type;
					DownloadManager.getInstance().startTask(task);
				}
			} else if ("f".equals(action)) {
				DownloadManager.getInstance().restoreTasks();
			} else if ("g".equals(action)) {
				DownloadManager.getInstance().startAllTasks();
			} else if ("h".equals(action)) {
				final int networkType = NetworkStatus.getInstance().getNetworkType();
				DownloadManager.getInstance().handleMode(networkType);
			}
		}
	}

	/**
	 * Returns false and shows a toast when disconnected, so each call made while offline can raise
	 * a toast.
	 */
	private boolean checkNetwork() {
		if (!NetworkStatus.getInstance().isNetworkConnected()) {
			App.getInstance().showToast(R.string.bo);
			return false;
		}
		return true;
	}

	/**
	 * Connect and start events leave the notification as it is; the first onProgress call is what
	 * shows it.
	 */
	@Override
	public void onConnecting(final DownloadTask task, int position, int size) {

	}

	@Override
	public void onDownloadStarted(final DownloadTask task, int position, int size, long totalSize) {

	}

	@Override
	public void onProgress(DownloadTask task, int position, int size, long offset, long total) {
		if (total != 0) {
			// Divides in float so partial progress is not truncated to 0 by integer division; for
			// example, offset 512 of total 2048 gives 0.25 * 100 = 25 percent.
			final int percent = (int) (offset / (float) total * 100F);
			NotificationHelper.getInstance(this).showProgressNotification(percent);
			// The 100 percent update is posted and then cancelled straight away, so no finished
			// notification stays up.
			if (offset == total) {
				NotificationHelper.getInstance(this).cancelProgressNotification();
			}
		}else{
			// An unknown total of 0 would make the percentage a division by zero, so the
			// notification is removed instead.
			NotificationHelper.getInstance(this).cancelProgressNotification();
		}
	}

	@Override
	public void onDownloadEnded(DownloadTask task, int position, int size) {
		NotificationHelper.getInstance(this).cancelProgressNotification();
	}

	@Override
	public void onError(DownloadTask task, int position, int size, DownloadException e) {
		NotificationHelper.getInstance(this).cancelProgressNotification();
	}

	@Override
	public void onAllDone(int totalCount, int progressCount, boolean lastSucceeded) {
	}

	@Override
	public void onRefresh() {
	}
}
