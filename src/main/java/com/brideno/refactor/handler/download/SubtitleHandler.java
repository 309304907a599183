/*
 * Downloads subtitle files into the "subtitles" folder under the app's internal files directory,
 * at most one download per URL at a time. startDownload adds a background task to the shared tasks
 * map under its URL. The task removes its own entry when it finishes or is cancelled, and
 * cancelDownload removes the entry itself, cancels the task and deletes the local copy.
 * getDownloadedFile maps a URL to a file name, so downloading and deleting always use the same
 * path.
 */
package com.brideno.refactor.handler.download;

import android.os.AsyncTask;
import android.util.Log;

import com.brideno.core.File;
import com.brideno.core.LVATabUtilities;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps offline copies of subtitle files, downloaded with their video, in the app's
 * "subtitles" folder, one file per subtitle URL.
 */
public class SubtitleHandler {
    private static final String FOLDER = "subtitles";
    private static SubtitleHandler instance;
    /**
     * Downloads in progress, keyed by URL; a key is present from startDownload until the task
     * finishes, fails or is cancelled.
     */
    private final Map<String, SubtitleTask> tasks = new HashMap<>();

    /**
     * Creates the single instance the first time it is asked for.
     */
    public static SubtitleHandler getInstance() {
        if (instance == null) {
            instance = new SubtitleHandler();
        }
        return instance;
    }

    /**
     * Where the copy of a subtitle file is (or would be) stored.
     */
    public java.io.File getDownloadedFile(File file) {
        java.io.File folder = new java.io.File(LVATabUtilities.context.getFilesDir(), FOLDER);
        // A null URL gets the same name as an empty one.
        String url = file.getUrl() == null ? "" : file.getUrl();
        String name = Integer.toHexString(url.hashCode());
        int dot = url.lastIndexOf('.');
        // The extension is kept only when the last dot comes after the last slash: ".../en.vtt"
        // keeps ".vtt", while "host.com/sub" has its dot before the slash and gets none.
        // Disallowed characters are stripped, so ".vtt?x=1" becomes ".vttx1".
        if (dot > url.lastIndexOf('/')) {
            name += url.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        }
        return new java.io.File(folder, name);
    }

    public void startDownload(File file) {
        if (file == null || file.getUrl() == null) {
            return;
        }
        String url = file.getUrl();
        // A second request for a URL that is still downloading is ignored.
        if (tasks.containsKey(url)) {
            return;
        }
        SubtitleTask task = new SubtitleTask(url, getDownloadedFile(file));
        tasks.put(url, task);
        // Uses the thread pool, so several subtitles can download in parallel instead of one after
        // another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelDownload(File file) {
        if (file == null || file.getUrl() == null) {
            return;
        }
        // Removing the entry first means a later startDownload for this URL starts a new task.
        SubtitleTask task = tasks.remove(file.getUrl());
        if (task != null) {
            task.cancel(true);
        }
        // Runs even when no task was in progress, so this also deletes a copy that was already
        // downloaded.
        deleteDownload(file);
    }

    public void deleteDownload(File file) {
        if (file == null) {
            return;
        }
        java.io.File local = getDownloadedFile(file);
        if (local.exists()) {
            local.delete();
        }
    }

    private class SubtitleTask extends AsyncTask<Void, Void, Boolean> {
        private final String url;
        private final java.io.File target;

        SubtitleTask(String url, java.io.File target) {
            this.url = url;
            this.target = target;
        }

        /**
         * Writes to a temporary file first, so a cancelled or failed download leaves no partial
         * subtitle behind.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            // The partial file sits next to the target and only becomes the target after a
            // complete read.
            java.io.File temp = new java.io.File(target.getPath() + ".part");
            HttpURLConnection connection = null;
            try {
                target.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200 returns false before anything is written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked once per 8 KB buffer; returning here leaves the partial file for
                        // the finally block to delete.
                        if (isCancelled()) {
                            return false;
                        }
                        out.write(buffer, 0, read);
                    }
                }
                // After a successful rename the partial file no longer exists, so the delete in
                // finally only removes leftovers.
                return temp.renameTo(target);
            } catch (IOException e) {
                Log.e("SubtitleHandler", "subtitle download failed: " + url, e);
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (temp.exists()) {
                    temp.delete();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Clears the entry whether or not the download succeeded, so the same URL can be
            // started again.
            tasks.remove(url);
        }

        @Override
        protected void onCancelled(Boolean done) {
            // Called instead of onPostExecute when a task is cancelled, so the entry is still
            // cleared.
            tasks.remove(url);
        }
    }
}
