package com.app.coffindancer.ui;

import com.app.coffindancer.data.AddVideo;

/**
 * Hears the pick of an end clip, with the way ("crop" or "fit") to fit the video to the output.
 */
public interface AddVideoListener {
    void onVideoSelected(AddVideo selectedVideo, String option);
}
