/*
 * Holds the shared fields of a video and turns their stored text into what callers use: null text
 * becomes "" through ObjectPool, the upload date becomes a Calendar, the tab position an int and
 * the file map a lazily made LinkedHashMap. IntegrationPivotshare and IntegrationYouTube create
 * videos and write ids, titles, durations, chapters and files through the setters here, so each
 * getter reflects the last value they stored. The class is abstract and leaves IItem methods such
 * as getDuration, and compareTo, to subclasses.
 */
package com.brideno.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brideno.refactor.download.data.IParamDownload;
import com.brideno.utilities.ObjectPool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared video model, filled from the app data file. Text getters return "" in place of null.
 */
public abstract class CoreVideo implements IItem, IParamDownload, Comparable<Video> {
    /**
     * getSourceDateUploaded tries these in order and the first that parses wins. Text with a 'T'
     * before the time matches the first pattern. Text with a space there fails the first at the
     * 'T' and matches the second. A bare date falls through to the third. Text after a match, such
     * as fractions of a second or a zone, is ignored because DateFormat.parse(String) need not
     * read the whole string.
     */
    private static final String[] UPLOAD_DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private String id;
    private String videoId;
    private String sourceId;
    private String tabId;
    private String productId;
    private String previewVideoId;
    private String instructionalVideoId;
    private String title;
    private String description;
    private String subtitle;
    private String type;
    private String tag;
    private String dataSource;
    private String originalFilename;
    /** Duration in seconds, as text. */
    private String durationSeconds;
    private String mediumThumbnail;
    private String thumbnailSource;
    /**
     * Null until getFiles or setFiles runs; after setFiles(null), the next getFiles starts a fresh
     * empty map.
     */
    private Map<String, File> files;
    private List<Chapter> chapterList;
    private List<Resource> resources;
    /** Upload date as text, beginning with yyyy-MM-dd. */
    private String sourceDateUploaded;
    /** Position inside its tab, as text. */
    private String tabItemPosition;
    /** Size of the downloaded file; -1 when there is none. */
    private int fileSize = -1;
    private String pivotsharePreviewVideoUrl;
    private boolean accessibleInApp = false;

    public String getId() {
        return ObjectPool.valueString(id);
    }

    @NonNull
    public String getVideoId() {
        return ObjectPool.valueString(videoId);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getSourceId() {
        return ObjectPool.valueString(sourceId);
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getTabId() {
        return ObjectPool.valueString(tabId);
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getProductId() {
        return ObjectPool.valueString(productId);
    }

    public String getPreviewVideoId() {
        return ObjectPool.valueString(previewVideoId);
    }

    public String getInstructionalVideoId() {
        return ObjectPool.valueString(instructionalVideoId);
    }

    @Override
    public String getTitle() {
        return ObjectPool.valueString(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return ObjectPool.valueString(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getSubtitle() {
        return ObjectPool.valueString(subtitle);
    }

    public String getType() {
        return ObjectPool.valueString(type);
    }

    public void setType(String type) {
        // Unlike most setters, this keeps what ObjectPool.getAndSaveTypeDataReuse returns for the
        // given text; setDataSource does the same through its own ObjectPool method.
        this.type = ObjectPool.getAndSaveTypeDataReuse(type);
    }

    public String getTag() {
        return ObjectPool.valueString(tag);
    }

    public String getDataSource() {
        return ObjectPool.valueString(dataSource);
    }

    public void setDataSource(String dataSource) {
        this.dataSource = ObjectPool.getAndSaveDataSourceReuse(dataSource);
    }

    public String getOriginalFilename() {
        return ObjectPool.valueString(originalFilename);
    }

    public String getDurationSeconds() {
        return ObjectPool.valueString(durationSeconds);
    }

    public void setDurationSeconds(String durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public String getMediumThumbnail() {
        return ObjectPool.valueString(mediumThumbnail);
    }

    /**
     * Stores the thumbnail as given; an empty value keeps the earlier one.
     */
    public void setThumbnails(String thumbnails) {
        // TextUtils.isEmpty is true for both null and "". So a Pivotshare media object without
        // "thumbnail", for which optString gives "", keeps the thumbnail already stored.
        if (!TextUtils.isEmpty(thumbnails)) {
            mediumThumbnail = thumbnails;
        }
    }

    public String getThumbnailSource() {
        return ObjectPool.valueString(thumbnailSource);
    }

    /**
     * The playable files keyed by File.getKeySaveMap(); never null and open to changes.
     */
    public Map<String, File> getFiles() {
        if (files == null) {
            files = new LinkedHashMap<>();
        }
        return files;
    }

    public void setFiles(Map<String, File> files) {
        this.files = files;
    }

    public List<Chapter> getChapterList() {
        // Unlike the text getters, this can return null, and it stays null for a video whose
        // source never sent a chapters array.
        return chapterList;
    }

    public void setChapterList(List<Chapter> chapterList) {
        this.chapterList = chapterList;
    }

    public List<Resource> getResources() {
        return resources;
    }

    /**
     * The upload date in the device time zone, or null when it is missing or unreadable.
     */
    public Calendar getSourceDateUploaded() {
        if (TextUtils.isEmpty(sourceDateUploaded)) {
            return null;
        }
        // A new SimpleDateFormat is built for each attempt. With no zone set, the text is read in
        // the device's default zone, so a bare date becomes local midnight.
        for (String format : UPLOAD_DATE_FORMATS) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(sourceDateUploaded));
                return calendar;
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * @throws NumberFormatException when the position is missing or not a number
     */
    public int getTabItemPosition() {
        // Positions are written as String.valueOf of an int, so the third item of a Pivotshare tab
        // stores "3" and reads back 3.
        return Integer.parseInt(tabItemPosition);
    }

    public void setTabItemPosition(String tabItemPosition) {
        this.tabItemPosition = tabItemPosition;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getPivotsharePreviewVideoUrl() {
        return ObjectPool.valueString(pivotsharePreviewVideoUrl);
    }

    /**
     * LVATabUtilities.getDataSource() is the app-wide source, not this video's own dataSource, so
     * under Pivotshare the stored accessibleInApp flag has no effect.
     */
    public boolean isAccessibleInApp() {
        // Like CoreTab, everything is accessible with the "Pivotshare" data source.
        return LVATabUtilities.getDataSource().equals("Pivotshare") || accessibleInApp;
    }
}
