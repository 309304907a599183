/*
 * Builds each comment row in code, with no layout file: a vertical LinearLayout holding the
 * author's name in bold, the date dimmed and smaller, then the text, all in the app's normal text
 * colour. Binding reads the comment at the row's position from the superclass's comments list.
 * Tapping a row hands that comment and its current position to the superclass's listener, if one
 * is set.
 */
package com.brideno.core.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.Video;
import com.brideno.core.api.modules.response.Comment;
import com.brideno.helper.GetPropertiesApp;

import java.util.List;

/**
 * Comments of one video: author, date and text per row.
 */
public class CommentAdapter extends BaseCommentsAdapter<CommentAdapter.CommentHolder> {
    /**
     * @param comments the first comments, or null for none yet
     * @param video    the video commented on
     */
    public CommentAdapter(List<Comment> comments, Video video) {
        super(comments);
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // RecyclerView.LayoutParams fit the parent list: the row is full width, and its height
        // grows with the three texts.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = LVATabUtilities.dpToPx(8);
        row.setPadding(padding, padding, padding, padding);
        // The holder creates and adds the three TextViews, so the row is empty until then.
        return new CommentHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        final Comment comment = comments.get(position);
        holder.name.setText(comment.getName());
        // A null date, or one shorter than ten characters, is shown unchanged, so substring is
        // never called out of range.
        String date = comment.getDate();
        // Only the day of an ISO-8601 date is shown.
        holder.date.setText(date != null && date.length() >= 10 ? date.substring(0, 10) : date);
        holder.text.setText(comment.getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, because
                // rows can move in between. It is NO_POSITION while the row is being removed, and
                // then nothing is reported.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onClickComment(comments.get(adapterPosition), adapterPosition);
                }
            }
        });
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView date;
        final TextView text;

        CommentHolder(LinearLayout row) {
            super(row);
            // The colour is read once, when the holder is made, so a recycled row keeps the colour
            // from that time.
            int color = GetPropertiesApp.getTextNormal();
            name = new TextView(row.getContext());
            name.setTypeface(name.getTypeface(), Typeface.BOLD);
            name.setTextColor(color);
            date = new TextView(row.getContext());
            date.setTextColor(color);
            date.setAlpha(0.6f);
            date.setTextSize(12);
            text = new TextView(row.getContext());
            text.setTextColor(color);
            row.addView(name);
            row.addView(date);
            row.addView(text);
        }
    }
}
