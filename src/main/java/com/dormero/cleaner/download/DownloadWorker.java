/*
 * Downloads the task's URL over HttpURLConnection into a stream the caller supplies, optionally
 * resuming from a byte offset with a Range header, and reports start, throttled progress and
 * completion to a listener. transfer does the work and download only forwards to it. cancel may be
 * called from another thread; it acts through the shared connection and the volatile cancelled and
 * running flags. Every run resets both flags on exit, closes a non-null output stream, and then
 * returns the byte offset reached or throws. The task's totalSize is brought in line with the
 * server's reported size before any data is read.
 */
package com.dormero.cleaner.download;

import android.content.Context;
import android.util.Log;

import com.dormero.cleaner.App;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWorker {
    private static String logTag = "DownloadTask";

    /**
     * Callbacks run on the thread that calls transfer. onStart comes once the status code is read
     * but before it is judged, onProgress comes at most about every 500 ms, and onComplete comes
     * only after a run that ended without a cancel or a write error.
     */
    public interface DownloadListener {
        void onStart(DownloadTask downloadTask, long totalBytes);

        void onProgress(DownloadTask downloadTask, long downloadedBytes, long totalBytes);

        void onComplete(DownloadTask downloadTask);
    }

    private Context context = null;
    /**
     * Set by each transfer and read by cancel, so cancel can disconnect a blocked read from
     * another thread.
     */
    private HttpURLConnection connection;
    private DownloadListener listener = null;
    private DownloadTask task;
    private long totalBytes;

    /**
     * Volatile so that a cancel from another thread is seen by the read loop; transfer clears it
     * at its start and on each exit.
     */
    private volatile boolean cancelled = false;
    /**
     * Set just before connect and cleared when the run ends; cancel disconnects only while it is
     * set.
     */
    private volatile boolean running = false;

    public DownloadWorker(DownloadTask task, DownloadListener listener) {
        this.task = task;
        this.listener = listener;
        // Application context, passed to task.updateState when the stored size changes.
        this.context = App.getInstance().getApplicationContext();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the byte offset reached, counting downloadSize, just as transfer does.
     */
    public long download(OutputStream outputStream, long downloadSize) throws Exception {
        return transfer(outputStream, downloadSize);
    }

    /**
     * Setting the flag stops the loop after its next read. Disconnecting makes a blocked read
     * throw IOException, which transfer turns into a "Download cancelled" DownloadException
     * carrying the bytes so far.
     */
    public void cancel() {
        Log.d(logTag, "Cancelling current download");
        this.cancelled = true;
        if (this.running) {
            this.connection.disconnect();
        }
    }

    boolean isCancelled() {
        return this.cancelled;
    }

    boolean isRunning() {
        return this.running;
    }

    /**
     * downloadSize is the count the caller already holds; zero or negative means a fresh download.
     * Returns it plus the bytes written in this run, so resuming at 1000 and writing 4000 more
     * returns 5000.
     */
    public long transfer(OutputStream outputStream, long downloadSize) throws Exception {
        // Clearing here drops any cancel made before the run started.
        this.cancelled = false;
        long startSize = downloadSize > 0 ? downloadSize : 0;
        long bytesSoFar = startSize;
        InputStream inputStream = null;
        boolean writeException = false;
        try {
            try {
                boolean isResume = false;
                // Percent signs are escaped before spaces, so the %20 added for a space is not
                // escaped again: "a b%c" becomes "a%20b%25c".
                this.connection = (HttpURLConnection) new URL(this.task.downloadUrl.replaceAll("%", "%25").replaceAll(" ", "%20")).openConnection();
                if (downloadSize > 0) {
                    // Asks for the rest of the file from the offset, for example "bytes=1000-".
                    this.connection.setRequestProperty("Range", "bytes=" + downloadSize + "-");
                    isResume = true;
                }
                this.running = true;
                this.connection.connect();
                int response = this.connection.getResponseCode();
                Log.d(logTag, "Response is: " + response);
                // The content length covers only what this response sends, so the offset is added
                // back: 4000 remaining after 1000 gives 5000. If the server gives no length,
                // getContentLength returns -1.
                this.totalBytes = this.connection.getContentLength() + startSize;
                // updateState is called only when the stored size is unset or differs, so a resume
                // that reports the same size skips it.
                if (this.task.totalSize > 0) {
                    if (this.task.totalSize != this.totalBytes) {
                        this.task.totalSize = this.totalBytes;
                        this.task.updateState(this.context, 3);
                    }
                } else {
                    this.task.totalSize = this.totalBytes;
                    this.task.updateState(this.context, 3);
                }
                if (this.listener != null) {
                    this.listener.onStart(this.task, this.totalBytes);
                }
                boolean httpOk = false;
                // A resumed request must get 206. Any code other than 206 or 416, including a
                // plain 200 that would resend the whole file, ends in an exception.
                if (isResume) {
                    switch (response) {
                        case 206:
                            httpOk = true;
                            break;
                        case 416:
                            // range not satisfiable: keep the size already downloaded
                            this.running = false;
                            this.cancelled = false;
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            return startSize;
                        default:
                            Log.d(logTag, "Server refused resuming download");
                            throw new Exception("Cannot resume download");
                    }
                } else if (response == 200) {
                    httpOk = true;
                }
                if (!httpOk) {
                    Log.e(logTag, "Http request failed. Server replied: " + response + ", url:" + this.task.downloadUrl);
                    throw new DownloadException("HTTP error code: " + response, 0L, 7, response);
                }
                inputStream = this.connection.getInputStream();
                // Reads in 4 KB chunks until end of stream, or until a cancel is seen after a
                // read.
                byte[] buffer = new byte[4096];
                // Starting at zero makes the first chunk always report progress, since the clock
                // is far past 500 ms.
                long lastProgressUpdate = 0;
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count == -1 || isCancelled()) {
                        break;
                    }
                    try {
                        // A write failure ends the loop instead of throwing, so the streams are
                        // still closed before the error is raised below.
                        outputStream.write(buffer, 0, count);
                        bytesSoFar += count;
                    } catch (IOException e) {
                        Log.e(logTag, "Cannot write output stream", e);
                        writeException = true;
                        break;
                    }
                    long now = System.currentTimeMillis();
                    if (this.listener != null && now - lastProgressUpdate > 500) {
                        this.listener.onProgress(this.task, bytesSoFar, this.totalBytes);
                        lastProgressUpdate = now;
                    }
                }
            } catch (IOException e) {
                // A disconnect from cancel surfaces here as an IOException; the flag tells it
                // apart from a real network error.
                if (isCancelled()) {
                    throw new DownloadException("Download cancelled", bytesSoFar, 1);
                }
                Log.e(logTag, "Http download failed with a io error " + bytesSoFar, e);
                throw new DownloadException(6, e.getMessage());
            }
        } catch (Throwable t) {
            this.running = false;
            this.cancelled = false;
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw t;
        }

        // remember the cancel request before the flag is reset
        boolean cancelledByUser = isCancelled();
        this.running = false;
        this.cancelled = false;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A cancel is reported ahead of a write error, and onComplete runs only when neither
        // happened.
        if (cancelledByUser) {
            throw new DownloadException("Download cancelled", bytesSoFar, 1);
        }
        if (writeException) {
            throw new DownloadException("Cannot write output stream", 6L);
        } else if (this.listener == null) {
            return bytesSoFar;
        } else {
            this.listener.onComplete(this.task);
            return bytesSoFar;
        }
    }
}
