/*
 * Callbacks for download events: per-task connecting, start, progress, error and end, each with a
 * position and size, plus a refresh signal and an all-done summary.
 */
package com.dormero.cleaner.download;

public interface DownloadListener {

	void onRefresh();

	void onAllDone(int totalCount, int progressCount, boolean lastSucceeded);

	void onConnecting(DownloadTask task, int position, int size);

	void onDownloadStarted(DownloadTask task, int position, int size, long totalSize);

	void onProgress(DownloadTask task, int position, int size, long offset, long total);

	void onError(DownloadTask task, int position, int size, DownloadException error);

	void onDownloadEnded(DownloadTask task, int position, int size);

}
