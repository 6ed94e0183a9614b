/*
 * Represents one episode of a video: its listing metadata, its inherited download state, a holder
 * for clip count, sizes and URLs, and a runtime idle/processing state machine that keeps one
 * play-info fetch in flight at a time. fetchPlayInfo either answers at once for a downloaded
 * episode, or marks the episode busy and starts an async load, recording the task so cancelTasks
 * can stop it; onPlayInfoLoaded and onPlayInfoFailed return it to idle. Download status comes from
 * a preference flag, a ".cache" marker file and numbered segment files, which checkDownloadedCache
 * keeps in step. A per-episode play-URL timestamp in preferences decides whether the cached play
 * source is still fresh.
 */
package com.tormevex.data;

import android.os.AsyncTask;

import com.tormevex.app.AppConfig;
import com.tormevex.log.FileUtils;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.StateMachine;
import com.tormevex.videosource.MediaProfile;
import com.tormevex.videosource.PlayItem;
import com.tormevex.videosource.VideoSource;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单集视频信息
 */
public class Episode extends DownloadStatus implements Serializable {
    private static final long serialVersionUID = 7810276533357252822L;
    
    public int    mBaiduId        = 0;
    public String mSite           = "";
    public String mSingleTitle    = "";
    public String mHtmlUrl        = "";
    public String mEpisode        = "";
    /**
     * Transient, so unlike the other JSON fields this value is not kept when the episode is
     * serialized; after deserialization it is null.
     */
    public transient String mSiteUrl = "";
    public String mThumbnail      = "";
    
    private boolean mIsSelected   = false;
    
    private transient boolean mDirty = false;
    
   /**
    * Local Play info 
    */
    private final EpisodePlayInfo mPlayInfo = new EpisodePlayInfo();
    
   /**
    * transient fields, not serialized
    */
    public transient String mRemoteUrl = ""; 
    public transient String mLocalPath = ""; 
    
   /**
    * runtime state machine
    */
    private static final int[] STATES = {0,1};
    private static final String[] STATE_NAMES = 
        { "STATE_IDLE", "STATE_PROCESSING" };
    /**
     * Field initializers and the constructor do not run when an Episode is deserialized, so this
     * is null then; getStateMachine and setLoadState re-create it on first use.
     */
    private transient StateMachine stateMachine;
    /**
     * Holds the AsyncTask objects returned by DataManager for the current request; the list is
     * created lazily.
     */
    private transient List pendingTasks;
    
    public Episode() {
        initStateMachine();
    }
    
    private void initStateMachine() {
        if (stateMachine == null) {
            stateMachine = new StateMachine("Episode", false);
            stateMachine.replaceItems(STATES, STATE_NAMES);
            stateMachine.select(0);
        }
    }
    
    /**
     * Synchronized so that two threads asking at the same time share one list instead of each
     * creating its own.
     */
    synchronized List getPendingTasks() {
        if (null == pendingTasks) {
            pendingTasks = new LinkedList();
        }
        return pendingTasks;
    }
    
    /**
     * Returns null for a null or empty object. Otherwise each of the five keys must be present,
     * because getString throws JSONException for a missing one.
     */
    public static Episode fromJson(JSONObject jObj, int baiduId, String site) throws JSONException {
        Episode episode = null;
        
        if (null != jObj && jObj.length() > 0) {
            episode            = new Episode();
            episode.mBaiduId   =  baiduId;
            episode.mSite      =  site;
            episode.mSingleTitle    = jObj.getString("single_title"); 
            episode.mHtmlUrl        = jObj.getString("url"); 
            episode.mEpisode        = jObj.getString("episode"); 
            episode.mSiteUrl        = jObj.getString("site_url"); 
            episode.mThumbnail      = jObj.getString("thumbnail");
        }
        return episode;
    }
    
    /**
     * Example: with mEpisode "12" and mSingleTitle "Finale", a show type gives "12 Finale" and any
     * other type gives "第12集"; a null item gives "".
     */
    public static String formatTitle(Episode item, String showType) {
        return 
        (null != item)?
           (( Video.isShowType(showType) )?
            new StringBuilder().append(item.mEpisode).append(" ").append(item.mSingleTitle).toString() :
            new StringBuilder().append("第").append(item.mEpisode).append("集").toString()) : 
            "";
    }
    
    /**
     * The state returns to idle before the callback runs, so the callback may start a new fetch.
     * If the episode or the callback is null, nothing is notified.
     */
    void onPlayInfoLoaded(Episode episode, Callback callback) {
        setLoadState(0);
        if (null != episode && null != callback) {
            callback.run(episode);
        }
    }
    
