/*
 * Resolves the episode's clips in the background, one blocking request per segment of its play
 * profile. For each segment it opens an HTTP connection and records the URL that answered and that
 * URL's Content-Length in the episode's two clip lists, adding each length to a running total. A
 * non-200 status or any exception stops the loop and reports failure. The callback is called on
 * the main thread in onPostExecute, with the episode only when every clip succeeded.
 */
package com.tormevex.data;

import android.os.AsyncTask;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;
import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.PlayItem;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fills the clip urls (after redirects) and clip sizes of the episode's play profile and sets
 * the episode's total size; then run(episode) on success or run() on failure.
 */
class FetchPlayInfoTask extends AsyncTask<Void, Void, Boolean> {
    final Episode episode;
    final int quality;
    final Callback callback;

    FetchPlayInfoTask(Episode episode, int quality, Callback callback) {
        this.episode = episode;
        this.quality = quality;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        MediaProfile profile = episode.getPlaySource();
        // With no profile or no segments, the task fails before the clip lists are touched.
        if (profile == null || profile.getSegmentCount() == 0) {
            return false;
        }
        // Both lists are cleared so that a repeated fetch does not append to old entries. After
        // success, index i of each list belongs to segment i.
        episode.getClipUrls().clear();
        episode.getClipSizes().clear();
        long total = 0L;
        for (int i = 0; i < profile.getSegmentCount(); i++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(profile.getSegment(i).getUrl()).openConnection();
                connection.setConnectTimeout(AppConfig.networkTimeout);
                connection.setReadTimeout(AppConfig.networkTimeout);
                connection.setRequestProperty("User-Agent", AppConfig.getUserAgent());
                // getResponseCode sends the request. Any status other than 200 ends the whole
                // task, so a profile with one bad clip yields no play info at all.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.warn("Episode", "clip " + i + ": http " + connection.getResponseCode());
                    return false;
                }
                // When the header is missing, getContentLengthLong returns -1, and that value is
                // stored and added to the total as is.
                long size = connection.getContentLengthLong();
                // After getResponseCode, getURL is the address that finally answered, so any
                // redirects the connection followed are kept rather than the profile's URL.
                episode.getClipUrls().add(connection.getURL().toString());
                episode.getClipSizes().add(Long.valueOf(size));
                total += size;
            } catch (Exception e) {
                Logger.warn("Episode", "clip " + i + ": " + e.toString());
                return false;
            } finally {
                // Runs on the early-return paths as well, so each segment's connection is released
                // before the next one or before the method returns.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Set only once every clip has been read. For example, three clips of 10, 20 and 30 bytes
        // give 60.
        episode.setTotalSize(total);
        Logger.debug("Episode", "play info ok: [" + episode.mEpisode + "][quality " + quality + "] clips "
                + profile.getSegmentCount() + ", " + total + " bytes");
        return true;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (callback != null) {
            // The Boolean from doInBackground is unboxed here.
            if (ok) {
                callback.run(episode);
            } else {
                callback.run();
            }
        }
    }
}
