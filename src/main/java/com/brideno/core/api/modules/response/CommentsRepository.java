package com.brideno.core.api.modules.response;

import java.util.List;

/**
 * The comments of one video as the back-end answers them (GET and POST A/videos/{videoId}/comments),
 * newest last, with their total.
 */
public class CommentsRepository {
    /**
     * Null, not empty, when the answer has no comments key; totalComments then stays 0.
     */
    private List<Comment> comments;
    private int totalComments;

    public List<Comment> getComments() {
        return comments;
    }

    public int getTotalComments() {
        return totalComments;
    }
}
