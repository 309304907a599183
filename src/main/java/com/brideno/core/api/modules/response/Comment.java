package com.brideno.core.api.modules.response;

/**
 * One comment on a video (element of CommentsRepository.getComments()); date is ISO-8601 text.
 */
public class Comment {
    /**
     * Only Gson sets these fields. Keys missing from the answer leave null, or 0 for id.
     */
    private int id;
    private String name;
    private String text;
    private String date;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }
}