    /**
     * A no-argument run() is how callers learn of a failure; the busy branch of fetchPlayInfo uses
     * the same signal.
     */
    final void onPlayInfoFailed(Episode episode, Callback callback) {
        setLoadState(0);
        if (null != callback) {
            callback.run();
        }
    }
    
    /**
     * Acts only while a request is in flight. Only tasks whose status is RUNNING get cancel(true);
     * tasks still queued are dropped from the list without being cancelled.
     */
    public synchronized void cancelTasks() {
        if (getStateMachine().getSelectedId() == 1) {
            for ( Object o : getPendingTasks() ) {
            	AsyncTask op = (AsyncTask)o;
                if (op.getStatus() == AsyncTask.Status.RUNNING) {
                    Logger.debug("Episode", 
                        (new StringBuilder().append("cancel(): task cancelled: [")
                                 .append(op.toString()).append("]")).toString());
                    op.cancel(true);
                }
            }
            getPendingTasks().clear();
            setLoadState(0);
        }
    }

    /**
     * 从本地Preference和外存文件两个地方检测是否有已下载的缓存
     */
    public void checkDownloadedCache() {
        final String episodeTag = DownloadCenter.buildEpisodeTag(this); 
        final String cache1 
            = DownloadCenter.buildEncodedDirectory(this) + ".cache";
        // first segment path to test if downloaded!
        final String segment0 = DownloadCenter.buildIndexedDirectory(this, 0);
        // When the preference says downloaded but segment 0 is gone, the flag and the marker are
        // removed. Otherwise the state is set, a missing marker is recreated and the clip sizes
        // are reloaded.
        if (AppConfig.getPreferences().getBoolean(episodeTag, false)) {
            if (!FileUtils.exists(segment0)) {
                AppConfig.getPreferences().edit().remove(episodeTag).commit();
                FileUtils.deleteFile(cache1);
            } else {
                setDownloaded();
                if ( !FileUtils.exists(cache1) ) {
                    FileUtils.createFile(AppConfig.getDownloadDir(), 
                        DownloadCenter.buildEncodedTag(this) + ".cache");
                }
                loadClipSizes(true);
            }
        }
        // check leakage of pref item/name-entry
        else if ( FileUtils.exists(cache1) ) {
            // When the marker exists without the preference flag, the flag is restored if segment
            // 0 exists; otherwise the stale marker is deleted.
            if ( !FileUtils.exists(segment0) ) {
                FileUtils.deleteFile(cache1);
            } else {
                AppConfig.getPreferences().edit().putBoolean(episodeTag, true).commit();
                setDownloaded();
                loadClipSizes(true);
            }
        }
        else if ( FileUtils.exists(segment0) ) {
            // segments without pref entry or cache marker are left as they are
        }
    }
    /**
     * Uses the creation time of the current play profile as the play-URL timestamp, or the current
     * time when no profile is loaded.
     */
    public void refreshTimestamp() {
        final MediaProfile source = getPlaySource();
        setTimestamp( (null == source)? System.currentTimeMillis() : source.getCreatedAt() );
    }
    
    /**
     * The key must match the one setTimestamp writes. A missing key reads as 0, so the age is huge
     * and the URL counts as stale; a loaded profile is also required.
     */
    public boolean isPlayUrlFresh() {
        final long lmt = AppConfig.getPreferences().getLong(
                (new StringBuilder().append("[ts-url][")
                        .append(mBaiduId).append("][").append(mEpisode)
                        .append("][").append(mSingleTitle).append("]")).toString(),
                0L
        );
        return (mPlayInfo.playInfo != null) && 
            (System.currentTimeMillis() - lmt < AppConfig.PLAY_URL_EXPIRY);
    }
    public boolean isSelected() {
        return mIsSelected;
    }
    public void select() {
        setSelected(true);
    }
    public void deselect() {
        setSelected(false);
    }
    public void toggleSelected() {
        mIsSelected = !mIsSelected;
    }
    /**
     * Changes the lists only when the episode is downloaded; the return value is always the sum of
     * the current size list.
     */
    public long loadClipSizes(boolean refresh) {
        if (isDownloaded()) {
            if (refresh || getClipCount() == 0) {
                final int segCount = countDownloadedClips();
                if (segCount > 0) {
                    setClipCount(segCount);
                    // The new list has capacity segCount but no elements, so its total is 0 and
                    // the next block refills it even when refresh is false.
                    mPlayInfo.setClipSizes(new ArrayList(segCount));
                }
            }
            if (refresh || getPlayInfoHolder().getTotalSize() <= 0L) {
                getClipSizes().clear();
                // Walks the segment files from index 0 and stops at the first missing or non-file
                // path. Example: files of 100, 200 and 50 bytes at indices 0 to 2 give a total of
                // 350.
                for (int i = 0; ; ) {
                    final String clipPath =
                      DownloadCenter.buildIndexedDirectory(Episode.this, i);
                    File clip = new File(clipPath);
                    if ((clip.exists()) && (clip.isFile())) {
                        getClipSizes().add(Long.valueOf(clip.length()));
                        ++i;
                    } else
                        break;
                }
            }
        }
        return getPlayInfoHolder().getTotalSize();
    }
    
