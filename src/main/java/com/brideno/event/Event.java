package com.brideno.event;

import com.brideno.utilities.ObjectPool;

/**
 * One schedule or track event of the customer, as the back-end sends it.
 */
public class Event {
    /**
     * Stays 0 when never set.
     */
    private int itemId;
    /** "video" */
    private String itemType;
    private String dataSource;
    /** "watched" or "scheduled" */
    private String eventType;
    /** Timestamp text beginning with yyyy-MM-dd. */
    private String eventDate;

    public int getItemId() {
        return itemId;
    }

    public String getItemType() {
        return ObjectPool.valueString(itemType);
    }

    public String getDataSource() {
        return ObjectPool.valueString(dataSource);
    }

    public String getEventType() {
        return ObjectPool.valueString(eventType);
    }

    /**
     * The first 10 characters give the day, e.g. "2020-01-31".
     */
    public String getEventDate() {
        return ObjectPool.valueString(eventDate);
    }
}
