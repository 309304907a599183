/*
 * Hosts the CalendarPicker React component for one video, passing the video id stored in the
 * fragment arguments to it as the VideoId property.
 */
package com.brideno.react;

import android.os.Bundle;


/**
 * Date picker to mark a video complete on a past day; the component ends with
 * NativeComponent.dismissModalVCAndCompletePastVideo(videoId, date).
 */
public class CalendarPicker extends ReactFragment {

    public static CalendarPicker newInstance(String videoId) {
        Bundle args = new Bundle();
        args.putString(VIDEO_ID, videoId);
        CalendarPicker fragment = new CalendarPicker();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Bundle getInitialProperties() {
        Bundle initialProperties = getStandardProperties();
        // Arguments are absent when the fragment is created without newInstance; VideoId is then
        // left out of the properties.
        if (getArguments() != null) {
            initialProperties.putString("VideoId", getArguments().getString(VIDEO_ID));
        }
        return initialProperties;
    }

    @Override
    public String getMainComponentName() {
        return "CalendarPicker";
    }

    @Override
    public boolean isReactFragment() {
        return true;
    }
}
