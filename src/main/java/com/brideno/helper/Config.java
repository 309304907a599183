package com.brideno.helper;

import android.text.TextUtils;

import com.brideno.core.IntegrationVidApp;
import com.brideno.core.LVATabUtilities;

/**
 * Builds the URLs of stored files and the paths of downloaded videos.
 */
public class Config {
    /**
     * Base URL of the files stored for the app: app basic info "StorageBaseURL", else the
     * back-end's "media/" folder next to its API.
     */
    private static String getStorageBaseURL() {
        // When appBasicInfo is not loaded yet, it counts as no StorageBaseURL.
        String storage = LVATabUtilities.appBasicInfo == null ? null : LVATabUtilities.appBasicInfo.get("StorageBaseURL");
        if (TextUtils.isEmpty(storage)) {
            String api = IntegrationVidApp.apiBaseURL == null ? "" : IntegrationVidApp.apiBaseURL;
            // ".../api/" -> ".../media/"
            String root = api.endsWith("api/") ? api.substring(0, api.length() - "api/".length()) : api;
            storage = root + "media/";
        }
        // The base always ends in "/", so file names are joined directly.
        return storage.endsWith("/") ? storage : storage + "/";
    }

    /**
     * Full URL of a stored file; a value that is already a URL is returned unchanged.
     */
    private static String getStoredFileUrl(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Absolute http(s) and file URLs skip the storage base.
        if (fileName.startsWith("http://") || fileName.startsWith("https://") || fileName.startsWith("file:")) {
            return fileName;
        }
        return getStorageBaseURL() + LVATabUtilities.getAppId() + "/" + fileName;
    }

    public static String getThumbnailURI(String thumbnail) {
        return getStoredFileUrl(thumbnail);
    }

    public static String getUrlPDF(String originalFilename) {
        return getStoredFileUrl(originalFilename);
    }

    public static String getUrlMp3(String originalFilename) {
        return getStoredFileUrl(originalFilename);
    }

    /**
     * Folder of a downloaded video; the file is {@code <folder>/<videoId>}.
     */
    public static String getNewPathStorageDownloadedVideos(String videoId) {
        // No extension here; older versions added ".mp4", see getOldPathStorageDownloadedVideos.
        return LVATabUtilities.context.getFilesDir().getAbsolutePath() + "/downloads/" + videoId;
    }

    /**
     * Full path of a video downloaded by older app versions.
     */
    public static String getOldPathStorageDownloadedVideos(String videoId) {
        return LVATabUtilities.context.getFilesDir().getAbsolutePath() + "/downloads/" + videoId + ".mp4";
    }
}