    /**
     * 获取视频片段地址信息
     */
    public void fetchPlayInfo(int defQuality, Callback callback) {
        if (isDownloaded()) {
            Logger.debug("Episode", "getPlayInfo(): already downloaded -> no need fetch play info");
            this.setClipCount( this.countDownloadedClips() );
            if (null != callback) {
                callback.run(Episode.this);
            }
        }
        else if (getStateMachine().getSelectedId() == 0) {
            // Marked busy before the async task starts, so a second call made while it runs takes
            // the warning branch below.
            setLoadState(1);
            // An unsupported site fails at once through onPlayInfoFailed, which also returns the
            // state to idle.
            if ( AppConfig.isSupportedSite(mSite) ) {
            	if ( isPlayUrlFresh() ) {
            		Logger.debug("Episode", "getPlayInfo(): play source ok, try to get episode play info");
            		// expire the cached play url timestamp
                    if (mSite.equalsIgnoreCase("iqiyi")) {
                        // With the timestamp at 0, the next isPlayUrlFresh returns false, so the
                        // following fetch goes through loadPlaySource again.
                        setTimestamp(0L);
                    }
            		final AsyncTask op = 
            			DataManager.loadClipInfo(
            				this, defQuality, new EpisodeCallback(this, callback));
                    // Recorded so that cancelTasks can cancel it while it runs.
                    getPendingTasks().add(op);
            	}
            	else {
            		// Without a fresh URL the play source is loaded first; VideoUrlCallback is
            		// given defQuality and the caller's callback.
            		Logger.debug("Episode", 
            			"getPlayInfo(): play source is empty, try to get play source first...");
            		final AsyncTask op = 
                			DataManager.loadPlaySource(
                				mSite, mHtmlUrl, new VideoUrlCallback(this, defQuality, callback));
                        getPendingTasks().add(op);
            	}
            }
            else {
                onPlayInfoFailed(this, callback);
            }
        }
        else {
            // While busy, the request is dropped and the callback gets the no-argument failure
            // signal.
            Logger.warn("Episode", "getPlayInfo(): ignore loading request: previous request is still under processing...");
            if (null != callback) {
                callback.run();
            }
        }
    }
    
    /**
     * A null profile is ignored. Sizes and URLs are replaced by empty lists sized to the segment
     * count. A segment count of 0 leaves the old clip count in place, since setClipCount ignores
     * non-positive values.
     */
    public void setPlayInfo(MediaProfile playInfo) {
        if (playInfo != null) {
            mPlayInfo.playInfo = playInfo;
            mPlayInfo.setClipCount(this.mPlayInfo.playInfo.getSegmentCount());
            mPlayInfo.setClipSizes(new ArrayList(mPlayInfo.mClipCount));
            mPlayInfo.setClipUrls(new ArrayList(mPlayInfo.mClipCount));
        }
    }
    // Set the play source to this
    public boolean loadPlayInfo(VideoSource source) {
        MediaProfile profile = null;
        if (source != null) {
            // The source is stored even when no profile is selected, so a false return still
            // replaces the previous source.
            mPlayInfo.source = source;
            if (null != (profile = DataManager.selectTargetProfile(source))) {
                setPlayInfo(profile);
            }
        }
        
        return profile != null;
    }
    
