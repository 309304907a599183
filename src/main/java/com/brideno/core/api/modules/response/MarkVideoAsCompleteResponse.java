package com.brideno.core.api.modules.response;

import com.brideno.event.Event;

import java.util.List;

/**
 * Answer to a posted "watched" event: the events of that event's month, the new one included.
 */
public class MarkVideoAsCompleteResponse {
    /**
     * Null, not empty, when the answer has no events key.
     */
    public List<Event> events;
}
