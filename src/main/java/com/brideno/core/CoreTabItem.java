/*
 * Abstract data holder for one item inside a tab: category, section header, type and sub-type, tab
 * and child ids, position, time, item count and a group of duration, rest, alternate and
 * repetition counts. Category and sub-type setters ignore null or empty input; the others store
 * what they receive, with type and data source passed through ObjectPool reuse helpers. The id,
 * type, data source and section header getters pass their field through ObjectPool.valueString,
 * while getCategory and getSubType return the raw field, which can be null.
 */
package com.brideno.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brideno.utilities.ObjectPool;

public abstract class CoreTabItem implements Comparable<TabItem>, IItemPurchase {

    @Nullable
    private String category;
    private int time;
    @Nullable
    private String sectionHeader;
    @Nullable
    private String type;
    @Nullable
    private String subType;
    @Nullable
    private String childId;
    /**
     * Plain int, 0 until set; unlike CoreTab's position there is no string form.
     */
    private int position;
    //vhx item count
    @Nullable
    private String vhxItemsCount;
    @Nullable
    private String tabId;
    @Nullable
    private String dataSource;
    //for publish container
    //---
    private int alottedDuration, restTime, isAlternate, repNumber;
    //end---

    public int mediaCount = 0;

    private int preExerciseCountInDuration;

    public int getPreExerciseCountInDuration() {
        return preExerciseCountInDuration;
    }

    public void setPreExerciseCountInDuration(int preExerciseCountInDuration) {
        this.preExerciseCountInDuration = preExerciseCountInDuration;
    }

    @Nullable
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        // Empty input keeps an earlier category.
        if (!TextUtils.isEmpty(category)) {
            this.category = category;
        }
    }
    @Nullable
    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        if (!TextUtils.isEmpty(subType)) {
            this.subType = subType;
        }
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    @Nullable
    public String getTabId() {
        // Annotated nullable, but the raw field is wrapped by ObjectPool.valueString before
        // returning.
        return ObjectPool.valueString(this.tabId);
    }

    public void setTabId(String tabId) {
        // Stored as given, including null or empty.
        this.tabId = tabId;
    }
    @Nullable
    public String getChildId() {
        return ObjectPool.valueString(childId);
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }
    @Nullable
    public String getType() {
        return ObjectPool.valueString(type);
    }

    public void setType(String type) {
        // Uses the same reuse helper as CoreTab.setType.
        this.type = ObjectPool.getAndSaveTypeDataReuse(type);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public CoreTabItem () {

    }

    public int getAlottedDuration () {
        return alottedDuration;
    }

    public void setAlottedDuration (int alottedDuration) {
        this.alottedDuration = alottedDuration;
    }

    public int getRestTime () {
        return restTime;
    }

    public void setRestTime(int restTime) {
        this.restTime = restTime;
    }

    public int getIsAlternate() {
        return isAlternate;
    }

    public void setIsAlternate (int isAlternate) {
        this.isAlternate = isAlternate;
    }

    public int getRepNumber() {
        return repNumber;
    }

    public void setRepNumber (int repNumber) {
        this.repNumber = repNumber;
    }

    @NonNull
    public String getVhxItemsCount() {
        // setVhxItemsCount(null) brings back the "0" default.
        return vhxItemsCount == null ? "0" : vhxItemsCount;
    }

    public void setVhxItemsCount (String vhxItemsCount) {
        this.vhxItemsCount = vhxItemsCount;
    }

    @NonNull
    public String getDataSource () {
        return ObjectPool.valueString(dataSource);
    }

    public void setDataSource (String dataSource) {
        // Uses the same reuse helper as CoreTab.setDataSource.
        this.dataSource = ObjectPool.getAndSaveDataSourceReuse(dataSource);
    }

    @NonNull
    public String getSectionHeader () {
        return ObjectPool.valueString(sectionHeader);
    }

    public void setSectionHeader (String sectionHeader) {
        // Stored raw; the getter wraps it with ObjectPool.valueString.
        this.sectionHeader = sectionHeader;
    }

}