    public String getTitle(String showType) {
        return formatTitle(this, showType);
    }
    
    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }
    
    protected void setLoadState(int state) {
        if (null == stateMachine) { 
            initStateMachine(); 
        }
        getStateMachine().select(state);
    }
    /**
     * Key example: id 42, episode "3" and title "Pilot" give "[ts-url][42][3][Pilot]".
     */
    public void setTimestamp(long ts) {
        AppConfig.getPreferences().edit().putLong(
                (new StringBuilder().append("[ts-url][")
                        .append(mBaiduId).append("][").
                        append(mEpisode).append("][")
                        .append(mSingleTitle).append("]")).toString(),
                    ts).commit();
    }
    public void setDirty(boolean dirty) {
        mDirty = dirty;
    }
    
    public void setClipCount(int count) {
        mPlayInfo.setClipCount(count);
    }
    /**
     * An unknown clip count (0) makes every index count as the first.
     */
    public boolean isFirstClip(int clipIndex) {
        return (0 == clipIndex || 0 == getClipCount());
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use only the episode number and single title, so episodes from
        // different videos or sites with the same two values are equal.
        if (o instanceof Episode) {
            Episode episode = (Episode) o;
            if (mEpisode.equals(episode.mEpisode) && mSingleTitle.equals(episode.mSingleTitle)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * mEpisode.hashCode() + mSingleTitle.hashCode();
    }
    
    public boolean isLastClip(int clipIndex) {
        // Example: with 3 clips, index 2 is the last; with 0 clips, every index is.
        return (getClipCount() - 1 == clipIndex || 0 == getClipCount());
    }
    public long getClipSize(int clipIndex) {
        // Indices without a known size give 0.
        return (clipIndex < 0 || clipIndex >= getClipSizes().size())?
                0 : ( (Long)getClipSizes().get(clipIndex) ).longValue();
    }
    /**
     * Indices outside 0 to clipCount-1 give null. A downloaded episode maps the index to a local
     * segment path; any other episode needs a loaded play source, whose segment URL is returned.
     */
    public String getClipPath(int clipIndex) {
        if (clipIndex < 0 || clipIndex >= getClipCount())
            return null;
        return isDownloaded()?
            DownloadCenter.buildIndexedDirectory(this, clipIndex) :
            ((PlayItem) getPlaySource().getSegments().get(clipIndex)).getUrl();
    }
    /**
     * Decided only by the preference flag, not by the inherited state. When the flag is set, this
     * also switches the state to downloaded; a missing flag leaves the state unchanged.
     */
    @Override
    public boolean isDownloaded() {
        boolean retval = false;
        final String episodeTag = DownloadCenter.buildEpisodeTag(this); 
        if (AppConfig.getPreferences().getBoolean(episodeTag, false)) {
            setDownloaded();
            retval = true;
        }
        return retval;
    }
    protected StateMachine getStateMachine() {
        if (null == stateMachine) { 
            initStateMachine(); 
        }
        return stateMachine; 
    }
    public EpisodePlayInfo getPlayInfoHolder() {
        return mPlayInfo;
    }
    public int getClipCount() {
        return mPlayInfo.getClipCount();
    }
    /**
     * Counts contiguous segments starting at 0: files at indices 0, 1 and 3 give 2.
     */
    public int countDownloadedClips() {
        int    i = 0;
        String p = "";
        while (true) {
            p = DownloadCenter.buildIndexedDirectory(this, i);
            if ( FileUtils.exists(p) ) {
                ++i;
            }
            else {
                break;
            }
        }
        return i;
    }
    
    public List getClipSizes() {
        return mPlayInfo.getClipSizes();
    }
    public List getClipUrls() {
        return mPlayInfo.getClipUrls();
    }
    /**
     * Passes refresh=false, so for a downloaded episode the stored sizes are reused unless their
     * total is 0 or the clip count is unknown.
     */
    public long getClipsTotalSize() {
        return loadClipSizes(false);
    }
    public MediaProfile getPlaySource() { 
        return mPlayInfo.playInfo;
    }

    /**
     * The getters create the lists lazily, so a deserialized holder whose URL list is null still
     * returns an empty list.
     */
    public static class EpisodePlayInfo implements Serializable {
        private static final long serialVersionUID = 5859743521145994681L;
        transient VideoSource source;
        transient MediaProfile playInfo;
        private transient List clipUrls;
        private List mClipSizeList;
        int mClipCount = 0;
        public int getClipCount() {
            return mClipCount;
        }
        /**
         * Non-positive counts are ignored, so the count cannot be set back to 0 here.
         */
        public void setClipCount(int clipCount) {
            if (clipCount > 0) {
                mClipCount = clipCount;
            }
        }
        public void setClipSizes(List clipSizes) {
            mClipSizeList = clipSizes;
        }
        public List getClipSizes() {
            if (null == mClipSizeList) {
                mClipSizeList = new ArrayList();
            }
            return mClipSizeList;
        }
        public void setClipUrls(List urls) {
            clipUrls = urls;
        }
        public List getClipUrls() {
            if (null == clipUrls) {
                clipUrls = new ArrayList();
            }
            return clipUrls;
        }
        /**
         * Each element must be a Long, or the cast throws ClassCastException.
         */
        public long getTotalSize() {
            long totalSize = 0;
            if (!getClipSizes().isEmpty()) {
                for (Object o : mClipSizeList) {
                    Long v = (Long)o;
                    totalSize += v.longValue();
                }
            }
            return totalSize;
        }
        /**
         * Empties both lists but keeps mClipCount and the profile.
         */
        public void clear() {
            if (null != mClipSizeList) {
                mClipSizeList.clear();
            }
            if (null != clipUrls) {
                clipUrls.clear();
            }
        }
    }
}
