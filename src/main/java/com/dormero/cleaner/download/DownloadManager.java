/*
 * Runs the stored download tasks on a thread pool and installs each finished file as an APK.
 * startDownloads scans the stored tasks from index 0 through startTaskAt and submits every task
 * not already in runningTasks. After each pool job ends, afterExecute calls startTaskAt(0) again,
 * so the queue is rescanned whenever a thread frees up. Each job writes to a temp file, renames it
 * to its APK path once it parses as a package, and then calls finalizeTask. totalTaskCount and
 * progressTaskCount are shared counters changed under the manager's lock and passed to every
 * DownloadListener; worker progress reaches listeners through ProgressForwarder.
 */
package com.dormero.cleaner.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dormero.cleaner.App;
import com.dormero.cleaner.net.NetworkStatus;
import com.dormero.cleaner.net.UpdateRegistry;
import com.dormero.cleaner.util.DisplayUtils;
import com.dormero.cleaner.util.FileUtil;
import com.dormero.cleaner.util.PackageUtil;
import com.rushos.booster.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    private static DownloadManager instance;
    private static String TAG = "DownloadTask";
    private int totalTaskCount;
    private int progressTaskCount;
    private boolean lastSucceeded;
    private boolean applicationExit;
    private boolean stopped;
    /**
     * Starts true, so startTaskAt ends at once until startDownloads clears it; no shown method
     * sets it back to true.
     */
    private boolean queueReady = true;
    /**
     * Keyed by download URL through getTaskKey. An entry is added on submit and removed in
     * notifyConnectionEnded or releaseTaskRecord; while it exists, the scan skips that task.
     */
    private ConcurrentHashMap<String, TaskRecord> runningTasks = new ConcurrentHashMap();
    private ConcurrentHashMap<DownloadListener, Object> listenerMap = new ConcurrentHashMap();
    /**
     * A live key-set view of listenerMap, so registering or removing a listener shows up in the
     * next notify loop. Its iterator is weakly consistent, so changes during a loop do not throw
     * ConcurrentModificationException.
     */
    private Set<DownloadListener> listeners;
    private DownloadExecutor executor;
    private BlockingQueue<Runnable> taskQueue;
    private byte[] lock;
    private Context context;
    private ProgressForwarder progressAdapter;


    /**
     * Created lazily; the synchronized modifier ensures two first callers get the same instance.
     */
    public static synchronized DownloadManager getInstance() {

        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;

    }

    private DownloadManager() {
        this.listeners = listenerMap.keySet();
        this.lock = new byte[0];
        // App must already be initialized before the first getInstance call, or this line fails.
        this.context = App.getInstance().getApplicationContext();
        this.progressAdapter = new ProgressForwarder();
        // When the network is back, the service's "h" action restarts the failed downloads on
        // Wi-Fi and holds the unfinished ones on mobile data.
        UpdateRegistry.getInstance().getListeners().add(new UpdateRegistry.UpdateListener() {
            @Override
            public void onNetworkAvailable() {
                context.startService(new Intent(context, DownloadService.class).putExtra("action", "h"));
            }
        });
    }

    /**
     * The map key is the listener itself, so a listener registered twice is held once and removed
     * by a single removeListener.
     */
    public void addListener(final DownloadListener listener) {
        if (!listenerMap.containsKey(listener)) {
            listenerMap.put(listener, this);
        }
    }

    public void removeListener(final DownloadListener listener) {
        listenerMap.remove(listener);
    }

    /**
     * The total is the stored downloading count plus the tasks already in progress; for example, 2
     * stored and 1 in progress gives 3. queueReady and applicationExit are cleared before the scan
     * so that startTaskAt proceeds and the notify methods run.
     */
    public synchronized void startDownloads() {
        this.totalTaskCount = DownloadTask.getDownloadingCount(context);
        if (progressTaskCount > 0) {
            totalTaskCount += progressTaskCount;
        }
        queueReady = false;
        applicationExit = false;
        startTaskAt(0);
        notifyRefresh();
    }

    /**
     * A task with an empty URL is ignored: it is not counted, saved or started. The increment is
     * then overwritten when startDownloads recomputes totalTaskCount from storage.
     */
    public void addTask(final DownloadTask task) {
        if (!TextUtils.isEmpty(task.downloadUrl)) {
            totalTaskCount++;
            DownloadTask.save(context, task);
            startDownloads();
        }
    }


    /**
     * The paused state is stored and shown before the running record is cancelled. With no pool
     * yet, no record can exist, so only storage changes.
     */
    public void pauseTask(DownloadTask task) {
        task.updateState(context, 5);
        notifyRefresh();
        if (executor != null) {
            setTaskStatus(task, 5);
        }
    }

    /**
     * Deletes the task from storage first, then cancels any running record with status 4.
     */
    public synchronized void stopTask(DownloadTask task) {
        DownloadTask.remove(context, task);
        notifyRefresh();
        if (executor != null) {
            setTaskStatus(task, 4);
        }
    }

    /**
     * Stores state 1 and rescans the queue, which submits the task unless its URL is already in
     * runningTasks.
     */
    public synchronized void startTask(DownloadTask task) {
        totalTaskCount++;
        task.updateState(context, 1);
        startDownloads();
    }

    /**
     * Looks the record up by URL; a task that was never submitted gives null, which
     * releaseTaskRecord ignores.
     */
    private synchronized void setTaskStatus(DownloadTask task, int status) {
        releaseTaskRecord(runningTasks.get(getTaskKey(task)), status);
    }

    /**
     * Cancels each unfinished task's record with status 4, then marks all unfinished tasks failed
     * in storage. A null or empty list returns before that marking.
     */
    public synchronized void restoreTasks() {
        ArrayList<DownloadTask> arrayTask = DownloadTask.getUnfinishedTasks(context);
        if (arrayTask == null || arrayTask.size() == 0) {
            return;
        }
        for (DownloadTask task : arrayTask) {
            setTaskStatus(task, 4);
        }
        DownloadTask.markUnfinishedFailed(context);
    }

    /**
     * Each failed task goes through startTask, so startDownloads runs once per task. Later scans
     * skip tasks already submitted.
     */
    public synchronized void startAllTasks() {
        for (DownloadTask task : DownloadTask.getFailedTasks(context)) {
            startTask(task);
        }
    }

    /**
     * finished is set first so that isBlocked reports this record as blocked at the worker
     * thread's next check. Only a task in state 3 has its worker cancelled, counters lowered and
     * state replaced. If the worker is still running, its runningTasks entry is left for
     * notifyConnectionEnded to remove when the thread ends. The future is cancelled with interrupt
     * in every non-null case.
     */
    private synchronized void releaseTaskRecord(TaskRecord record, int newStatus) {
        if (record != null) {
            record.finished = true;
            DownloadTask task = record.task;
            if (task.state == 3) {
                DownloadWorker worker = record.worker;
                if (worker != null) {
                    if (!worker.isRunning()) {
                        runningTasks.remove(getTaskKey(record.task));
                    }
                    worker.cancel();
                }
                if (progressTaskCount > 0) {
                    --progressTaskCount;
                }

                --totalTaskCount;
                task.state = newStatus;
            }

            record.future.cancel(true);
        }
    }

    public boolean isBlocked(TaskRecord record) {
        // Any one condition blocks: record finished, worker cancelled, no pool yet, pool never
        // given a task, app exit flagged, or no network. A null record skips only the first two
        // checks.
        if ((record != null && record.finished) || ((record != null && (record.worker != null && record.worker.isCancelled())) || executor == null || executor.getTaskCount() == 0L || applicationExit || !NetworkStatus.getInstance().isNetworkConnected())) {
            return true;
        }
        return false;
    }

    /**
     * Walks the stored list recursively, skipping running tasks and submitting the rest. For
     * example, with tasks at 0 and 1 and 0 already running: 0 is skipped, 1 is submitted, and
     * index 2 returns null. Reaching a null task, losing the network or finding queueReady set
     * reports onAllDone and zeroes both counters, whether or not submitted tasks are still
     * running. A false from submitTask ends the scan without that report.
     */
    private synchronized void startTaskAt(int index) {
        TaskRecord record = new TaskRecord();
        record.task = DownloadTask.getTaskAt(context, index);
        if (record.task == null || !NetworkStatus.getInstance().isNetworkConnected() || queueReady) {
            notifyAllDone();
            resetCounters();
            return;
        }

        if (isTaskRunning(record)) {
            startTaskAt(index + 1);
        } else if (submitTask(record)) {
            startTaskAt(index + 1);
        }
    }

    /**
     * A task counts as running while its URL is a key in runningTasks.
     */
    private synchronized boolean isTaskRunning(TaskRecord record) {
        return record != null && (this.runningTasks != null && this.runningTasks.get(getTaskKey(record.task)) != null);
    }

    private DownloadWorker createWorker(DownloadTask task, String url, DownloadWorker.DownloadListener listener) {
        DownloadWorker worker = new DownloadWorker(task, listener);

        if (worker != null) {
            // Worker callbacks go to progressAdapter, whatever listener was passed in.
            worker.setListener(progressAdapter);

        }

        return worker;
    }

    /**
     * Returns false only when stopped or given a null record. The record enters runningTasks after
     * submit but under the same lock, so no scan can submit the same URL twice in between.
     */
    private synchronized boolean submitTask(final TaskRecord record) {
        if (stopped || record == null) {
            return false;
        }
        if (executor == null) {
            // The queue is unbounded, so ThreadPoolExecutor never grows past the 10 core threads;
            // extra tasks wait in the queue.
            taskQueue = new LinkedBlockingQueue();
            executor = new DownloadExecutor(10, 1000L, TimeUnit.SECONDS, taskQueue);
        }
        // The job creates the worker, enters state 3 and announces the connection. It reaches
        // state 6 and the success notification only if both checks pass; each failure path sets
        // its own state and notifies.
        record.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, record.task.downloadUrl);
                record.worker = createWorker(record.task, record.task.downloadUrl, progressAdapter);

                if (record.worker == null) {
                    runningTasks.remove(record);
                    return;
                }

                // Entering state 3 raises progressTaskCount before listeners see onConnecting.
                setTaskState(record.task, 3);
                notifyConnecting(record.task);
                if (checkBeforeDownload(record) && performDownload(record)) {
                    setTaskState(record.task, 6);
                    notifyConnectionEnded(record.task, null);
                }
            }
        });
        runningTasks.put(getTaskKey(record.task), record);
        return true;
    }

    /**
     * The counter is adjusted before updateState so that cases 4 and 5 read the state being left.
     * For example, a task in state 3 moving to 4 takes progressTaskCount from 2 to 1.
     */
    private synchronized void setTaskState(DownloadTask task, int newState) {
        if (task != null) {
            // Keeps the count of tasks in progress in step with the state being entered
            switch (newState) {
                case 1:
                    if (progressTaskCount > 0) {
                        progressTaskCount--;
                    }
                    break;
                case 2:
                    if (progressTaskCount > 0) {
                        progressTaskCount--;
                    }
                    break;
                case 3:
                    progressTaskCount++;
                    break;
                // Only a task leaving state 3 counts down; releaseTaskRecord has already counted
                // down a task it moved to 4 or 5.
                case 4:
                    if (task.state == 3) {
                        progressTaskCount--;
                    }
                    break;
                case 5:
                    if (task.state == 3) {
                        progressTaskCount--;
                    }
                    break;
                default:
                    break;
            }

            task.updateState(context, newState);
        }
    }

    /**
     * Three gates run in order: an empty URL gives error 4, too little free space gives error 3,
     * and a blocked record gives error 1. Each sets state 4 and ends the connection, which frees
     * the URL in runningTasks.
     */
    private boolean checkBeforeDownload(final TaskRecord record) {
        if (record == null || record.task == null) return false;

        DownloadTask task = record.task;
        Log.i(TAG, "downloadPre......" + " + taskname=" + task.title);
        if (TextUtils.isEmpty(task.downloadUrl)) {
            setTaskState(task, 4);
            notifyConnectionEnded(task, new DownloadException(4));
            return false;
        }
        long downloadSize = task.totalSize;
        long freesize = DisplayUtils.getFreeSpace(context);
        // A totalSize of 0 or less always passes this check.
        if (freesize < downloadSize) {
            // On a space shortfall, broadcasts the required size before failing.
            Intent intent = new Intent("com.mycheering.communicate.ACTION_DOWNLOAD");
            intent.putExtra("size", record.task.totalSize);
            context.sendBroadcast(intent);

            setTaskState(task, 4);

            notifyConnectionEnded(task, new DownloadException(3));
            return false;
        }


        if (isBlocked(record)) {
            setTaskState(task, 4);
            notifyConnectionEnded(task, new DownloadException(1));
            return false;
        }
        return true;
    }

    /**
     * Up to three attempts are made. Each one opens the output, rechecks blocking, transfers, then
     * validates the file as an APK.
     */
    private boolean performDownload(final TaskRecord record) {
        int attempts = 0;
        if (record == null)
            return false;

        DownloadTask task = record.task;

        while (true) {
            attempts += 1;
            if (task == null)
                return false;

            keeponloop:
            {


                FileOutputStream output = null;
                File file = null;

                try {
                    // An APK already at the final path counts as success, with no transfer.
                    if (existsInStorage(task, DisplayUtils.getApkPath(record.task.downloadUrl))) {
                        return true;
                    }
                    boolean checkchache = false;
                    long downloadFilesLength = 0;
                    String filePath = DisplayUtils.getTempPath(record.task.downloadUrl);
                    file = new File(filePath);

                    // A temp file under the app cache is appended to when it already holds bytes,
                    // which resumes the transfer, and truncated otherwise. Other paths write a
                    // private file named after the URL's file name plus ".tmp".
                    if (filePath.startsWith(App.getInstance().getCacheDirPath())) {
                        if (hasDownloadedData(task, file)) {
                            checkchache = true;
                            downloadFilesLength = file.length();
                            output = new FileOutputStream(file, true);
                        } else {
                            output = new FileOutputStream(file);
                        }
                    } else {
                        String tmpName = DisplayUtils.getFileName(record.task.downloadUrl) + ".tmp";
                        output = App.getInstance().openFileOutput(tmpName, Context.MODE_WORLD_READABLE);
                    }

                    // The FileLock returned here is not kept; closing the stream in finally
                    // releases it.
                    output.getChannel().tryLock();


                    // Rechecked after opening the file and before any network transfer.
                    if (isBlocked(record)) {
                        setTaskState(task, 4);
                        notifyConnectionEnded(task, new DownloadException(1));

                        break;
                    }

                    // A resume passes the current file length as the offset; a fresh download
                    // passes -1.
                    if (checkchache) {
                        record.worker.download(output, downloadFilesLength);
                    } else {
                        record.worker.transfer(output, -1);
                    }

                    // Success requires the temp file to parse as a package with a name; it is then
                    // renamed to the APK path. Otherwise the temp file is deleted and the task
                    // fails with error 5, with no retry.
                    if (existsInStorage(task, file.getPath())) {

                        String filePathString = DisplayUtils.getApkPath(record.task.downloadUrl);

                        file.renameTo(new File(filePathString));
                        return true;
                    } else {
                        FileUtil.deletePath(file.getPath());
                        setTaskState(task, 4);

                        notifyConnectionEnded(task, new DownloadException(5));
                        return false;
                    }
                } catch (DownloadException e) {
                    Log.d(TAG, "DownloadException code=" + e.getErrorCode());
                    if (e.getErrorCode() == 7) {
                        setTaskState(task, 4);
                        notifyConnectionEnded(task, e);
                        break;
                    }
                    if (e.getErrorCode() == 8) {
                        if (isBlocked(record)) {
                            setTaskState(task, 4);
                            notifyConnectionEnded(task, new DownloadException(1));
                            break;
                        }

                        notifyConnectionEnded(task, e);
                    } else if (e.getErrorCode() == 9) {
                        FileUtil.deleteFile(file);

                        notifyConnectionEnded(task, e);
                    } else if (e.getErrorCode() == 1) {
                        setTaskState(task, 5);
                        notifyConnectionEnded(task, e);
                        break;
                    }

                    Intent intent = new Intent("com.mycheering.communicate.ACTION_DOWNLOAD");
                    intent.putExtra("size", record.task.totalSize);
                    context.sendBroadcast(intent);
                    Log.w(TAG, "Downloading", e);
                } catch (FileNotFoundException e) {

                    setTaskState(task, 4);
                    notifyConnectionEnded(task, new DownloadException(4));
                    Log.w(TAG, "Downloading", e);
                    if (e.getMessage().contains("open failed: EBUSY (Device or resource busy)")) {
                        App.getInstance().setExternalCacheEnabled(false);
                    }

                    break;
                } catch (UnknownHostException e) {
                    Log.w(TAG, "Exception", e);
                    if (isBlocked(record)) {
                        setTaskState(task, 4);
                        notifyConnectionEnded(task, new DownloadException(1));
                        break;
                    }

                } catch (IOException e) {
                    setTaskState(task, 4);
                    notifyConnectionEnded(task, new DownloadException(6));
                    Log.w(TAG, "Downloading", e);
                    break;
                } catch (Exception e) {
                    Log.w(TAG, "Exception", e);
                    if (isBlocked(record)) {
                        setTaskState(task, 4);
                        notifyConnectionEnded(task, new DownloadException(1));
                        break;
                    }
                } finally {
                    // Runs on every return and break too, so the stream and its channel lock are
                    // always released.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Retry up to three attempts before giving up
                if (attempts < 3) {
                    // Leaves only the labeled block, so the while loop starts the next attempt.
                    // For example, failures on attempts 1 and 2 retry, and a third failure falls
                    // to the lines below.
                    break keeponloop;
                }
                // After the third failed attempt the task ends with error 5.
                setTaskState(task, 4);
                notifyConnectionEnded(task, new DownloadException(5));
                break;
            }
        }


        // Reached only by a break out of the while loop, and each such path has already set the
        // state and notified listeners.
        return false;

    }

    private boolean hasDownloadedData(DownloadTask task, File file) {
        // True for an existing non-empty file; task is not consulted.
        if (file.exists() && (file.length() > 0L)) {
            return true;
        }
        return false;
    }

    private boolean existsInStorage(DownloadTask task, String path) {
        // Parsing the file as a package with a non-empty name is taken as proof that the download
        // is complete.
        PackageUtil.ApkInfo apkInfo = PackageUtil.getApkInfo(context, Uri.parse(path));
        return (apkInfo != null && !TextUtils.isEmpty(apkInfo.packageName));
    }

    private void resetCounters() {
        totalTaskCount = 0;
        progressTaskCount = 0;
    }

    /**
     * The archive's label replaces the stored title, and the toast uses it when it is non-empty.
     * Type -1 installs only when the archive's versionCode exceeds DisplayUtils.getVersionCode: 12
     * against 11 installs, but 11 against 11 does not. Every other type always installs.
     */
    public void finalizeTask(DownloadTask task) {
        String encodePath = DisplayUtils.getApkPath(task.downloadUrl);
        PackageUtil.ApkInfo apkInfo = PackageUtil.getApkInfo(context, Uri.parse(encodePath));
        String packageName = task.packageName;
        if (apkInfo != null) {
            if (!TextUtils.isEmpty(apkInfo.packageName)) {
                packageName = apkInfo.packageName;
            }

            if (apkInfo.label != null) {
                task.title = apkInfo.label.toString();
            }
        }

        if (!TextUtils.isEmpty(task.title)) {
            App.getInstance().showToast(context.getString(R.string.bf, task.title));
        }

        if (task.type == -1) {
            if (apkInfo != null && apkInfo.versionCode > DisplayUtils.getVersionCode(context)) {
                PackageUtil.installApk(context, encodePath);
            }
        } else {
            PackageUtil.installApk(context, encodePath);
        }
    }

    /**
     * The notify methods share the manager's lock, so listeners read counters that no other
     * synchronized method is changing mid-call. Every notify method except notifyConnectionEnded
     * returns without notifying once applicationExit is set.
     */
    private synchronized void notifyConnecting(DownloadTask task) {
        if (task == null || applicationExit) {
            return;
        }
        Log.d(TAG, "startConnecting mprogressTask=" + progressTaskCount + " mcurrTask=" + task.title + " mtotalTask=" + totalTaskCount);
        for (DownloadListener listener : this.listeners) {
            listener.onConnecting(task, totalTaskCount, progressTaskCount);
        }
    }

    private synchronized void notifyDownloadStarted(DownloadTask task, long totalSize) {
        if (task == null || applicationExit) {
            return;
        }
        Log.d(TAG, "downloadStarted currtask=" + task.title + " totalSize=" + totalSize);
        for (DownloadListener listener : listeners) {
            listener.onDownloadStarted(task, totalTaskCount, progressTaskCount, totalSize);
        }
    }

    private synchronized void notifyProgress(DownloadTask task, long progessCount, long maxcount) {
        if (task == null || applicationExit) {
            return;
        }
        Log.d(TAG, "downloadStarted currtask=" + task.title + " progressSize=" + progessCount);
        // Stores the latest byte count in task.timestamp.
        task.timestamp = progessCount;
        for (DownloadListener listener : this.listeners) {
            listener.onProgress(task, totalTaskCount, progressTaskCount, progessCount, maxcount);
        }
    }

    private synchronized void notifyDownloadEnded(DownloadTask task) {
        if (task == null || applicationExit) {
            return;
        }
        Log.d(TAG, "downloadEnded currtask=" + task.title);

        for (DownloadListener listener : listeners) {
            listener.onDownloadEnded(task, totalTaskCount, progressTaskCount);

        }
    }

    /**
     * Removes the URL from runningTasks before the exit check, so even during exit the task is
     * free for a later scan. Success sends a final onProgress with totalSize over totalSize and
     * then finalizeTask; failure sends onError. lastSucceeded keeps only the most recent outcome.
     */
    private synchronized void notifyConnectionEnded(DownloadTask task, DownloadException exception) {
        if (task == null) {
            return;
        }
        Log.d(TAG, "endConnecting currtask=" + task.title + " mApplicationExit=" + applicationExit + " result=" + (exception == null));
        runningTasks.remove(getTaskKey(task));

        if (applicationExit) {
            return;
        }

        boolean notifyBySuccess = false;
        lastSucceeded = (exception == null);
        if (exception == null) {
            notifyBySuccess = true;
            for (DownloadListener listener : listeners) {
                listener.onProgress(task, totalTaskCount, progressTaskCount, task.totalSize, task.totalSize);
            }
        } else {
            for (DownloadListener listener : listeners) {
                listener.onError(task, totalTaskCount, progressTaskCount, exception);
            }

            Log.e(TAG, "endConnecting", exception);
        }

        if (notifyBySuccess) {
            if (!App.getInstance().getPackageName().equals(task.packageName)) {
            }
            finalizeTask(task);
        }
    }

    private synchronized void notifyRefresh() {
        if (applicationExit) {
            return;
        }
        Log.d(TAG, "refreshUI");
        for (DownloadListener listener : listeners) {
            listener.onRefresh();
        }
    }

    /**
     * lastSucceeded here reflects whichever connection ended last, not the whole batch.
     */
    private synchronized void notifyAllDone() {
        if (this.applicationExit) {
            return;
        }

        Log.d(TAG, "downloadTaskDone  totalSize=" + totalTaskCount + " mprogressTask=" + progressTaskCount);
        for (DownloadListener listener : listeners) {
            listener.onAllDone(this.totalTaskCount, this.progressTaskCount, this.lastSucceeded);
        }
    }

    /**
     * Mode 1 restarts every failed task; any other value cancels unfinished tasks and marks them
     * failed.
     */
    public void handleMode(int mode) {
        if (mode == 1) {
            startAllTasks();
        } else {
            restoreTasks();
        }
    }

    /**
     * Two tasks with the same URL share one runningTasks slot, so only one of them runs at a time.
     */
    private String getTaskKey(DownloadTask task) {
        return task.downloadUrl;
    }

    /**
     * Links a task to its future and worker; releaseTaskRecord sets finished and isBlocked reads
     * it.
     */
    class TaskRecord {
        public DownloadTask task;
        public Future<?> future;
        public DownloadWorker worker;
        public boolean finished = false;

        TaskRecord() {

        }
    }

    class DownloadExecutor extends ThreadPoolExecutor {
        public DownloadExecutor(int corePoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, Integer.MAX_VALUE, keepAliveTime, unit, workQueue);
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            // Each job holds the Wi-Fi lock only while it runs; afterExecute releases it.
            App.getInstance().acquireWifiLock();
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            Log.i(TAG, "MyThreadPoolExecutor afterExecute......");
            super.afterExecute(r, t);
            this.remove(r);
            App.getInstance().releaseWifiLock();
            // Once a thread is free, rescans from index 0 and submits any stored task not in
            // runningTasks.
            if (!stopped) {
                startTaskAt(0);

            }
        }
    }

    /**
     * Passed to every worker; its three callbacks forward to the synchronized notify methods,
     * which add the current counters.
     */
    class ProgressForwarder implements DownloadWorker.DownloadListener {
        ProgressForwarder() {
        }

        @Override
        public void onStart(DownloadTask task, long totalSize) {
            notifyDownloadStarted(task, totalSize);
        }

        @Override
        public void onProgress(DownloadTask task, long progressSize, long max) {
            notifyProgress(task, progressSize, max);
        }

        @Override
        public void onComplete(DownloadTask task) {
            notifyDownloadEnded(task);
        }
    }

}
