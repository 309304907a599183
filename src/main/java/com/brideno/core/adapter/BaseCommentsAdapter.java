/*
 * Base RecyclerView adapter that keeps its own copy of the comment list and a tap listener for
 * subclasses. Subclasses create and bind the view holders.
 */
package com.brideno.core.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.api.modules.response.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment list of the detail screen; taps on a comment go to the listener.
 */
public abstract class BaseCommentsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Final, and filled by copying, so the caller's list is never kept and replacing the data
     * never changes the reference. A null input leaves the list empty.
     */
    protected final List<Comment> comments = new ArrayList<>();
    protected CommentListener listener;

    protected BaseCommentsAdapter(List<Comment> comments) {
        if (comments != null) {
            this.comments.addAll(comments);
        }
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    public void updateData(List<Comment> comments) {
        this.comments.clear();
        if (comments != null) {
            this.comments.addAll(comments);
        }
        // A full refresh, so every visible row is bound again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public interface CommentListener {
        void onClickComment(Comment comment, int position);
    }
}
