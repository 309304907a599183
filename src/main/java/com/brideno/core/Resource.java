/*
 * Holds one playable and downloadable media resource, exposed through the IAudio interface. Its
 * id, parent id, title and type getters pass their fields through ObjectPool.valueString. The url,
 * parent type and image url are returned as stored. The play URL is the stored url, or a storage
 * path built from the app id when the url is relative.
 */
package com.brideno.core;

import com.brideno.audio.IAudio;
import com.brideno.refactor.download.data.DataDownloadType;
import com.brideno.utilities.ObjectPool;

public class Resource implements IAudio {
    private String resourceId;
    private String type;

    public String getResourceId() {
        return ObjectPool.valueString(resourceId);
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    private String url;
    private String parentId;
    private String title;
    private String parentType = null;

    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    @Override
    public String getDownloadId() {
        // A resource is downloaded under its own resource id.
        return getResourceId();
    }

    @Override
    public String getParentId() {
        return ObjectPool.valueString(parentId);
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public String getTitle() {
        return ObjectPool.valueString(title);
    }

    @Override
    public DataDownloadType getDataDownloadType() {
        return DataDownloadType.RESOURCE;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getUrlPlay() {
        return getFullUrl();
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return ObjectPool.valueString(type);
    }

    public void setType(String type) {
        // Stores whatever ObjectPool.getAndSaveTypeResourceReuse returns for the given type, not
        // necessarily the argument itself.
        this.type = ObjectPool.getAndSaveTypeResourceReuse(type);
    }

    /**
     * Any url containing "http" anywhere is returned unchanged. Otherwise it is placed under the
     * app's storage path: app id "a1" and url "x/y.mp3" give a path ending in a1/x/y.mp3. A null
     * url throws NullPointerException.
     */
    public String getFullUrl() {
        if (!url.contains("http"))
            return String.format("https://storage.vidapp.com/%s/%s", LVATabUtilities.getAppId(), url);
        return url;
    }

    private String urlImage;

    @Override
    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }


    /**
     * Case-sensitive exact match, so both "mp3" and "wav" types count, but "MP3" does not.
     */
    public boolean isMp3() {
        return getType().equals("mp3") || getType().equals("wav");
    }
}
