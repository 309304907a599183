package com.brideno.core.details_video.views;

import com.brideno.core.Utilities;

/**
 * The tabs of the video detail screen, in the order of their priority. A tab may carry a count
 * shown after its title (-1 = none); the count lives on the shared constant.
 */
public enum LVATabLayoutDetailVideoState {
    ABOUT(0),
    CHAPTER(1),
    RESOURCE(2),
    COMMENT(3),
    UP_NEXT(4);

    private final int priority;
    /**
     * Each constant is one shared instance, so a count set for one screen is seen everywhere until
     * set again.
     */
    private int count = -1;

    LVATabLayoutDetailVideoState(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns this for chaining, e.g. COMMENT.setText(5).getText() gives the Comments label + "
     * (5)". Pass -1 to drop the count.
     */
    public LVATabLayoutDetailVideoState setText(int count) {
        this.count = count;
        return this;
    }

    public String getText() {
        String label;
        switch (this) {
            case ABOUT:
                label = Utilities.getVideoDetailsScreenAboutLabel();
                break;
            case CHAPTER:
                label = Utilities.getVideoDetailsScreenChaptersLabel();
                break;
            case RESOURCE:
                label = Utilities.getVideoDetailsScreenResourcesLabel();
                break;
            case COMMENT:
                label = Utilities.getVideoDetailsScreenCommentsLabel();
                break;
            // UP_NEXT falls here.
            default:
                label = Utilities.getVideoDetailsScreenUpNextLabel();
                break;
        }
        // A count of 0 still shows "(0)"; only a negative count hides it.
        return count >= 0 ? label + " (" + count + ")" : label;
    }
}
