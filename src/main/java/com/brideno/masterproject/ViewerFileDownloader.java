/*
 * Downloads a URL into a given cache file on one background thread and reports the file or the
 * error through a Listener on the main thread. download() skips the network when the target
 * already exists with content; otherwise fetch() streams into a ".part" file and renames it to the
 * target only after the whole body has arrived. getCacheFile builds the paths that viewers pass in
 * as targets.
 */
package com.brideno.masterproject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the file a document viewer shows into the app's cache, once: a file already there is
 * given back at once. The result comes back on the main thread.
 */
public final class ViewerFileDownloader {
    /**
     * One thread for all viewers: downloads run one after another in call order, so two requests
     * for the same file never write it at the same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface Listener {
        void onReady(File file);

        void onFailed(Exception e);
    }

    private ViewerFileDownloader() {
    }

    /**
     * Where the file of this kind and id is kept: cache/viewer/<folder>/<fileName>.
     */
    public static File getCacheFile(Context context, String folder, String fileName) {
        return new File(new File(new File(context.getCacheDir(), "viewer"), folder), fileName);
    }

    public static void download(String url, File target, Listener listener) {
        // Bound to the main looper, so callbacks reach the UI thread whichever thread called
        // download.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                // A zero-length file counts as missing and is fetched again.
                if (!target.exists() || target.length() == 0) {
                    fetch(url, target);
                }
                mainHandler.post(() -> listener.onReady(target));
            } catch (Exception e) {
                mainHandler.post(() -> listener.onFailed(e));
            }
        });
    }

    private static void fetch(String url, File target) throws IOException {
        File parent = target.getParentFile();
        // mkdirs reports failure only by returning false, so that case becomes an IOException
        // delivered through onFailed.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only status 200 is accepted; any other code, including other 2xx codes, ends in
            // onFailed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            connection.disconnect();
        }
        // A failed rename leaves the target absent, so the next call downloads again and
        // FileOutputStream overwrites the old .part file.
        if (!partial.renameTo(target)) {
            throw new IOException("Cannot move " + partial + " to " + target);
        }
    }
}
