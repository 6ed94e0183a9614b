/*
 * Holds one video's catalog fields and its per-site episode lists, loads both from the server, and
 * walks them for playback and download bookkeeping. parseFromJson and the info loaders fill the
 * fields and, through parseSites, seed two maps. Both are keyed by year for shows and by the fixed
 * key "sites" otherwise: one holds the ordered site names and the other a null Episodes slot per
 * site. Episode loaders then fetch the list for the resolved target year and site and store it in
 * that slot, so episode loads fail while the episode map is empty. Asynchronous loads share a
 * two-state load flag and a task list, and the bulk walkers visit years first and then sites in
 * list order.
 */
package com.tormevex.data;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.tormevex.app.AppConfig;
import com.tormevex.log.Logger;
import com.tormevex.net.HttpClientHelper;
import com.tormevex.net.TalkTask;
import com.tormevex.ui.component.StateMachine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video extends DownloadStatus implements Serializable {
    private static final long serialVersionUID = 6999505674102205457L;

    public String mTitle = "";
    public int mBaiduId = 0;
    public String mCoverImghUrl = "";
    public String mCoverImgvUrl = "";
    public String mIntro = "";
    public String mDate = "";
    public String mFinish = "";
    public String mSeasonNum = "";
    public String mSeason = "";
    public String mUpdateInfo = "";
    public String mArea = "";
    public String mLabels = "";
    public String mDirectors = "";
    public String mActors = "";
    public String mType = "";
    public String mAddedTime = "";
    public String mCount = "";
    private boolean mFollowed = false;
    private boolean mHasUpdate = false;
    /**
     * Cached target year, null until getTargetYear resolves it; once non-empty it is only ever
     * replaced, because setTargetYear ignores empty values.
     */
    private String mTargetYear = null;
    /**
     * Cached target site; resolveTargetSite drops it when the site list for the current key no
     * longer contains it.
     */
    private String mTargetSite = null;
    private boolean isSelected = false;

    /**
     * Ids paired by index with stateNames for the load StateMachine: 0 is idle and 1 is
     * processing.
     */
    private static final int[] stateValues = { 0, 1 };
    private static final String[] stateNames = { "STATE_IDLE", "STATE_PROCESSING" };
    /**
     * Transient, so these three are null after deserialization; getLoadState and getAsyncTasks
     * rebuild the first and last on demand.
     */
    private transient StateMachine loadState;
    transient AsyncTask loadTask;
    private transient List asyncTasks;

    // year -> (site -> Episodes)
    private Map mEpisodesMap;

    // year -> ordered list of site names
    private Map mAvailableSiteMap;
    /**
     * Playback cursor moved by nextEpisode and its siblings; being transient, it is lost across
     * serialization.
     */
    private transient Episode currentEpisode;

    /**
     * Deserialization does not run this constructor, which is why the load-state getters also
     * initialise lazily.
     */
    public Video() {
        initLoadState();
    }

    /**
     * Parses one Episodes object from a non-show episodes response and stores it under "sites" for
     * the current target site. It returns false without touching the callback when the episode map
     * is empty. On malformed JSON it logs, calls onFailed and returns false.
     */
    final boolean parseEpisodesResponse(String response, VideoCallback callback) {
        // The map stays empty until parseFromJson or loadInfo has recorded sites, so this guard
        // rejects responses for a video whose info isn't loaded.
        if (!getEpisodesMap().isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String site = getTargetSite();
                Episodes para = Episodes.fromJson(jsonObj, mBaiduId, site);
                putEpisodes("sites", site, para);
                if (callback != null) {
                    callback.onVideoReady(this);
                }
                return true;
            } catch (JSONException e) {
                Logger.warn("Video", "error: json failed: " + e.getMessage());
                if (callback != null) {
                    callback.onFailed();
                }
            }
        }
        return false;
    }


    /**
     * Show variant: the response is a JSON array, and each element is parsed and stored at the
     * current target year and site. An empty array still counts as success and reports
     * onVideoReady. An empty map or a JSON error behaves as in parseEpisodesResponse.
     */
    final boolean parseVarietyEpisodesResponse(String response, VideoCallback callback) {
        if (!getEpisodesMap().isEmpty()) {
            try {
                JSONArray jsonObjs = new JSONArray(response);
                String site = getTargetSite();
                if (jsonObjs.length() > 0) {
                    for (int i = 0; i < jsonObjs.length(); i++) {
                        String year = getTargetYear();
                        Episodes episodes = Episodes.fromJson(jsonObjs.getJSONObject(i), mBaiduId, site);
                        putEpisodes(year, site, episodes);
                    }
                }
                if (callback != null) {
                    callback.onVideoReady(this);
                }
                return true;
            } catch (JSONException e) {
                Logger.warn("Video", "error: json failed: " + e.getMessage());
                if (callback != null) {
                    callback.onFailed();
                }
            }
        }
        return false;
    }

    /**
     * Blocking fetch of the episode list for the target year and site; shows use the year-based
     * URL and the array parser, and other types use the type-based URL and the object parser.
     */
    public boolean loadEpisodesAuto() {
        return isShow() ? loadVarietyEpisodesSync() : loadEpisodesSync();
    }

    /**
     * No callback is passed, so the boolean from the parser is the only outcome.
     */
    private boolean loadEpisodesSync() {
        String url = buildEpisodesUrl();
        String response = HttpClientHelper.loadText(url, "utf-8");
        return parseEpisodesResponse(response, null);
    }

    /**
     * Builds server + EPISODES_PATH + id/type/site/ and leaves out the site segment when no site
     * resolves; for example, id 42, type "tv" and site "s1" end in 42/tv/s1/.
     */
    private String buildEpisodesUrl() {
        StringBuilder url = new StringBuilder();
        // Resolving the site can set or clear mTargetSite as a side effect.
        String site = getTargetSite();
        url.append(AppConfig.getServerUrl());
        url.append(AppConfig.EPISODES_PATH);
        url.append(mBaiduId);
        url.append("/");
        url.append(mType);
        url.append("/");
        if (!TextUtils.isEmpty(site)) {
            url.append(site);
            url.append("/");
        }
        Logger.debug("Video", "buildEpisodesGetParams(): [" + mTitle + "] url [" + url + "]");
        return url.toString();
    }

    private boolean loadVarietyEpisodesSync() {
        String url = buildVarietyEpisodesUrl();
        String response = HttpClientHelper.loadText(url, "utf-8");
        return parseVarietyEpisodesResponse(response, null);
    }


    /**
     * Show URL: the id, then optional year and site segments, each followed by a slash; with year
     * "2020" and no site it ends in 42/2020/. The type is not part of this path.
     */
    private String buildVarietyEpisodesUrl() {
        StringBuilder url = new StringBuilder();
        String year = getTargetYear();
        String site = getTargetSite();
        url.append(AppConfig.getServerUrl());
        url.append(AppConfig.VARIETY_EPISODES_PATH);
        url.append(mBaiduId);
        url.append("/");
        if (!TextUtils.isEmpty(year)) {
            url.append(year);
            url.append("/");
        }
        if (!TextUtils.isEmpty(site)) {
            url.append(site);
            url.append("/");
        }
        Logger.debug("Video", "buildVarietyEpisodesGetParams(): [" + mTitle + "] url [" + url + "]");
        return url.toString();
    }

    /**
     * State 0 means idle and 1 means processing. A request made while state is 1 is dropped, and
     * the callback still gets onFailed, so callers are always answered. The top-level listener
     * sets the state back to 0 when the network call finishes, as do cancelLoading and the
     * empty-map branch.
     */
    private void loadVarietyEpisodes(VideoCallback callback) {
        if (getLoadState().getSelectedId() == 0) {
            // Moving to processing before the empty-map check means any request arriving meanwhile
            // is dropped; the empty branch below returns to idle itself.
            setLoadState(1);
            if (!getEpisodesMap().isEmpty()) {
                loadTask = new TalkTask(0,
                        new com.tormevex.data.VarietyEpisodesListener(this, callback))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buildVarietyEpisodesUrl());
                // Recorded in the task list that cancelLoading walks.
                getAsyncTasks().add(loadTask);
            } else {
                Logger.warn("Video", "variety episodes fetch failed: episodes is empty");
                if (callback != null) {
                    callback.onFailed();
                }
                // Back to idle so that a later call, made after sites are known, isn't rejected as
                // busy.
                setLoadState(0);
            }
        } else {
            Logger.warn("Video", "loadVarietyEpisodes(): ignore loading request: previous request is still under processing...");
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * Same gatekeeping as loadVarietyEpisodes, but for the per-type episodes URL.
     */
    private void loadDefaultEpisodes(VideoCallback callback) {
        if (getLoadState().getSelectedId() == 0) {
            setLoadState(1);
            if (!getEpisodesMap().isEmpty()) {
                loadTask = new TalkTask(0,
                        new com.tormevex.data.EpisodesListener(this, callback))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buildEpisodesUrl());
                getAsyncTasks().add(loadTask);
            } else {
                Logger.warn("Video", "episodes fetch failed: episodes is empty");
                if (callback != null) {
                    callback.onFailed();
                }
                setLoadState(0);
            }
        } else {
            Logger.warn("Video", "loadDefaultEpisodes(): ignore loading request: previous request is still under processing...");
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * Asynchronous counterpart of loadEpisodesAuto: picks the show or the default loader by type,
     * and the callback hears the result through the listener.
     */
    public void loadEpisodes(VideoCallback callback) {
        if (isShow()) {
            loadVarietyEpisodes(callback);
        } else {
            loadDefaultEpisodes(callback);
        }
    }

    /**
     * Stores episodes in the slot for the given key and site and ignores an empty key or site. The
     * key's inner map must already exist, as addSitesForYear creates it, because it is fetched and
     * written without a null check.
     */
    public void putEpisodes(String year, String site, Episodes episodes) {
        if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(site)) {
            if (isShow()) {
                Map<String, Episodes> yearSources = (Map)getEpisodesMap().get(year);
                yearSources.put(site, episodes);
            } else {
                Map siteMap = (Map)getEpisodesMap().get(year);
                siteMap.put(site, episodes);
            }
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void select() {
        setSelected(true);
    }

    public void deselect() {
        setSelected(false);
    }

    /**
     * Fills this instance from a full info object and returns false for a null or empty object.
     * The id, title, date, updateinfo, type, count and playinfo are required and throw
     * JSONException when absent, possibly after earlier fields were already assigned. The other
     * fields fall back to the empty string through optString.
     */
    public boolean parseFromJson(JSONObject video) throws JSONException {
        if (video != null && video.length() > 0) {
            mTitle = video.getString("title").replace("\n", "");
            mBaiduId = video.getInt("baidu_id");
            mCoverImghUrl = video.optString("cover_imgh_url");
            mCoverImgvUrl = video.optString("cover_imgv_url");
            mIntro = video.optString("intro");
            mDate = video.getString("date");
            mFinish = video.optString("finish");
            mSeasonNum = video.optString("season_num");
            mSeason = video.optString("season");
            mUpdateInfo = video.getString("updateinfo");
            mArea = video.optString("area");
            mLabels = video.optString("labels");
            mDirectors = video.optString("directors");
            mActors = video.optString("actors");
            // mType must be set before parseSites runs, because isShow decides which playinfo
            // layout is read.
            mType = video.getString("type");
            mCount = video.getString("count");
            // A missing or non-numeric inserttime is swallowed, leaving mAddedTime at its previous
            // value ("" on a fresh instance).
            try {
                mAddedTime = String.valueOf(video.getLong("inserttime"));
            } catch (JSONException ignored) {
            } catch (Exception e) {
                Logger.warn("Video", "error: " + e.getMessage());
            }
            JSONObject playinfo = video.getJSONObject("playinfo");
            parseSites(this, playinfo);
            // Reads the saved update flag for this id and writes it back through setHasUpdate,
            // which also mirrors it into mHasUpdate.
            this.setHasUpdate(AppConfig.hasUpdate(mBaiduId));
            return true;
        }
        return false;
    }

    /**
     * Shows carry playinfo.years, an array of objects each with a year and a sites array. Other
     * types carry a single playinfo.sites array, which is filed under the fixed key "sites".
     */
    private static void parseSites(Video video, JSONObject playinfo) throws JSONException {
        if (video.isShow()) {
            JSONArray years = playinfo.getJSONArray("years");
            for (int i = 0; i < years.length(); i++) {
                String year = years.getJSONObject(i).getString("year");
                // Entries with an empty year are skipped entirely, so neither map gets a key for
                // them.
                if (!TextUtils.isEmpty(year)) {
                    JSONArray sites = years.getJSONObject(i).getJSONArray("sites");
                    addSitesForYear(video, year, sites);
                }
            }
        } else {
            JSONArray sites = playinfo.getJSONArray("sites");
            addSitesForYear(video, "sites", sites);
        }
        Logger.verbose("Video", "createEpisodesInfoFromJson(): [" + video.mTitle + "][" + video.mBaiduId + "][" + video.mType + "] sites " + video.mAvailableSiteMap);
    }

    /**
     * Records the site order and a null Episodes slot per site under one key. An empty sites array
     * leaves the key absent from both maps, so that year is neither listed nor loadable. If every
     * site is excluded, the key still gets an empty list and an empty map.
     */
    private static void addSitesForYear(Video video, String year, JSONArray sites) throws JSONException {
        if (sites.length() > 0) {
            List siteOrderedList = new ArrayList(sites.length());
            Map siteMap = new HashMap();
            for (int i = 0; i < sites.length(); i++) {
                // Each entry is taken by its string form; for example, ["a","b","a"] with nothing
                // excluded yields the list [a, b].
                String site = sites.get(i).toString();
                if (AppConfig.isExcludedSite(site) || siteOrderedList.contains(site)) {// skip excluded sites and duplicates
                    continue;
                }
                siteOrderedList.add(site);
                // A null value marks a site whose episodes haven't been loaded yet; putEpisodes
                // fills it later.
                siteMap.put(site, null);
            }
            Map availSites = video.getAvailableSiteMap();
            // put replaces any earlier entry for this key, so parsing the info again discards
            // episodes already loaded under it.
            availSites.put(year, siteOrderedList);
            video.getEpisodesMap().put(year, siteMap);
        }
    }

    /**
     * The message argument is not read, and a null callback makes this a no-op.
     */
    static void notifyFailure(Message msg, VideoCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    /**
     * Equality rests on the id alone, so two instances with the same id but different fields or
     * loaded episodes compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Video) {
            Video another = (Video) o;
            if (this.mBaiduId == another.mBaiduId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs one bracketed line of the main fields, and only when AppConfig.DEBUG is set. Empty
     * fields print as placeholders such as <title>, and a negative index drops the prefix; index 3
     * makes the line start with "3.[".
     */
    public void printDebugInfo(int index) {
        if (!AppConfig.DEBUG) {
            return;
        }
        String prefix = index >= 0 ? (index + ".") : "";
        String title = mTitle.equals("") ? "<title>" : mTitle;
        String type = mType.equals("") ? "<type>" : mType;
        String labels = mLabels.equals("") ? "<labels>" : mLabels;
        String area = mArea.equals("") ? "<area>" : mArea;
        String addedTime = mAddedTime.equals("") ? "<added-time>" : mAddedTime;
        String updateInfo = mUpdateInfo.equals("") ? "<updateinfo>" : mUpdateInfo;
        String actors = mActors.equals("") ? "<actors>" : mActors;
        String directors = mDirectors.equals("") ? "<directors>" : mDirectors;


        Logger.debug("Video", prefix + "[" + title + "]"
                + "[" + mBaiduId + "]"
                + "[" + type + "]"
                + "[" + labels + "]"
                + "[" + area + "]"
                + "[" + addedTime + "]"
                + "[" + updateInfo + "]"
                + "[" + actors + "]"
                + "[" + directors + "]");
    }

    /**
     * Created lazily and returned by reference, so puts made by callers change this video's state
     * directly.
     */
    public Map getEpisodesMap() {
        if (mEpisodesMap == null) {
            mEpisodesMap = new HashMap();
        }
        return mEpisodesMap;
    }

    /**
     * Same lazy, by-reference handling as the episode map; it holds the site order per key.
     */
    public Map getAvailableSiteMap() {
        if (mAvailableSiteMap == null) {
            mAvailableSiteMap = new HashMap();
        }
        return mAvailableSiteMap;
    }

    /**
     * Null when the key has no entry, for example a year whose sites array was empty.
     */
    public List getSiteList(String year) {
        return (List)getAvailableSiteMap().get(year);
    }

    /**
     * Persists the flag per id in AppConfig; hasUpdate later reads AppConfig, not this field.
     */
    public void setHasUpdate(boolean hasUpdate) {
        mHasUpdate = hasUpdate;
        AppConfig.setHasUpdate(mBaiduId, mHasUpdate);
    }

    public boolean isFollowed() {
        return mFollowed;
    }

    public void setFollowed(boolean followed) {
        mFollowed = followed;
    }

    public void follow() {
        setFollowed(true);
    }

    public void unfollow() {
        setFollowed(false);
    }

    public boolean isTv() {
        return isTvType(mType);
    }

    public boolean isComic() {
        return isComicType(mType);
    }

    public boolean isShow() {
        return isShowType(mType);
    }

    /**
     * Case-insensitive comparison; a null or empty type gives false, as in the two sibling checks
     * below.
     */
    public static boolean isTvType(String type) {
        return !TextUtils.isEmpty(type) ? type.equalsIgnoreCase("tv") : false;
    }

    public static boolean isShowType(String type) {
        return !TextUtils.isEmpty(type) ? type.equalsIgnoreCase("show") : false;
    }

    public static boolean isComicType(String type) {
        return !TextUtils.isEmpty(type) ? type.equalsIgnoreCase("comic") : false;
    }


    /**
     * Returns the greatest key in String order, so keys "2019" and "2020" give "2020"; the order
     * is lexical, not numeric. For non-shows parseSites files sites under "sites", so that is the
     * key found. Returns null when the map is empty.
     */
    public String findTargetYear() {
        String targetYear = null;
        if (!getEpisodesMap().isEmpty()) {
            // Copying into a TreeMap sorts the keys without touching the underlying HashMap.
            TreeMap<String, Map<String, Episodes>> yearMapSorted = new TreeMap<String, Map<String, Episodes>>();
            yearMapSorted.putAll(getEpisodesMap());
            targetYear = yearMapSorted.lastKey();
            Logger.debug("Video", "findTargetYear(): [" + mTitle + "][" + targetYear + "]");
            Logger.verbose("Video", "[" + mTitle + "], size[" + yearMapSorted.size() + "], 按年份排序：");
            for (String key : yearMapSorted.keySet()) {
                Logger.verbose("Video", "年份[" + key + "], Episodes[" + yearMapSorted.get(key) + "]");
            }
        }
        return targetYear;
    }

    /**
     * Shows get their years newest first; other types get the live key set of the episode map. The
     * result is null, not empty, when there are no keys, which every walker below checks.
     */
    public Set getYearKeys() {
        Set set = null;
        if (!getEpisodesMap().isEmpty()) {
            if (isShow()) {
                set = getSortedYears();
            } else {
                set = getEpisodesMap().keySet();
            }
        }
        return set;
    }

    /**
     * A descending view over a fresh TreeMap copy, so later changes to the episode map don't
     * appear in it; null for non-shows or an empty map.
     */
    public Set getSortedYears() {
        Set years = null;
        if (isShow() && !getEpisodesMap().isEmpty()) {
            TreeMap<String, Map<String, Episodes>> yearMapSorted = new TreeMap<String, Map<String, Episodes>>();
            yearMapSorted.putAll(getEpisodesMap());
            years = yearMapSorted.descendingKeySet();
        }
        return years;
    }

    /**
     * The key into both maps: the target year for shows and the fixed "sites" otherwise.
     */
    public String getEpisodesKey() {
        return (isShow()) ? getTargetYear() : "sites";
    }

    public String getTargetSite() {
        String key = getEpisodesKey();
        return resolveTargetSite(key);
    }

    /**
     * Resolved once and then cached. A show without a cached year first tries the year saved for
     * this id in AppConfig, accepted only if it is still a key. Otherwise it falls back to
     * findTargetYear, the greatest key. While the map is empty the result stays null and
     * resolution repeats on the next call.
     */
    public String getTargetYear() {
        String targetYear = null;
        // Only shows consult the saved year; for other types an empty cache goes straight to the
        // fallback.
        if (isShow() && TextUtils.isEmpty(mTargetYear)) {
            targetYear = AppConfig.getYearSource(mBaiduId);
            if (!TextUtils.isEmpty(targetYear)) {
                Set yearKeys = getSortedYears();
                if (yearKeys != null && yearKeys.contains(targetYear)) {
                    mTargetYear = targetYear;
                    Logger.debug("Video", "getTargetYear() -> 1. getYearSource(): [" + mTitle + "][" + mTargetYear + "]");
                }
            }
        }
        if (TextUtils.isEmpty(mTargetYear)) {
            mTargetYear = findTargetYear();
            Logger.debug("Video", "getTargetYear() -> 2. findTargetYear(): [" + mTitle + "][" + mTargetYear + "]");
        }
        return mTargetYear;
    }

    public String getFirstSite(String year) {
        return getSiteAt(year, 0);
    }

    /**
     * Priority order: the cached site if the key's list still holds it, then the site saved for
     * this id, then the app-wide preferred site, and last the first listed site. The saved and
     * preferred sites are accepted only if the list contains them. For example, list [a, b],
     * nothing cached, saved "c" and preferred "b" gives "b". The result is cached and is null when
     * the key has no list.
     */
    public String resolveTargetSite(String year) {
        if (!TextUtils.isEmpty(mTargetSite)) {
            List siteList = getSiteList(year);
            // A cached site survives when no list exists for the key; it is dropped only when a
            // list exists without it.
            if (siteList != null && !siteList.contains(mTargetSite)) {
                mTargetSite = null;
            }
        }
        if (TextUtils.isEmpty(mTargetSite)) {
            String site = AppConfig.getPlaySource(mBaiduId);
            if (!TextUtils.isEmpty(site)) {
                List siteList = getSiteList(year);
                if (siteList != null && siteList.contains(site)) {
                    mTargetSite = site;
                    Logger.debug("Video", "getTargetSite() -> 1. getPlaySource(): [" + mTitle + "][" + mTargetSite + "]");
                }
            }
        }
        if (TextUtils.isEmpty(mTargetSite)) {
            String site = AppConfig.getPreferredPlaySource();
            if (!TextUtils.isEmpty(site)) {
                List siteList = getSiteList(year);
                if (siteList != null && siteList.contains(site)) {
                    mTargetSite = site;
                    Logger.debug("Video", "getTargetSite() -> 2. getPreferredPlaySource(): [" + mTitle + "][" + mTargetSite + "]");
                }
            }
        }
        // getFirstSite returns null for an unknown key or an empty list, so mTargetSite can remain
        // null here.
        if (TextUtils.isEmpty(mTargetSite)) {
            mTargetSite = getFirstSite(year);
            Logger.debug("Video", "getTargetSite() -> 3. findTargetSite(): [" + mTitle + "][" + mTargetSite + "]");
        }
        return mTargetSite;
    }

    /**
     * Empty values are ignored, so this cannot clear the cached year.
     */
    public void setTargetYear(String year) {
        if (!TextUtils.isEmpty(year)) {
            mTargetYear = year;
        }
    }

    /**
     * Empty values are ignored here too; only resolveTargetSite ever clears the cached site.
     */
    public void setTargetSite(String source) {
        if (!TextUtils.isEmpty(source)) {
            Logger.error("Video", "setTargetSite(): " + source);
            mTargetSite = source;
        }
    }

    /**
     * The null check covers deserialized instances, where the transient state machine was never
     * built.
     */
    protected void setLoadState(int state) {
        if (loadState == null) {
            initLoadState();
        }
        getLoadState().select(state);
    }

    protected StateMachine getLoadState() {
        if (loadState == null) {
            initLoadState();
        }
        return loadState;
    }

    /**
     * Registers ids 0 and 1 with their names and starts in 0, idle.
     */
    private void initLoadState() {
        if (loadState == null) {
            loadState = new StateMachine("Video", false);
            loadState.replaceItems(stateValues, stateNames);
            loadState.select(0);
        }
    }

    /**
     * Lazily created under this video's monitor, the same lock cancelLoading holds.
     */
    public synchronized List getAsyncTasks() {
        if (asyncTasks == null) {
            asyncTasks = new LinkedList();
        }
        return asyncTasks;
    }

    /**
     * Acts only while processing. It calls cancel(true) on each task whose status is RUNNING, then
     * empties the list and returns to idle so the next load is accepted. Tasks in any other status
     * are only removed from the list.
     */
    public synchronized void cancelLoading() {
        if (getLoadState().getSelectedId() == 1) {
            for (AsyncTask task : (List<AsyncTask>)getAsyncTasks()) {
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    Logger.debug("Video", "cancel(): task cancelled: [" + task.toString() + "]");
                    task.cancel(true);
                }
            }
            getAsyncTasks().clear();
            setLoadState(0);
        }
    }

    public void setCurrentEpisode(Episode episode) {
        this.currentEpisode = episode;
    }

    public Episode getCurrentEpisode() {
        return this.currentEpisode;
    }

    /**
     * Looks up the slot for the target key and target site; null until that slot has been loaded.
     */
    public Episodes getCurrentEpisodes() {
        String key = getEpisodesKey();
        String site = getTargetSite();
        return getEpisodes(key, site);
    }

    public Episodes getEpisodesForSite(String site) {
        String key = getEpisodesKey();
        return getEpisodes(key, site);
    }

    /**
     * Null for an empty key or site, for an unknown key, or for a site whose slot still holds the
     * null placeholder.
     */
    public Episodes getEpisodes(String key, String site) {
        Episodes para = null;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(site)) {
            Map sources = (Map)getEpisodesMap().get(key);
            if (sources != null) {
                para = (Episodes)sources.get(site);
            }
        }
        return para;
    }

    public List getEpisodeList(String key, String site) {
        Episodes para = getEpisodes(key, site);
        return para != null ? para.getEpisodeList() : null;
    }

    public List getCurrentEpisodeList() {
        List list = null;
        Episodes para = getCurrentEpisodes();
        if (para != null) {
            list = para.getEpisodeList();
        }
        return list;
    }

    /**
     * Site names for the current key in server order, with excluded sites and repeats already
     * removed.
     */
    public List getCurrentSiteList() {
        String key = getEpisodesKey();
        return getSiteList(key);
    }

    public List getEpisodeListForSite(String site) {
        List list = null;
        Episodes para = getEpisodesForSite(site);
        if (para != null) {
            list = para.getEpisodeList();
        }
        return list;
    }

    /**
     * Null for a negative or out-of-range position or an unknown key; position 0 is the first
     * listed site.
     */
    public String getSiteAt(String year, int position) {
        String source = null;
        List siteList = getSiteList(year);
        if (siteList != null && position >= 0 && position < siteList.size()) {
            Object[] objs = siteList.toArray();
            source = (String)objs[position];
        }
        return source;
    }

    public String getSiteAt(int position) {
        String key = getEpisodesKey();
        return getSiteAt(key, position);
    }

    /**
     * Indexes the newest-first year order, so position 0 is the greatest year; the result is
     * always null for non-shows, since getSortedYears returns null for them.
     */
    public String getYearAt(int position) {
        String year = null;
        Set yearKeys = getSortedYears();
        if (yearKeys != null && position >= 0 && position < yearKeys.size()) {
            Object[] objs = yearKeys.toArray();
            year = (String)objs[position];
        }
        return year;
    }

    /**
     * Path form: server + INFO_PATH + type/id/; for example, type "tv" and id 42 end in tv/42/.
     */
    private String buildInfoUrl(int videoId, String type) {
        StringBuilder url = new StringBuilder();
        url.append(AppConfig.getServerUrl());
        url.append(AppConfig.INFO_PATH);
        url.append(type);
        url.append("/");
        url.append(videoId);
        url.append("/");
        Logger.debug("Video", "buildInfoGetParams(): [" + mBaiduId + "] url [" + url + "]");

        return url.toString();
    }

    // Parses each entry into a fresh Video handed to the callback; without a callback into this
    // instance.
    private boolean parseFromJsonArray(String response, VideoCallback callback) {
        try {
            JSONArray jsonObjs = new JSONArray(response);
            // An empty array counts as failure, and the callback gets a single onFailed.
            if (jsonObjs.length() > 0) {
                for (int i = 0; i < jsonObjs.length(); i++) {
                    // Without a callback every entry is written over this same instance, so with
                    // several entries the last one wins.
                    Video video = (callback != null) ? new Video() : this;
                    boolean success = video.parseFromJson(jsonObjs.getJSONObject(i));
                    if (success) {
                        if (callback != null) {
                            callback.onVideoReady(video);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                }
                // True once the array is non-empty, even if some entries made parseFromJson return
                // false; a JSONException from any entry instead lands in the catch and returns
                // false.
                return true;
            } else {
                Logger.warn("Video", "createFromId2(): failed: response is empty");
                if (callback != null) {
                    callback.onFailed();
                }
            }
        } catch (JSONException e) {
            Logger.warn("Video", "createFromId2(): json failed: " + e.getMessage());
            if (callback != null) {
                callback.onFailed();
            }
        }
        return false;
    }

    /**
     * Query form: server + INFO_PATH + ?ids= and the id; the reply is parsed as a JSON array.
     */
    private String buildInfoUrlByIds(int videoId) {
        StringBuilder url = new StringBuilder();
        url.append(AppConfig.getServerUrl());
        url.append(AppConfig.INFO_PATH);
        url.append("?ids=");
        url.append(videoId);
        Logger.debug("Video", "buildInfoGetParams2(): [" + mBaiduId + "] url [" + url + "]");
        return url.toString();
    }

    /**
     * Unlike the episode loaders this needs no site data, only an idle state; the listener fills
     * this instance through parseFromJsonString. A request made while busy is answered with
     * onFailed.
     */
    public void loadVideoById(int videoId, String type, VideoCallback callback) {
        if (getLoadState().getSelectedId() == 0) {
            Logger.debug("Video", "createFromId(): [" + videoId + "]");
            setLoadState(1);
            loadTask = new TalkTask(0,
                    new com.tormevex.data.VideoInfoListener(this, callback))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, buildInfoUrl(videoId, type));
            getAsyncTasks().add(loadTask);
        } else {
            Logger.warn("Video", "createFromId(): ignore loading request: previous request is still under processing...");
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * Fills this instance in place and hands it to onVideoReady. Malformed JSON or an empty object
     * leads to onFailed and returns false.
     */
    boolean parseFromJsonString(String response, VideoCallback callback) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            boolean success = parseFromJson(jsonObj);
            if (success) {
                if (callback != null) {
                    callback.onVideoReady(this);
                }
                return true;
            } else {
                Logger.warn("Video", "createFromId(): failed: response is empty");
                if (callback != null) {
                    callback.onFailed();
                }
            }
        } catch (JSONException e) {
            Logger.warn("Video", "createFromId(): json failed: " + e.getMessage());
            if (callback != null) {
                callback.onFailed();
            }
        }
        return false;
    }

    /**
     * Blocking; with no callback the parsed entry overwrites this instance's fields and site maps.
     */
    public boolean loadInfoSync(int ids) {
        String url = buildInfoUrlByIds(ids);
        String response = HttpClientHelper.loadText(url, "utf-8");
        return parseFromJsonArray(response, null);
    }

    /**
     * Sends a successful info response to the held video's parser and sends a failure to onFailed.
     */
    private static class VideoInfoListener extends SimpleTalker<Video> {

        public VideoInfoListener(Video video, VideoCallback callback) {
            super(video, callback);
        }

        @Override
        public void onSuccess(String response) {
            // obj and callback are held by SimpleTalker; a null video drops the response without
            // notifying anyone.
            if (obj != null) {
                obj.parseFromJsonString(response, (VideoCallback)callback);
            }
        }

        @Override
        public void onFailure(String errMsg) {
            // The message only carries the error text, and notifyFailure just calls onFailed.
            Message message = Message.obtain();
            message.obj = errMsg;
            notifyFailure(message, (VideoCallback)callback);
        }
    }

    /**
     * Same shape as VideoInfoListener, but a success goes to parseEpisodesResponse.
     */
    private static class EpisodesListener extends SimpleTalker<Video> {

        public EpisodesListener(Video video, VideoCallback callback) {
            super(video, callback);
        }

        @Override
        public void onSuccess(String response) {
            if (obj != null) {
                obj.parseEpisodesResponse(response, (VideoCallback)callback);
            }
        }

        @Override
        public void onFailure(String errMsg) {
            Message msg = Message.obtain();
            msg.obj = errMsg;
            notifyFailure(msg, (VideoCallback)callback);
        }
    }

    /**
     * Same shape again, but a success goes to the array parser used for shows.
     */
    private static class VarietyEpisodesListener extends SimpleTalker<Video> {

        public VarietyEpisodesListener(Video video, VideoCallback callback) {
            super(video, callback);
        }

        @Override
        public void onSuccess(String response) {
            if (obj != null) {
                obj.parseVarietyEpisodesResponse(response, (VideoCallback)callback);
            }
        }

        @Override
        public void onFailure(String errMsg) {
            Message msg = Message.obtain();
            msg.obj = errMsg;
            notifyFailure(msg, (VideoCallback)callback);
        }
    }

    /**
     * "Next" here is whatever Episodes.getPrevious returns, and findPreviousEpisode uses getNext.
     * Both work only within the current year and site and return null when that slot isn't loaded.
     */
    public Episode findNextEpisode(Episode episode) {
        Episodes pars = getCurrentEpisodes();
        return pars != null ? pars.getPrevious(episode) : null;
    }

    public Episode findPreviousEpisode(Episode episode) {
        Episodes pars = getCurrentEpisodes();
        return pars != null ? pars.getNext(episode) : null;
    }

    /**
     * Steps with findNextEpisode until it reaches a downloaded episode or runs out. If the next
     * two are not downloaded and the third is, it returns the third; if none ahead is downloaded,
     * it returns null.
     */
    public Episode findNextAvailableEpisode(Episode curEpisode) {
        Episode nextEpisode;
        do {
            nextEpisode = findNextEpisode(curEpisode);
            curEpisode = nextEpisode;
        } while (nextEpisode != null && !nextEpisode.isDownloaded());
        return nextEpisode;
    }

    public Episode findPreviousAvailableEpisode(Episode curEpisode) {
        Episode previousEpisode;
        do {
            previousEpisode = findPreviousEpisode(curEpisode);
            curEpisode = previousEpisode;
        } while (previousEpisode != null && !previousEpisode.isDownloaded());
        return previousEpisode;
    }

    /**
     * Moves the cursor only when a neighbour exists, so at the end the cursor stays put and null
     * is returned; the three methods below follow the same rule.
     */
    public Episode nextEpisode() {
        Episode next = findNextEpisode(currentEpisode);
        if (next != null) {
            setCurrentEpisode(next);
        }
        return next;
    }

    public Episode nextAvailableEpisode() {
        Episode next = findNextAvailableEpisode(currentEpisode);
        if (next != null) {
            setCurrentEpisode(next);
        }
        return next;
    }

    public Episode previousEpisode() {
        Episode previous = findPreviousEpisode(currentEpisode);
        if (previous != null) {
            setCurrentEpisode(previous);
        }
        return previous;
    }

    public Episode previousAvailableEpisode() {
        Episode previous = findPreviousAvailableEpisode(currentEpisode);
        if (previous != null) {
            setCurrentEpisode(previous);
        }
        return previous;
    }

    /**
     * Builds a fresh, lighter Video from a list entry. Every key read here is required through
     * getString, and the title keeps its newlines. playinfo is not read, so the maps stay empty
     * and isInfoLoaded is false until loadInfo runs. Returns null for null or empty input.
     */
    public static Video fromJson(JSONObject jsonObject) throws JSONException {
        Video video = null;
        if (jsonObject != null && jsonObject.length() > 0) {
            video = new Video();
            video.mTitle = jsonObject.getString("title");
            video.mBaiduId = jsonObject.getInt("baidu_id");
            video.mCoverImgvUrl = jsonObject.getString("cover_imgv_url");
            video.mCoverImghUrl = jsonObject.getString("cover_imgh_url");
            video.mFinish = jsonObject.getString("finish");
            video.mSeasonNum = jsonObject.getString("season_num");
            video.mSeason = jsonObject.getString("season");
            video.mUpdateInfo = jsonObject.getString("updateinfo");
            video.mType = jsonObject.getString("type");
            video.mCount = jsonObject.getString("count");
            try {
                video.mAddedTime = String.valueOf(jsonObject.getLong("inserttime"));
            } catch (JSONException ignored) {
            } catch (Exception e) {
                Logger.warn("Video", "error: " + e.getMessage());
            }
        }
        return video;
    }

    /**
     * Replaces the inherited total with the sum of downloaded episode sizes, passing refresh as
     * false.
     */
    public long getTotalSize() {
        return computeTotal(false);
    }

    /**
     * Sums sumDownloadedSize over every loaded Episodes, years newest first for shows, then sites
     * in list order. Null slots are skipped, and no keys gives 0.
     */
    public long computeTotal(boolean refresh) {
        long totalSize = 0;
        Set yearKeys = getYearKeys();
        if (yearKeys != null) {
            for (String year : (Set<String>)yearKeys) {
                List siteList = getSiteList(year);
                if (siteList != null) {
                    for (String site : (List<String>)siteList) {
                        Episodes episodeList = getEpisodes(year, site);
                        if (episodeList != null) {
                            totalSize += episodeList.sumDownloadedSize(refresh);
                        }
                    }
                }
            }
        }
        return totalSize;
    }

    /**
     * The download total stored by the service; getTotalSize() above is the size of the
     * downloaded episodes.
     */
    public long getTotalBytes() {
        return super.getTotalSize();
    }

    /**
     * Before a download starts: state "searching", progress zeroed, marked episodes that are not
     * downloaded yet back to idle.
     */
    public void prepareForDownload() {
        setProcessing();
        resetEpisodeState();
        resumeUnfinishedEpisodes();
    }

    /**
     * Clears the progress of the current episode shown on the row.
     */
    public void resetEpisodeState() {
        setDownloadSize(0L);
        setTotalSize(0L);
        setPercentage(0);
        setDownloadTitle("");
    }

    /**
     * True once the sites are known (the episodes map has entries).
     */
    public boolean isInfoLoaded() {
        return !getEpisodesMap().isEmpty();
    }

    /**
     * Blocking: fetches this video's info by its id into this instance.
     */
    public void loadInfo() {
        loadInfoSync(mBaiduId);
    }

    /**
     * Concatenates each loaded list's collectCompleted results in the walk order; the result is an
     * empty list, never null.
     */
    public List getDownloadedEpisodes() {
        List totalList = new LinkedList();
        Set yearKeys = getYearKeys();
        if (yearKeys != null) {
            for (String year : (Set<String>)yearKeys) {
                List siteList = getSiteList(year);
                if (siteList != null) {
                    for (String site : (List<String>)siteList) {
                        Episodes episodes = getEpisodes(year, site);
                        if (episodes != null) {
                            totalList.addAll(episodes.collectCompleted());
                        }
                    }
                }
            }
        }
        return totalList;
    }

    /**
     * Returns the first non-null getLastStartable, searching years and then sites in the same order
     * as getDownloadedEpisodes.
     */
    public Episode nextEpisodeToDownload() {
        Set yearKeys = getYearKeys();
        if (yearKeys != null) {
            for (String year : (Set<String>)yearKeys) {
                List siteList = getSiteList(year);
                if (siteList != null) {
                    for (String site : (List<String>)siteList) {
                        Episodes episodes = getEpisodes(year, site);
                        if (episodes != null) {
                            Episode last = episodes.getLastStartable();
                            if (last != null) {
                                return last;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first non-null getFirstAvailable in the same year-then-site order, or null if
     * none.
     */
    public Episode firstDownloadedEpisode() {
        Set yearKeys = getYearKeys();
        if (yearKeys != null) {
            for (String year : (Set<String>)yearKeys) {
                List siteList = getSiteList(year);
                if (siteList != null) {
                    for (String site : (List<String>)siteList) {
                        Episodes episodes = getEpisodes(year, site);
                        if (episodes != null) {
                            Episode episode = episodes.getFirstAvailable();
                            if (episode != null) {
                                return episode;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Calls resetAll on every loaded Episodes; null slots are skipped.
     */
    public void resetEpisodes() {
        Set yearKeys = getYearKeys();
        if (yearKeys != null) {
            for (String year : (Set<String>)yearKeys) {
                List siteList = getSiteList(year);
                if (siteList != null) {
                    for (String site : (List<String>)siteList) {
                        Episodes episodes = getEpisodes(year, site);
                        if (episodes != null) {
                            episodes.resetAll();
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls resumeUnfinished on every loaded Episodes; prepareForDownload runs this last.
     */
    public void resumeUnfinishedEpisodes() {
        Set yearKeys = getYearKeys();
        if (yearKeys != null) {
            for (String year : (Set<String>)yearKeys) {
                List siteList = getSiteList(year);
                if (siteList != null) {
                    for (String site : (List<String>)siteList) {
                        Episodes episodes = getEpisodes(year, site);
                        if (episodes != null) {
                            episodes.resumeUnfinished();
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets each Episode individually rather than through its Episodes, visiting the same slots
     * as resetEpisodes.
     */
    public void resetAllEpisodes() {
        Set yearKeys = getYearKeys();
        if (yearKeys != null) {
            for (String year : (Set<String>)yearKeys) {
                List siteList = getSiteList(year);
                if (siteList != null) {
                    for (String site : (List<String>)siteList) {
                        List episodeList = getEpisodeList(year, site);
                        if (episodeList != null) {
                            for (Episode episode : (List<Episode>)episodeList) {
                                episode.reset();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds up markCompletedCount across every loaded Episodes; the total is 0 when nothing is
     * loaded.
     */
    public int countDownloadedEpisodes() {
        int count = 0;
        Set yearKeys = getYearKeys();
        if (yearKeys != null) {
            for (String year : (Set<String>)yearKeys) {
                List siteList = getSiteList(year);
                if (siteList != null) {
                    for (String site : (List<String>)siteList) {
                        Episodes episodes = getEpisodes(year, site);
                        if (episodes != null) {
                            count += episodes.markCompletedCount();
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * True unless some loaded Episodes reports that not all are finished, so with no keys or only
     * null slots it is true.
     */
    public boolean isAllEpisodesFinished() {
        Set yearKeys = getYearKeys();
        if (yearKeys != null) {
            for (String year : (Set<String>)yearKeys) {
                List siteList = getSiteList(year);
                if (siteList != null) {
                    for (String site : (List<String>)siteList) {
                        Episodes episodes = getEpisodes(year, site);
                        if (episodes != null && !episodes.isAllFinished()) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reads the stored flag from AppConfig, so a change saved by id elsewhere shows here without
     * touching mHasUpdate.
     */
    public boolean hasUpdate() {
        return AppConfig.hasUpdate(mBaiduId);
    }

    /**
     * Searches the current year and site list for the episode whose AppConfig.getEpisodeKey
     * matches the last-played key saved for this id. With no saved key it takes the entry at the
     * last index. With a saved key that matches nothing it returns null and does not fall back.
     */
    public Episode lastPlayedEpisode() {
        Episodes episodes = getCurrentEpisodes();
        Episode episode = null;
        if (episodes != null) {
            List episodeList = episodes.getEpisodeList();
            if (episodeList != null) {
                String lastPlayed = AppConfig.getLastEpisode(mBaiduId);
                if (!TextUtils.isEmpty(lastPlayed)) {
                    for (Episode ep : (List<Episode>)episodeList) {
                        if (ep != null) {
                            String name = AppConfig.getEpisodeKey(mType, ep);
                            if (lastPlayed.equals(name)) {
                                episode = ep;
                                break;
                            }
                        }
                    }
                } else {
                    episode = episodes.getEpisode(episodeList.size() - 1);
                }
            }
        }
        if (episode != null) {
            Logger.debug("Video", "found last played episode: [" + episode.mEpisode + "][" + episode.mSingleTitle + "]");
        } else {
            Logger.debug("Video", "not found last played episode: [" + mTitle + "][" + getTargetSite() + "]");
        }
        return episode;
    }

}
