/*
 * Builds chapter rows in code: a horizontal row with the start time first and the title filling
 * the rest of the width. setDataSource copies the chapters into the adapter's own list, and every
 * bind reads from that list. When highlightSelected is on, a tap stores the row's position in
 * selectedIndex and rebinds all rows, so the highlight moves to that row. Every tap also reports
 * the chapter and its position to the listener, if there is one.
 */
package com.brideno.core.details_video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.Chapter;
import com.brideno.core.LVATabUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Chapter rows of the Chapters tab: start time (in the highlight colour) and title. Rows are at
 * least a twelfth of the screen height tall.
 */
public class ChaptersArrayAdapter2 extends RecyclerView.Adapter<ChaptersArrayAdapter2.ChapterHolder> {
    private final LayoutInflater inflater;
    private final int screenHeight;
    private final int highlightColor;
    private final int textColor;
    private final boolean highlightSelected;
    private final OnItemClickListener listener;
    private final List<Chapter> chapters = new ArrayList<>();
    /**
     * -1 matches no position, so no title is highlighted until the first tap.
     */
    private int selectedIndex = -1;

    /**
     * @param highlightSelected keep the last tapped chapter's title in the highlight colour
     */
    public ChaptersArrayAdapter2(LayoutInflater inflater, int screenHeight, int highlightColor, int textColor,
                                 boolean highlightSelected, OnItemClickListener listener) {
        this.inflater = inflater;
        this.screenHeight = screenHeight;
        this.highlightColor = highlightColor;
        this.textColor = textColor;
        this.highlightSelected = highlightSelected;
        this.listener = listener;
    }

    /**
     * Copying into the adapter's own list means later changes to the caller's list do not reach
     * the rows until the next call. A null list clears all rows.
     */
    public void setDataSource(List<Chapter> chapters) {
        this.chapters.clear();
        if (chapters != null) {
            this.chapters.addAll(chapters);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(inflater.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // For example, a 1920 px screen height gives rows at least 160 px tall.
        row.setMinimumHeight(screenHeight / 12);
        int padding = LVATabUtilities.dpToPx(8);
        row.setPadding(padding, padding, padding, padding);
        // The padding is passed on so the gap after the time can be twice the row padding.
        return new ChapterHolder(row, padding);
    }

    @Override
    public void onBindViewHolder(@NonNull final ChapterHolder holder, int position) {
        Chapter chapter = chapters.get(position);
        holder.time.setText(formatTime(chapter.getVideoEntryTime()));
        holder.time.setTextColor(highlightColor);
        holder.title.setText(chapter.getTitle());
        // Both colours are set on every bind, because a recycled row may still carry the highlight
        // from an earlier chapter.
        holder.title.setTextColor(highlightSelected && position == selectedIndex ? highlightColor : textColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken at tap time, since the bound position can be stale. NO_POSITION means the
                // row is leaving, so the tap is ignored.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                if (highlightSelected) {
                    selectedIndex = index;
                    // Rebinding every row clears the previous highlight as well as drawing the new
                    // one.
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    listener.onItemClick(chapters.get(index), index);
                }
            }
        });
    }

    /**
     * Milliseconds as text to m:ss, or h:mm:ss from an hour on.
     */
    private static String formatTime(String millis) {
        long totalSeconds;
        try {
            // Integer division drops the milliseconds: 1999 becomes 1 second.
            totalSeconds = Long.parseLong(millis) / 1000;
        } catch (NumberFormatException e) {
            // Text that is not a number, or is null (Long.parseLong throws NumberFormatException
            // for both), is shown as 0:00.
            totalSeconds = 0;
        }
        // Example: "3725000" gives 3725 s, which is 1 h, (3725 % 3600) / 60 = 2 min and 3725 % 60
        // = 5 s, shown as "1:02:05". "65000" gives 0 h, so it is shown as "1:05".
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    static class ChapterHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView title;

        ChapterHolder(LinearLayout row, int padding) {
            super(row);
            time = new TextView(row.getContext());
            time.setPadding(0, 0, padding * 2, 0);
            title = new TextView(row.getContext());
            // Width 0 with weight 1 lets the title take all the space the time leaves, and wrap
            // inside it.
            title.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(time);
            row.addView(title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Chapter item, int index);
    }
}
