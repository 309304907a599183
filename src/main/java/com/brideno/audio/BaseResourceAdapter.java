package com.brideno.audio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brideno.core.R;
import com.brideno.core.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the resources (PDF, photo, ePub, DOC, video, audio) of a video or collection. Taps are
 * reported to the OnItemClickListener by kind and position; audio rows are played here through
 * AudioPlayerImpl and reported to the Mp3Listener. Nothing opens while the owner is locked: the
 * listener is asked to purchase instead.
 */
public abstract class BaseResourceAdapter extends RecyclerView.Adapter<BaseResourceAdapter.ResourceViewHolder>
        implements AudioPlayerImpl.FeedBackAudio {

    public interface Mp3Listener {
        void updateStatus(boolean isSelected);
    }

    public interface OnItemClickListener {
        void onPurchaseVideo();

        void onClickPDFListener(int pos);

        void onClickPhotoListener(int pos);

        void onClickEPubListener(int pos);

        void onClickDOCListener(int pos);

        void onClickVideoListener(Resource resource);
    }

    private final LayoutInflater inflater;
    private final int textColor;
    private final OnItemClickListener listener;
    private final List<Resource> dataSource = new ArrayList<>();
    private Mp3Listener mp3Listener;

    protected BaseResourceAdapter(LayoutInflater inflater, int textColor, OnItemClickListener listener) {
        this.inflater = inflater;
        this.textColor = textColor;
        this.listener = listener;
    }

    /**
     * True when the owning video or collection has not been bought.
     */
    protected abstract boolean isLocked();

    public void setDataSource(List<Resource> resources) {
        dataSource.clear();
        if (resources != null) {
            dataSource.addAll(resources);
        }
        notifyDataSetChanged();
    }

    public void setMp3Listener(Mp3Listener mp3Listener) {
        this.mp3Listener = mp3Listener;
    }

    /**
     * Stops the audio callbacks into this adapter.
     */
    public void dispose() {
        if (AudioPlayerImpl.getInstance().getFeedBackAudio() == this) {
            AudioPlayerImpl.getInstance().setFeedBackAudio(null);
        }
        mp3Listener = null;
    }

    @NonNull
    @Override
    public ResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResourceViewHolder(inflater.inflate(R.layout.item_resource_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceViewHolder holder, int position) {
        Resource resource = dataSource.get(position);
        holder.title.setText(resource.getTitle());
        holder.title.setTextColor(textColor);
        holder.icon.setImageResource(getIcon(resource));
        holder.icon.setColorFilter(textColor);
        holder.itemView.setOnClickListener(v -> onClickResource(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public void onAudioStateChanged(IAudio audio, boolean isPlaying) {
        notifyDataSetChanged();
    }

    private void onClickResource(int position) {
        if (position < 0 || position >= dataSource.size()) return;
        if (isLocked()) {
            listener.onPurchaseVideo();
            return;
        }

        Resource resource = dataSource.get(position);
        String type = resource.getType().toLowerCase(Locale.ROOT);
        if (resource.isMp3()) {
            onClickAudio(resource);
        } else if (type.equals("pdf")) {
            listener.onClickPDFListener(position);
        } else if (isPhoto(type)) {
            listener.onClickPhotoListener(position);
        } else if (type.equals("epub")) {
            listener.onClickEPubListener(position);
        } else if (type.equals("doc") || type.equals("docx")) {
            listener.onClickDOCListener(position);
        } else {
            if (AudioPlayerImpl.getInstance().isPlaying()) {
                AudioPlayerImpl.getInstance().pause();
            }
            listener.onClickVideoListener(resource);
        }
    }

    /**
     * Plays the tapped audio, or pauses it when it is the one playing.
     */
    private void onClickAudio(Resource resource) {
        AudioPlayerImpl player = AudioPlayerImpl.getInstance();
        player.setFeedBackAudio(this);
        boolean isSelected;
        if (player.isPlaying(resource.getResourceId())) {
            player.pause();
            isSelected = false;
        } else {
            player.play(resource);
            isSelected = true;
        }
        if (mp3Listener != null) {
            mp3Listener.updateStatus(isSelected);
        }
        notifyDataSetChanged();
    }

    private static boolean isPhoto(String type) {
        return type.equals("png") || type.equals("jpg") || type.equals("jpeg") || type.equals("gif");
    }

    private static int getIcon(Resource resource) {
        if (resource.isMp3()) {
            return AudioPlayerImpl.getInstance().isPlaying(resource.getResourceId())
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        }
        String type = resource.getType().toLowerCase(Locale.ROOT);
        if (isPhoto(type)) {
            return android.R.drawable.ic_menu_gallery;
        }
        if (type.equals("pdf") || type.equals("epub") || type.equals("doc") || type.equals("docx")) {
            return android.R.drawable.ic_menu_agenda;
        }
        return android.R.drawable.ic_media_play;
    }

    static class ResourceViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ResourceViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_resource_icon);
            title = itemView.findViewById(R.id.tx_resource_title);
        }
    }
}
