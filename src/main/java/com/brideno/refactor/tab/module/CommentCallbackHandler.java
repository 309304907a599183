package com.brideno.refactor.tab.module;

import com.brideno.core.api.modules.response.CommentsRepository;

/**
 * What CommentHandler tells the detail screen.
 */
public interface CommentCallbackHandler {
    /**
     * The comment input is showing; keep the list clear of it.
     */
    void onUpdatePaddingBottomForListComment(int marginBottom);

    /**
     * Comments loaded or changed; position is the changed comment, or -1 for a full load.
     */
    void onUpdateComments(CommentsRepository commentsRepository, int position);

    /**
     * The comment input is hidden again.
     */
    void onRevertPaddingBottomForListComment(int paddingVertical);
}
