package com.brideno.refactor.download;

import android.text.TextUtils;

import com.brideno.core.File;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Video;
import com.brideno.helper.SharedPreferences;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers shared by the downloaders: choosing the file of a video to download and fetching
 * a URL into a local file.
 */
public class DownloadHelper {
    /**
     * Result codes of a download, as the download manager and the collection downloader read them.
     */
    public static final int STATUS_CANCELED = 0;
    public static final int STATUS_WAITING_CONNECTION = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_ERROR = 4;

    private static final int BUFFER_SIZE = 8192;

    /**
     * Follows a running transfer and can stop it.
     */
    public interface Transfer {
        boolean isCancelled();

        /**
         * @param totalBytes the announced length, -1 when unknown
         */
        void onStart(long totalBytes);

        void onProgress(long downloadedBytes, long totalBytes);
    }

    /**
     * Picks among the files of a video the one matching the default download quality (a height in
     * pixels): the highest file not above it, else the lowest file. Streams (HLS, MPD) and files
     * without a height or URL are not downloadable.
     *
     * @return the chosen file, or null if none can be downloaded
     */
    public static File getFileFollowQualityFromDefaultDownloadSetting(Collection<File> files) {
        if (files == null) {
            return null;
        }
        // Quality is a height in pixels. For example, with 720 and files of 360, 540 and 1080, the
        // result is 540. With only 1080, the lowest file (1080) is returned.
        int quality = SharedPreferences.getDefaultQuality(LVATabUtilities.context);
        File best = null;
        int bestHeight = 0;
        File lowest = null;
        int lowestHeight = Integer.MAX_VALUE;
        for (File file : files) {
            int height = getHeight(file);
            // A height of 0 or less means the height is unknown.
            if (height <= 0 || TextUtils.isEmpty(file.getUrl())) {
                continue;
            }
            if (height <= quality && height > bestHeight) {
                best = file;
                bestHeight = height;
            }
            if (height < lowestHeight) {
                lowest = file;
                lowestHeight = height;
            }
        }
        return best != null ? best : lowest;
    }

    private static int getHeight(File file) {
        try {
            // The type holds the height as a number, for example "720". Any other type falls back
            // to the resolution.
            return Integer.parseInt(file.getType());
        } catch (NumberFormatException e) {
            return file.getResolution();
        }
    }

    /**
     * Stores fetched (VHX) files into the video's file map, keyed as the map expects.
     */
    public static void saveFileToVideo(Video video, List<File> files) {
        if (video == null || files == null) {
            return;
        }
        if (video.getFiles() == null) {
            video.setFiles(new HashMap<>());
        }
        for (File file : files) {
            // A file with the same key replaces the earlier one.
            video.getFiles().put(file.getKeySaveMap(), file);
        }
    }

    /**
     * Fetches a URL into a local file on the calling (background) thread. A cancelled, failed or
     * short transfer leaves no file behind.
     *
     * @return one of the STATUS_ codes
     */
    public static int fetchToFile(String url, java.io.File target, Transfer transfer) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status outside 200–299 counts as failed, and nothing is written.
            if (connection.getResponseCode() / 100 != 2) {
                return STATUS_FAILED;
            }
            // Stays -1 when the length header is missing or not a number. A short transfer then
            // cannot be detected.
            long total = -1;
            String length = connection.getHeaderField("Content-Length");
            if (!TextUtils.isEmpty(length)) {
                try {
                    total = Long.parseLong(length.trim());
                } catch (NumberFormatException e) {
                    total = -1;
                }
            }
            transfer.onStart(total);

            java.io.File folder = target.getParentFile();
            if (folder != null && !folder.exists()) {
                // If the folder cannot be made, opening the output throws and the IOException
                // below handles it.
                folder.mkdirs();
            }
            long downloaded = 0;
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(target)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Cancellation is checked before writing each chunk of up to 8 KB.
                    if (transfer.isCancelled()) {
                        break;
                    }
                    output.write(buffer, 0, read);
                    downloaded += read;
                    transfer.onProgress(downloaded, total);
                }
            }
            // Checked again after the streams close, so a cancelled file is deleted and reported
            // as cancelled, not as short.
            if (transfer.isCancelled()) {
                target.delete();
                return STATUS_CANCELED;
            }
            // A body shorter than announced fails, for example 900 of 1000 bytes.
            if (total >= 0 && downloaded < total) {
                target.delete();
                return STATUS_FAILED;
            }
            return STATUS_COMPLETED;
        } catch (IOException e) {
            target.delete();
            String message = String.valueOf(e.getMessage());
            // Full storage is recognised by the message text, and this is checked before
            // connectivity.
            if (message.contains("ENOSPC") || message.contains("No space")) {
                return STATUS_ERROR;
            }
            // An unknown host or a lost connection reports waiting for a connection instead of
            // failure.
            if (e instanceof UnknownHostException || !LVATabUtilities.isConnected()) {
                return STATUS_WAITING_CONNECTION;
            }
            return STATUS_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
