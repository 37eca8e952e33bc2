package com.dormero.cleaner.download;

/**
 * Receives queue, connection and per-task download events. DownloadService implements it only to
 * drive the progress notification.
 */
public interface DownloadListener {

	void onQueueEmpty();

	void onConnectionChanged(int previousState, int state, boolean isListenerAdd);

	void onTaskQueued(DownloadTask task, int position, int size);

	void onTaskResumed(DownloadTask task, int position, int size, long offset);

	void onTaskProgress(DownloadTask task, int position, int size, long offset, long total);

	void onTaskError(DownloadTask task, int position, int size, DownloadException error);

	void onTaskComplete(DownloadTask task, int position, int size);

}
