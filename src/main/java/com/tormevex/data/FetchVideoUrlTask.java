/*
 * Builds a VideoSource for an episode page URL off the main thread, then hands it to the callback
 * on the main thread. The text of an exception is kept in error and passed to onError when no
 * source is produced.
 */
package com.tormevex.data;

import android.os.AsyncTask;

import com.tormevex.videosource.VideoSource;
import com.tormevex.videosource.VideoSourceFactory;

/**
 * Resolves the play source of an episode page (params[0]) in the background; sites without
 * their own resolver go through the generic one.
 */
class FetchVideoUrlTask extends AsyncTask<String, Void, VideoSource> {
    final String site;
    final LoadCallback callback;
    /**
     * Written in doInBackground and read in onPostExecute. It stays null when both factory calls
     * return null without throwing.
     */
    private String error;

    FetchVideoUrlTask(String site, LoadCallback callback) {
        this.site = site;
        this.callback = callback;
    }

    @Override
    protected VideoSource doInBackground(String... params) {
        try {
            VideoSource source = VideoSourceFactory.createFromUrl(params[0]);
            // A null result means no site-specific resolver took the URL, so the site name picks
            // the generic resolver instead.
            if (source == null) {
                source = VideoSourceFactory.createGeneric(site, params[0]);
            }
            return source;
        } catch (Exception e) {
            // Any exception from either factory call ends up as a null source plus its text.
            error = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(VideoSource source) {
        if (callback != null) {
            if (source != null) {
                callback.onSourceLoaded(source);
            } else {
                callback.onError(error);
            }
        }
    }
}
