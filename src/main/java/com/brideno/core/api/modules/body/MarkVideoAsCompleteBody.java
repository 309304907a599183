package com.brideno.core.api.modules.body;

/**
 * A "watched" event posted by MarkVideoAsCompleteRequest; built by
 * ScheduleAndTrackHandler.getMarkVideoAsCompleteBody. eventDate starts with yyyy-MM-dd.
 */
public class MarkVideoAsCompleteBody {
    /**
     * These keys are written camelCase as named, unlike the PascalCase LoginBody.
     */
    public String itemId;
    public String itemType;
    public String dataSource;
    public String sourceId;
    public String eventType;
    public String eventDate;
    public String customEventsURL;
    public String userTimeZone;
}
