package com.tormevex.data;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.Base64;

import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.log.Logger;
import com.tormevex.service.SHQService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds the downloading (4) and downloaded (5) lists, builds the names of the clip files, sends
 * the download commands to SHQService and takes its results. Observers are told on the main
 * thread.
 */
public class DownloadCenter {
    private static final String TAG = "DownloadCenter";
    private static DownloadCenter instance;

    private final DownloadList downloadingList = new DownloadList(4);
    private final DownloadList completedList = new DownloadList(5);
    /**
     * Observers are told only through notifyObservers, which posts to the main thread.
     */
    private final DataSetObservable observable = new DataSetObservable();

    /**
     * The lists start empty; scanDownloads loads them.
     */
    public static DownloadCenter getInstance() {
        if (instance == null) {
            synchronized (DownloadCenter.class) {
                if (instance == null) {
                    instance = new DownloadCenter();
                }
            }
        }
        return instance;
    }

    /**
     * "[id][site][episode][single_title]": the preference key of the downloaded flag; the id in
     * front is what cleanCacheFiles reads back from the file names.
     */
    public static String buildEpisodeTag(Episode episode) {
        // For example, "[42][<site>][3][Finale]".
        return "[" + episode.mBaiduId + "][" + episode.mSite + "][" + episode.mEpisode + "]["
                + episode.mSingleTitle + "]";
    }

    public static String buildEncodedTag(Episode episode) {
        // Base64 keeps "/" out of the tag, so it can be used as a directory name.
        return encode(buildEpisodeTag(episode));
    }

    public static String buildEncodedDirectory(Episode episode) {
        return AppConfig.getDownloadDir() + File.separator + buildEncodedTag(episode);
    }

    /**
     * Key of clip index of the episode, also the streaming proxy's cache key.
     */
    public static String buildEpisodeKey(Episode episode, int index) {
        // For example, "[42][<site>][3][Finale][0]" for clip 0.
        return buildEpisodeTag(episode) + "[" + index + "]";
    }

    public static String buildIndexedDirectory(Episode episode, int clipIndex) {
        return AppConfig.getDownloadDir() + File.separator + encode(buildEpisodeKey(episode, clipIndex));
    }

