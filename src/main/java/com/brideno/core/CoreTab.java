/*
 * Abstract data holder for a tab: name, description, icon, template, thumbnails, a map of items,
 * properties, publishing fields and search fields, exposed through item, search and purchase
 * interfaces. Most string setters ignore null or empty input, so an earlier non-empty value
 * survives a later empty update. Most string getters pass their field through
 * ObjectPool.valueString, and the template, type and data-source setters route values through
 * ObjectPool reuse helpers. The item and property maps are created on first read.
 */
package com.brideno.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.refactor.search.ISearchItem;
import com.brideno.utilities.ObjectPool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CoreTab implements  IItem, ISearchItem, IItemPurchase {

    @Nullable
    private String name;
    @Nullable
    private String description;
    @Nullable
    private String icon;
    @Nullable
    private String previewVideoId;
    @Nullable
    private String tabId;
    @Nullable
    private String position;
    @Nullable
    private String templateId;
    @Nullable
    private String templateName;
    @Nullable
    private String thumbnailSource;
    /**
     * Keyed by string; created on first call to getTabItems.
     */
    @Nullable
    private Map<String, TabItem> tabItems;
    @Nullable
    private Map<String, String> properties;
    @Nullable
    private String mediumThumbnail;
    /**
     * Only setIsMainTab can change this, and only to true.
     */
    @Nullable
    private boolean isMainTab;
    @Nullable
    private String dataSource;
    @Nullable
    private String type;
    @Nullable
    private String pivotShareType;
    @Nullable
    private String navBarTitleText;
    @Nullable
    private boolean isItems = false;
    @Nullable
    private boolean isContainVideo = false;

    private int tabItemPosition;
    private int mediaCount = 0;

    //for publish container
    //---
    private boolean isPublished;
    private int dripDays;
    private String sourceId;
    /**
     * Ignored when the global data source matches the fixed string checked in isAccessibleInApp.
     */
    private boolean accessibleInApp = false;
    //end---

    //for search for resources
    //-----
    private List<Resource> resources;
    @Nullable
    private String tag;
    //end-----

    public CoreTab() {

    }

    public String getNavBarTitleText() {
        return navBarTitleText;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

    /**
     * Null or empty input keeps the previous title.
     */
    public void setNavBarTitleText(String navBarTitleText) {
        if (!TextUtils.isEmpty(navBarTitleText)) {
            this.navBarTitleText = navBarTitleText;
        }
    }

    public void setPublished (boolean isPublished) {
        this.isPublished = isPublished;
    }

    @Override
    public boolean isPublished () {
        return isPublished;
    }

    public int getDripDays () {
        return dripDays;
    }

    public void setDripDays (int dripDays) {
        this.dripDays = dripDays;
    }

    @NonNull
    public String getTabId() {
        // The raw field is stored unchecked by setTabId, so empty strings also reach this call.
        return ObjectPool.valueString(tabId);
    }

    /**
     * Unlike setName, null and empty ids are stored as given.
     */
    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    @NonNull
    public String getName() {
        return ObjectPool.valueString(name);
    }

    public void setName(String name) {
        // For example, setName("A") then setName("") leaves "A".
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
        }
    }

    @NonNull
    public String getTemplateId() {
        return ObjectPool.valueString(templateId);
    }

    public void setTemplateId(String templateId) {
        // Null and empty values are forwarded to the reuse helper too; there is no emptiness check
        // here.
        this.templateId = ObjectPool.getAndSaveTemplateIdReuse(templateId);
    }
    @NonNull
    public String getIcon() {
        return ObjectPool.valueString(icon);
    }

    public void setIcon(String icon) {
        if (!TextUtils.isEmpty(icon)) {
            this.icon = icon;
        }
    }

    public boolean getIsMainTab() {
        return isMainTab;
    }

    /**
     * Only "1" sets the flag; "0", "", null or any other text leave the current value, so it can
     * never go back to false.
     */
    public void setIsMainTab(String isMainTab) {
        if (!TextUtils.isEmpty(isMainTab)) {
            if (isMainTab.equals("1")) {
                this.isMainTab = true;
            }
        }
    }


    @NonNull
    public String getPosition() {
        // "0" is the default when no position was ever stored.
        return position == null ? "0" : position;
    }

    /**
     * Any parse failure, e.g. "abc", gives 0; catching Throwable covers every failure.
     */
    public int getIntPosition() {
        try {
            return Integer.parseInt(getPosition());
        } catch (Throwable ex) {
            return 0;
        }
    }

    public void setPosition(String position) {
        // "0" is ignored because the getter already reports "0" when unset; setPosition("5") then
        // setPosition("0") keeps "5".
        if (!TextUtils.isEmpty(position) && !position.equals("0")) {
            this.position = position;
        }
    }

    @NonNull
    public String getThumbnailSource() {
        return ObjectPool.valueString(thumbnailSource);
    }

    public void setThumbnailSource(String thumbnailSource) {
        // The literal text "null" is rejected along with empty input.
        if (!TextUtils.isEmpty(thumbnailSource) && !thumbnailSource.equals("null")) {
            this.thumbnailSource = thumbnailSource;
        }
    }

    @NonNull
    public String getDescription() {
        return ObjectPool.valueString(description);
    }

    public void setDescription(String description) {
        if (!TextUtils.isEmpty(description)) {
            this.description = description;
        }
    }

    @NonNull
    public String getPreviewVideoId() {
        return ObjectPool.valueString(previewVideoId);
    }

    public void setPreviewVideoId(String previewVideoId) {
        // "-1" and "0" never replace an earlier id.
        if (!TextUtils.isEmpty(previewVideoId) && !previewVideoId.equals("-1") && !previewVideoId.equals("0")) {
            this.previewVideoId = previewVideoId;
        }
    }

    @NonNull
    public String getType() {
        return ObjectPool.valueString(type);
    }

    public void setType(String type) {
        this.type = ObjectPool.getAndSaveTypeDataReuse(type);
    }

    public String getTemplateName() {
        return ObjectPool.valueString(templateName);
    }

    public void setTemplateName(String templateName) {
        this.templateName = ObjectPool.getAndSaveTemplateNameReuse(templateName);
    }
    @NonNull
    public Map<String, TabItem> getTabItems() {
        // The live field is returned, so changes made by callers change the tab.
        if (tabItems == null) {
            tabItems = new HashMap<>();
        }
        return tabItems;
    }

    public void setTabItems(Map<String, TabItem> items) {
        // A null or empty map is ignored; a non-empty one replaces the field by reference.
        if (items != null && !items.isEmpty()) {
            tabItems = items;
        }
    }

    public Map<String, String> getProperties () {
        // setProperties may store null; the next read then replaces it with a new empty map.
        if (properties == null) {
            properties = new HashMap<>();
        }
        return properties;
    }

    public void setProperties (Map<String, String> properties) {
        this.properties = properties;
    }

    public String getMediumThumbnail () {
        return ObjectPool.valueString(mediumThumbnail);
    }

    /**
     * Only the medium thumbnail is set, and only from non-empty input.
     */
    public void setThumbnails (String thumbnails) {
        if (thumbnails != null && !thumbnails.isEmpty()) {
            mediumThumbnail = thumbnails;
        }
    }

    @NonNull
    public String getDataSource () {
        return ObjectPool.valueString(dataSource);
    }

    public void setDataSource (String source) {
        dataSource = ObjectPool.getAndSaveDataSourceReuse(source);
    }

   public boolean isItems () {
        return isItems;
    }

    public void setItems (boolean isItems) {
        this.isItems = isItems;
    }

    public boolean isContainVideo () {
        return isContainVideo;
    }

    public void setContainVideo (boolean containVideo) {
        this.isContainVideo = containVideo;
    }

    public String getPivotshareType() {
        return ObjectPool.valueString(pivotShareType);
    }

    /**
     * Stored raw, without the reuse helper used by setType.
     */
    public void setPivotshareType (String type) {
        pivotShareType = type;
    }

    public int getTabItemPosition() {
        return tabItemPosition;
    }

    public void setTabItemPosition(int position) {
        tabItemPosition = position;
    }

    @Nullable
    @Override
    public String getItemId() {
        // Search and item code see the tab id as the item id.
        return getTabId();
    }

    @Override
    public String getSourceId() {
        return ObjectPool.valueString(sourceId);
    }

    public void setSourceId(String sourceId) {
        // Null is ignored but an empty string is stored.
        if (sourceId == null) {
            return;
        }
        this.sourceId = sourceId;
    }

    @Override
    public boolean isAccessibleInApp () {
        // When the global data source matches this fixed string, the result is always true;
        // otherwise the stored flag is returned.
        return LVATabUtilities.getDataSource().equals("Pivotshare")
                ? true
                : accessibleInApp;
    }

    public void setAccessibleInApp(boolean accessibleInApp) {
        this.accessibleInApp = accessibleInApp;
    }

    public List<Resource> getResources () {
        return resources;
    }

    public void setResources (List<Resource> resources) {
        this.resources = resources;
    }

    public String getTag() {
        return ObjectPool.valueString(tag);
    }
    public void setTag(String tag) {
        // Single-character tags are rejected: "a" is ignored, "ab" is stored.
        if (!TextUtils.isEmpty(tag) && tag.length() > 1) {
            this.tag = tag;
        }
    }

    @Override
    public String getTitle() {
        // The search title is the name, with the same handling as getName.
        return getName();
    }
}
