package com.brideno.core.api.modules.response;

import com.brideno.event.Event;

import java.util.List;

/**
 * Watched and scheduled events of a month, or the watched events of one video.
 */
public class EventsResponse {
    /**
     * Null, not an empty list, when the answer has no events key.
     */
    public List<Event> events;
}