    private static String encode(String text) {
        // Same encoding as ProxyUtils.fileNameOf, so the same key gives the same name in both
        // places.
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Looks in the downloaded list first, then in the downloading list; null if in neither.
     */
    public static Video findVideoById(int videoId) {
        DownloadCenter dc = getInstance();
        Video video = find(dc.completedList, videoId);
        // The downloaded list is checked first, so for a video in both lists its entry there is
        // returned.
        return video != null ? video : find(dc.downloadingList, videoId);
    }

    private static Video find(DownloadList list, int videoId) {
        // Iteration holds the list's own lock.
        synchronized (list) {
            for (Video v : list) {
                if (v.mBaiduId == videoId) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Every episode of every year and site of the video.
     */
    private static List<Episode> episodesOf(Video video) {
        // Ordered by year, then site, then each list's own order.
        List<Episode> all = new LinkedList<Episode>();
        Set<String> years = video.getYearKeys();
        if (years != null) {
            for (String year : years) {
                List<String> sites = video.getSiteList(year);
                if (sites != null) {
                    for (String site : sites) {
                        List<Episode> episodes = video.getEpisodeList(year, site);
                        if (episodes != null) {
                            all.addAll(episodes);
                        }
                    }
                }
            }
        }
        return all;
    }

    public DownloadList getDownloadingList() {
        return downloadingList;
    }

    public DownloadList getCompletedList() {
        return completedList;
    }

    public void registerObserver(DataSetObserver observer) {
        if (observer != null) {
            try {
                // DataSetObservable throws on a duplicate, so registering twice is a no-op here.
                observable.registerObserver(observer);
            } catch (IllegalStateException e) {
                // already registered
            }
        }
    }

    public void unregisterObserver(DataSetObserver observer) {
        if (observer != null) {
            try {
                // Unregistering an unknown observer is likewise a no-op.
                observable.unregisterObserver(observer);
            } catch (IllegalStateException e) {
                // not registered
            }
        }
    }

    private void notifyObservers() {
        // Posted, so observers always run on the main thread, after this method returns.
        DataManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                observable.notifyChanged();
            }
        });
    }

    private void saveLists() {
        DataManager.saveDownloadList(downloadingList);
        DataManager.saveDownloadList(completedList);
    }

    /**
     * Saves the video (if any) and both lists, then tells the observers.
     */
    public void notifyVideoChanged(Video video) {
        if (video != null) {
            // The video is saved before the lists, both on the calling thread.
            DataManager.saveVideo(video);
        }
        saveLists();
        notifyObservers();
    }

    /**
     * Queues the video, keeping the object passed since its episodes carry the download marks.
     */
    public synchronized void addToDownloading(Video video) {
        synchronized (downloadingList) {
            // Uses Video.equals. An equal entry is replaced by the object passed in.
            int index = downloadingList.indexOf(video);
            if (index >= 0) {
                downloadingList.set(index, video);
            } else {
                downloadingList.add(video);
            }
        }
        // A video that is already downloading keeps its state; any other is reset.
        if (!video.isDownloading()) {
            video.reset();
        }
    }

    private void sendCommand(int cmd, int videoId) {
        Context context = AppManager.getInstance().getContext();
        Intent service = new Intent(context, SHQService.class);
        service.putExtra("SERVICE_CMD", cmd);
        service.putExtra("VIDEO_ID", videoId);
        // Each command is a separate startService call carrying the command and the video id.
        context.startService(service);
    }

    /**
     * Asks the service to download the next video that may start.
     */
    public void startPending() {
        Video next = peekNext();
        // Sends id 0 when no video is idle.
        sendCommand(107, next != null ? next.mBaiduId : 0);
    }

    /**
     * The first idle video of the downloading list, else null; paused ones wait for
     * startDownload or resumeAll.
     */
    public synchronized Video peekNext() {
        synchronized (downloadingList) {
            for (Video v : downloadingList) {
                // Only state 0 may start, and list order decides which one goes first.
                if (v.getDownloadState() == 0) {
                    return v;
                }
            }
        }
        return null;
    }

    public void startDownload(Video video) {
        // Reset before saving, so the saved state is the reset one and peekNext can pick it.
        video.reset();
        notifyVideoChanged(video);
        // The first idle video in list order starts, which need not be this one.
        startPending();
    }

    public void stopDownload(Video video) {
        sendCommand(108, video.mBaiduId);
    }

    /**
     * Stops and removes the given videos from the downloading list; the argument is only a
     * selection, the real lists are saved.
     */
    public synchronized void cancelDownloadList(DownloadList toRemove) {
        // Iterates a copy, so toRemove may be the downloading list itself.
        for (Video v : new ArrayList<Video>(toRemove)) {
            // The stop is sent before removal. A later handleStopped then finds no entry and only
            // saves and notifies.
            if (v.isDownloading() || v.isProcessing()) {
                stopDownload(v);
            }
            synchronized (downloadingList) {
                downloadingList.remove(v);
            }
        }
        // Observers are not told here.
        saveLists();
    }

    public synchronized void handleStopped(int videoId) {
        Video video = find(downloadingList, videoId);
        if (video != null) {
            video.setPaused();
        }
        // Runs even for an unknown id, saving the lists and notifying observers.
        notifyVideoChanged(video);
    }

    /**
     * Moves the video from the downloading list to the downloaded one.
     */
    public synchronized void onDownloadCompleted(Video video) {
        if (video != null) {
            // Marked before the move, so the saved lists match the state.
            video.setDownloaded();
            synchronized (downloadingList) {
                downloadingList.remove(video);
            }
            addCompleted(video);
        }
        // Runs for null too, saving the lists and notifying observers.
        notifyVideoChanged(video);
    }

    private void addCompleted(Video video) {
        synchronized (completedList) {
            int index = completedList.indexOf(video);
            if (index >= 0) {
                completedList.set(index, video);
            } else {
                completedList.add(video);
            }
        }
    }

    public synchronized void onDownloadFailed(Video video) {
        if (video != null) {
            video.setError();
        }
        notifyVideoChanged(video);
    }

    /**
     * One episode is done: its video shows in the downloaded list from now on.
     */
    public synchronized void onEpisodeCompleted(Episode episode) {
        Video video = episode != null ? find(downloadingList, episode.mBaiduId) : null;
        // The video stays in the downloading list as well, and findVideoById returns it from the
        // downloaded list.
        if (video != null && !completedList.contains(video)) {
            addCompleted(video);
        }
        notifyVideoChanged(video);
    }

    /**
     * Paused and failed downloads become idle again and the service is asked to go on.
     */
    public void resumeAll() {
        synchronized (downloadingList) {
            for (Video v : downloadingList) {
                if (v.isPaused() || v.isError()) {
                    v.reset();
                }
            }
        }
        notifyObservers();
        // No command is sent while the list is empty.
        if (!downloadingList.isEmpty()) {
            startPending();
        }
    }

    /**
     * Saves every video of both lists and both lists, on the calling thread.
     */
    public synchronized void saveAll() {
        for (Video v : new ArrayList<Video>(downloadingList)) {
            DataManager.saveVideo(v);
        }
        for (Video v : new ArrayList<Video>(completedList)) {
            DataManager.saveVideo(v);
        }
        saveLists();
    }

    public void refreshAsync() {
        new Thread() {
            @Override
            public void run() {
                // Runs on this new thread; observers are told afterwards on the main thread.
                saveAll();
                notifyObservers();
            }
        }.start();
    }

    /**
     * Videos of the downloading list that are downloaded move to the downloaded list.
     */
    public synchronized void checkDownloadStatus() {
        // Iterates a copy so the loop can remove entries from the real list.
        for (Video v : new ArrayList<Video>(downloadingList)) {
            if (v.isDownloaded()) {
                downloadingList.remove(v);
                addCompleted(v);
            }
        }
        saveLists();
        notifyObservers();
    }

    /**
     * In the background: loads the saved lists (downloading first, the downloaded list reuses its
     * videos), checks every episode's files, puts unfinished downloads back to idle, deletes
     * orphan files, then tells the observers and the callback.
     */
    public void scanDownloads(final CompletionCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // Holds the center's lock for the whole scan, so the synchronized methods wait
                // until it ends.
                synchronized (DownloadCenter.this) {
                    DataManager.loadDownloadList(downloadingList);
                    DataManager.loadDownloadList(completedList);
                    for (Video v : new ArrayList<Video>(downloadingList)) {
                        // Active states go back to idle so these videos can be started again.
                        if (v.isDownloading() || v.isProcessing()) {
                            v.reset();
                        }
                        for (Episode e : episodesOf(v)) {
                            // Checked before the state test, so the test sees the state the check
                            // leaves.
                            e.checkDownloadedCache();
                            if (e.isDownloading() || e.isProcessing()) {
                                e.reset();
                            }
                        }
                    }
                    for (Video v : new ArrayList<Video>(completedList)) {
                        // Videos that are also in the downloading list were already checked above.
                        if (!downloadingList.contains(v)) {
                            for (Episode e : episodesOf(v)) {
                                e.checkDownloadedCache();
                            }
                        }
                    }
                    // Runs only after both lists are loaded.
                    DataManager.cleanCacheFiles(AppConfig.getDownloadDir());
                    Logger.debug(TAG, "scan: downloading " + downloadingList.size() + ", downloaded "
                            + completedList.size());
                }
                // Outside the lock. The callback runs on this background thread.
                notifyObservers();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }.start();
    }
}
