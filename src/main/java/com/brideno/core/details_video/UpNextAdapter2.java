/*
 * Builds up-next rows in code: a 120 × 68 dp thumbnail, then a column with the title above a
 * dimmed, smaller running time. setDataSource copies the videos into the adapter's own list, and
 * binding reads from it. Glide loads the "medium" thumbnail centre-cropped, and the time line is
 * hidden when it is empty or "00:00". A tap hands the video and its current position to the
 * listener, if there is one.
 */
package com.brideno.core.details_video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Up-next rows: thumbnail, title and running time of the videos after the current one.
 */
public class UpNextAdapter2 extends RecyclerView.Adapter<UpNextAdapter2.UpNextHolder> {
    private final LayoutInflater inflater;
    private final int textColor;
    private final OnItemClickListener listener;
    /**
     * Owned by the adapter and refilled by setDataSource, so the caller's list can change without
     * touching the rows.
     */
    private final List<Video> videos = new ArrayList<>();

    public UpNextAdapter2(LayoutInflater inflater, int textColor, OnItemClickListener listener) {
        this.inflater = inflater;
        this.textColor = textColor;
        this.listener = listener;
    }

    public void setDataSource(List<Video> videos) {
        this.videos.clear();
        // A null list leaves the adapter empty.
        if (videos != null) {
            this.videos.addAll(videos);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public UpNextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(inflater.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = LVATabUtilities.dpToPx(8);
        row.setPadding(padding, padding, padding, padding);
        // The holder gets the colour here, so all text colours are fixed when the row is created,
        // not when it is bound.
        return new UpNextHolder(row, padding, textColor);
    }

    @Override
    public void onBindViewHolder(@NonNull final UpNextHolder holder, int position) {
        Video video = videos.get(position);
        // Glide's into() cancels any earlier load into the same ImageView, so a recycled row does
        // not end up showing the previous video's thumbnail.
        Glide.with(holder.thumbnail.getContext()).load(video.getThumbnailURI("medium")).centerCrop().into(holder.thumbnail);
        holder.title.setText(video.getTitle());
        // The text must not be null, because isEmpty is called on it next.
        String time = video.getVideoEntryTimeText();
        holder.time.setText(time);
        // Visibility is set in both cases because holders are reused: a row hidden for one video
        // must show again for the next.
        holder.time.setVisibility(time.isEmpty() || time.equals("00:00") ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, because the bound position may be out of date. NO_POSITION
                // means the row is being removed, so the tap is dropped.
                int index = holder.getAdapterPosition();
                if (listener != null && index != RecyclerView.NO_POSITION) {
                    listener.onItemClick(videos.get(index), index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class UpNextHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView time;

        UpNextHolder(LinearLayout row, int padding, int textColor) {
            super(row);
            thumbnail = new ImageView(row.getContext());
            // 120 × 68 dp is close to a 16:9 frame, and centerCrop fills it without distortion.
            thumbnail.setLayoutParams(new LinearLayout.LayoutParams(LVATabUtilities.dpToPx(120), LVATabUtilities.dpToPx(68)));
            LinearLayout texts = new LinearLayout(row.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            // Width 0 with weight 1 makes the text column take the width left after the thumbnail.
            texts.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            title = new TextView(row.getContext());
            title.setTextColor(textColor);
            time = new TextView(row.getContext());
            time.setTextColor(textColor);
            // Alpha 0.6 and 12 sp set the running time apart from the title while keeping the same
            // base colour.
            time.setAlpha(0.6f);
            time.setTextSize(12);
            texts.addView(title);
            texts.addView(time);
            row.addView(thumbnail);
            row.addView(texts);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Video item, int index);
    }
}
