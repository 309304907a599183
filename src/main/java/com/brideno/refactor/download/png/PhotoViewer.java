/*
 * Shows a photo resource in a full-screen black dialog built in code. Both open overloads ignore
 * the video or collection and go through one guarded show. onCreate fills the screen with a
 * tappable ImageView that Glide loads from the resource URL.
 */
package com.brideno.refactor.download.png;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brideno.core.Resource;
import com.brideno.core.Tab;
import com.brideno.core.Video;

/**
 * Full-screen viewer of a photo resource of a video or collection; a tap closes it.
 */
public class PhotoViewer extends Dialog {
    private final String url;
    private final String title;

    private PhotoViewer(Activity activity, Resource resource) {
        // The full-screen theme with no title bar lets the image cover the whole display.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.url = resource.getFullUrl();
        this.title = resource.getTitle();
    }

    public static void open(Activity activity, Video video, Resource resource) {
        show(activity, resource);
    }

    public static void open(Activity activity, Tab tab, Resource resource) {
        show(activity, resource);
    }

    private static void show(Activity activity, Resource resource) {
        // Nothing is shown for a missing activity or resource, or for an activity that is already
        // finishing and whose window is going away.
        if (activity == null || activity.isFinishing() || resource == null) return;
        new PhotoViewer(activity, resource).show();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setContentDescription(title);
        imageView.setOnClickListener(v -> dismiss());
        setContentView(imageView);
        // Glide loads and scales the image asynchronously, so the black view shows until the image
        // arrives.
        Glide.with(getContext()).load(url).into(imageView);
    }
}
