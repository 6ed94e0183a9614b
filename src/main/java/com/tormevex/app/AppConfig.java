/*
 * Every member is static, so all callers share one set of settings, and the instance from
 * getConfig exists only to run init. init stores the context and builds the starting SiteConfig,
 * so it must run before any preference, storage-path or site-policy call. Per-video state is kept
 * in the default preferences under bracketed keys built from the id, site and episode key. Play
 * counts sit in two private preference files until clearPendingPlayNumber empties them. A remote
 * config is fetched in the background and handed to a callback; it changes the site policy only
 * when passed to applyConfig.
 */
package com.tormevex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import com.tormevex.log.FileUtils;
import com.tormevex.log.Logger;
import com.tormevex.net.TalkTask;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

/**
 * App-wide settings: constants, preferences, storage paths, per-video state, site policy and the
 * remote config. Server URLs come from the system property "tormevex.server".
 */
public class AppConfig {
	private static final String TAG = "com.tormevex.ConfigManager";

	public static final boolean DEBUG = false;
	public static final int LOG_LEVEL = Log.DEBUG;
	public static final boolean LOG_ENABLED = true;
	public static final boolean STRICT_MODE_ENABLED = false;
	public static final boolean ANALYTICS_ENABLED = true;

	// image disk cache size in bytes
	public static final int IMAGE_CACHE_SIZE = 50 * 1024 * 1024;

	public static final int PAGE_SIZE = 20;
	/**
	 * 20000 ms is 20 seconds.
	 */
	public static final int networkTimeout = 20000; // ms
	public static final long speedCheckInterval = 5000L; // ms
	public static final int autoRateDuration = 10;
	public static final int nearEndSeconds = 10;
	public static final int MIN_VIDEO_DURATION = 1000; // ms
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes.
	 */
	public static final long PLAY_URL_EXPIRY = 30 * 60 * 1000L;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 */
	public static final long ANALYTICS_UPDATE_INTERVAL = 60 * 60 * 1000L;
	/**
	 * 2 * 60 * 60 * 1000 = 7,200,000 ms, two hours.
	 */
	public static final long COLLECTION_UPDATE_INTERVAL = 2 * 60 * 60 * 1000L;
	public static final String DOWNLOAD_PENDING_NOTICE = "视频等待下载中...";
	public static boolean wifiAutoUpdate = true;
	public static boolean dumpResponses = false;

	// quality names of a media profile, in order of preference
	public static final String QUALITY_PRIMARY = "高清";
	public static final String QUALITY_SECONDARY = "标清";
	public static final String QUALITY_TERTIARY = "超清";

	// Android, iPhone, PC
	public static final String[] USER_AGENTS = new String[] {
		"Mozilla/5.0 (Linux; U; Android 4.0.4; zh-cn; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30",
		"Mozilla/5.0 (iPhone; CPU iPhone OS 6_1 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10B141 Safari/8536.25",
		"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36"
	};

	// sites played by the native player without asking
	private static final String[] AUTO_PLAY_SITES = new String[] {
		"youku", "tudou", "sohu", "iqiyi", "pptv", "qq", "letv"
	};

	// servers: lists (A), video info (B), follow api (C), config (D), apk (E from the config)
	private static final String CONFIG_PATH = "config/";

	/**
	 * Relative paths with no leading slash and a trailing '/', so appending one to getServerUrl(),
	 * which already ends in '/', gives a single separator, as loadRemoteConfig does with
	 * CONFIG_PATH.
	 */
	public static final String URL_TOP_HOTTEST = "top/hottest/";
	public static final String URL_TOP_FOLLOWED = "top/followed/";
	public static final String URL_TOP_PLAYING = "top/playing/";
	public static final String URL_TV_ALL = "tv/all/";
	public static final String URL_TV_US = "tv/us/";
	public static final String URL_TV_UK = "tv/uk/";
	public static final String URL_TV_KOREAN = "tv/korean/";
	public static final String URL_TV_IDOL = "tv/idol/";
	public static final String URL_TV_ROMANCE = "tv/romance/";
	public static final String URL_TV_COSTUME = "tv/costume/";
	public static final String URL_TV_FAMILY = "tv/family/";
	public static final String URL_VARIETY_ALL = "show/all/";
	public static final String URL_VARIETY_MAINLAND = "show/mainland/";
	public static final String URL_VARIETY_HK_TW = "show/hktw/";
	public static final String URL_VARIETY_TALENT_SHOW = "show/talent/";
	public static final String URL_VARIETY_EMOTION = "show/emotion/";
	public static final String URL_VARIETY_TALK_SHOW = "show/talk/";
	public static final String URL_COMIC_ALL = "comic/all/";
	public static final String URL_COMIC_JAPAN = "comic/japan/";
	public static final String URL_COMIC_DOMESTIC = "comic/domestic/";
	public static final String URL_COMIC_WESTERN = "comic/western/";
	public static final String URL_COMIC_FAMILY = "comic/family/";
	public static final String URL_COMIC_LOLI = "comic/loli/";
	public static final String URL_COMIC_DANMEI = "comic/danmei/";
	/**
	 * Ends in "?q=", so the search text is appended right after it.
	 */
	public static final String URL_SEARCH = "search/?q=";
	public static final String URL_FOLLOWED_LIST = "followed/";
	public static final String URL_UPDATE_LIST = "updates/";
	public static final String PLAY_NUM_PATH = "playnum/";
	public static final String INFO_PATH = "info/";
	public static final String EPISODES_PATH = "episodes/";
	public static final String VARIETY_EPISODES_PATH = "show_episodes/";
	public static final String FOLLOW_PATH = "follow/";
	public static final String UNFOLLOW_PATH = "unfollow/";

	// storage
	public static String storagePath = null;
	public static String internalStoragePath = null;
	/**
	 * init points storagePath at the internal path; the secondary path is only recorded here.
	 */
	public static String secondaryStoragePath = null;

	private static AppConfig instance = null;
	/**
	 * Set only by init; getPreferences and getAnalyticsPrefs both depend on it.
	 */
	private static Context context = null;
	/**
	 * Replaced by init with a fresh SiteConfig and later by applyConfig; every site-policy method
	 * reads it.
	 */
	private static SiteConfig siteConfig = null;

	/**
	 * Lazy singleton guarded by the class lock; since all the state is static, the instance is
	 * only a handle for calling init.
	 */
	static synchronized public AppConfig getConfig() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	/**
	 * Must be called before anything that reads preferences, storage paths or site info.
	 */
	public void init(Context ctx) {
		context = ctx;
		internalStoragePath = FileUtils.getExternalStoragePath();
		secondaryStoragePath = FileUtils.getSecondaryStoragePath();
		storagePath = internalStoragePath;
		siteConfig = new SiteConfig();
		Logger.debug(TAG, "init(): storage [" + storagePath + "]");
	}

	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences getAnalyticsPrefs(String name) {
		// Separate private files, so clearing play counts never touches the user's settings in the
		// default preferences.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// ---- servers

	public static String getServerUrl() {
		return System.getProperty("tormevex.server", "http://127.0.0.1:8080") + "/";
	}

	public static String buildApkUrl(String apkHost, String apkPath) {
		return apkHost + apkPath;
	}

	// ---- storage

	public static boolean isStorageAvailable(String path) {
		// False for a null or empty path as well as for a path that cannot be written.
		return !TextUtils.isEmpty(path) && new File(path).canWrite();
	}

	public static String getDataDir() {
		// With storagePath "/sdcard" this gives "/sdcard/tormevex"; getDownloadDir then gives
		// "/sdcard/tormevex/download".
		return storagePath + File.separator + "tormevex";
	}

	public static String getDownloadDir() {
		return getDataDir() + File.separator + "download";
	}

	public static String getCacheDir() {
		return getDataDir() + File.separator + "cache";
	}

	public static String getLogDir() {
		return getDataDir() + File.separator + "log";
	}

	public static String getVideoDataPath(int id) {
		// For id 42 this gives ".../tormevex/42.dat".
		return getDataDir() + File.separator + id + ".dat";
	}

	public static String getDownloadListPath(String name) {
		return getDataDir() + File.separator + name;
	}

	public static String getLocalApkPath() {
		return getDataDir() + File.separator + "tormevex.apk";
	}

	public static String getUserAgent() {
		// Falls back to the first entry of USER_AGENTS when none has been saved.
		return getPreferences().getString("user-agent", USER_AGENTS[0]);
	}

	public static void setUserAgent(String userAgent) {
		// commit() writes synchronously on the calling thread, and the setters below do the same.
		getPreferences().edit().putString("user-agent", userAgent).commit();
	}

	// ---- per-video state

	public static boolean hasUpdate(int id) {
		// For id 7 the key is "[has-update][7]"; the default is false.
		return getPreferences().getBoolean("[has-update][" + id + "]", false);
	}

	public static void setHasUpdate(int id, boolean hasUpdate) {
		getPreferences().edit().putBoolean("[has-update][" + id + "]", hasUpdate).commit();
	}

	public static String getAutoDownloadKey(int id) {
		return "[auto-download][" + id + "]";
	}

	public static boolean isAutoDownload(int id) {
		return getPreferences().getBoolean(getAutoDownloadKey(id), false);
	}

	public static void setAutoDownload(int id, boolean auto) {
		getPreferences().edit().putBoolean(getAutoDownloadKey(id), auto).commit();
	}

	public static String getYearSource(int id) {
		return getPreferences().getString("[year][" + id + "]", null);
	}

	public static void saveYearForVideo(int id, String year) {
		getPreferences().edit().putString("[year][" + id + "]", year).commit();
	}

	public static String getPlaySource(int id) {
		return getPreferences().getString("[site][" + id + "]", null);
	}

	public static void saveSiteForVideo(int id, String site) {
		getPreferences().edit().putString("[site][" + id + "]", site).commit();
	}

	public static String getPreferredPlaySource() {
		return getPreferences().getString("last-site", null);
	}

	public static void saveLastSite(String site) {
		getPreferences().edit().putString("last-site", site).commit();
	}

	/**
	 * Show-type episodes are named by episode and title, others by the episode number.
	 */
	public static String getEpisodeKey(String type, Episode episode) {
		// For a show-type video with mEpisode "3" and mSingleTitle "abc" the key is "3abc"; for
		// any other type it is "3".
		return Video.isShowType(type) ? episode.mEpisode + episode.mSingleTitle : episode.mEpisode;
	}

	public static String getLastEpisodeKey(int id) {
		return "[last-episode][" + id + "]";
	}

	public static String getLastEpisode(int id) {
		return getPreferences().getString(getLastEpisodeKey(id), null);
	}

	public static void saveLastEpisode(int id, String type, Episode episode) {
		getPreferences().edit().putString(getLastEpisodeKey(id), getEpisodeKey(type, episode)).commit();
	}

	public static String getLastPositionKey(int id, String type, String site, Episode episode) {
		// For id 7, site "s" and episode "3" (not a show) the key is "[last-position][7][s][3]";
		// positions are therefore kept per site as well as per episode.
		return "[last-position][" + id + "][" + site + "][" + getEpisodeKey(type, episode) + "]";
	}

	public static long getLastPosition(int id, String type, String site, Episode episode) {
		// 0 when nothing is saved, so an unseen episode starts from the beginning.
		return getPreferences().getLong(getLastPositionKey(id, type, site, episode), 0L);
	}

	public static void saveLastPosition(int id, String type, String site, Episode episode, long position) {
		getPreferences().edit().putLong(getLastPositionKey(id, type, site, episode), position).commit();
	}

	public static String getLastClipKey(int id, String type, String site, Episode episode) {
		return "[last-clip][" + id + "][" + site + "][" + getEpisodeKey(type, episode) + "]";
	}

	public static int getLastClip(int id, String type, String site, Episode episode) {
		// 0 when nothing is saved, meaning the first clip.
		return getPreferences().getInt(getLastClipKey(id, type, site, episode), 0);
	}

	public static void saveLastClip(int id, String type, String site, Episode episode, int clip) {
		getPreferences().edit().putInt(getLastClipKey(id, type, site, episode), clip).commit();
	}

	// ---- play numbers, kept until uploaded

	public static boolean isNewVideo(int id) {
		// A video counts as new while "play-num" holds no count under its id, which is true again
		// for every video after clearPendingPlayNumber.
		return !getAnalyticsPrefs("play-num").contains(String.valueOf(id));
	}

	public static int getPlayCount(int id) {
		return getAnalyticsPrefs("play-num").getInt(String.valueOf(id), 0);
	}

	public static void setPlayCount(int id, String type, int count) {
		// The type and the count are stored under the same id string in two files;
		// getAnalyticsType reads the first and getPlayCount the second.
		getAnalyticsPrefs("play-type").edit().putString(String.valueOf(id), type).commit();
		getAnalyticsPrefs("play-num").edit().putInt(String.valueOf(id), count).commit();
	}

	public static Set getAnalyticsIds() {
		// The keys are the ids as decimal strings, as written by setPlayCount.
		return getAnalyticsPrefs("play-num").getAll().keySet();
	}

	public static String getAnalyticsType(int id) {
		// Returns "" when no type was stored for the id.
		return getAnalyticsPrefs("play-type").getString(String.valueOf(id), "");
	}

	public static void clearPendingPlayNumber() {
		getAnalyticsPrefs("play-num").edit().clear().commit();
		getAnalyticsPrefs("play-type").edit().clear().commit();
	}

	// ---- site policy

	public static boolean isAutoPlay(String site) {
		// Exact, case-sensitive match against the fixed list; unlike isPreferredSite, it does not
		// consult siteConfig.
		return Arrays.asList(AUTO_PLAY_SITES).contains(site);
	}

	private static SiteInfo getSiteInfo(String site) {
		// A null result means the site is not in the current config, and the methods below treat
		// that as unknown.
		return siteConfig.getSite(site);
	}

	public static String getSiteName(String site) {
		SiteInfo si = getSiteInfo(site);
		// Returns "" for an unknown site.
		return si != null ? si.getName() : "";
	}

	public static boolean isExcludedSite(String site) {
		return getSiteInfo(site) == null;
	}

	public static boolean isSupportedSite(String site) {
		SiteInfo si = getSiteInfo(site);
		// For a known site exactly one of isSupportedSite and isWebViewOnlySite is true; for an
		// unknown site both are false.
		return si != null && !si.isWebPlay();
	}

	public static boolean isPreferredSite(String site) {
		SiteInfo si = getSiteInfo(site);
		return si != null && si.isAutoPlay();
	}

	public static boolean isCacheableSite(String site) {
		// Same test as isSupportedSite: only sites that are known and not web-played are cached.
		return isSupportedSite(site);
	}

	public static boolean isWebViewOnlySite(String site) {
		SiteInfo si = getSiteInfo(site);
		return si != null && si.isWebPlay();
	}

	public static boolean isSplashAdEnabled() {
		// Read from whichever SiteConfig is current, so the result changes after applyConfig.
		return siteConfig.getAdConfig().isSplashEnabled();
	}

	public static boolean isCollectionAdEnabled() {
		return siteConfig.getAdConfig().isCollectionEnabled();
	}

	// ---- remote config and upgrade

	public static void loadRemoteConfig(ConfigCallback callback) {
		String url = getServerUrl() + CONFIG_PATH;
		Logger.debug(TAG, "loadRemoteConfig(): " + url);
		// Runs on the AsyncTask thread pool, so it does not wait behind tasks on the serial
		// default executor.
		new TalkTask(0, new ConfigResponseHandler(callback)).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	static void deliverConfig(Message msg, ConfigCallback callback) {
		// msg.obj is taken as the response text and parsed into a new SiteConfig; this does not
		// replace siteConfig.
		callback.onConfigLoaded(new SiteConfig((String) msg.obj));
	}

	static void fetchConfigFailed(Message msg, ConfigCallback callback) {
		// Failure reaches the callback as null; UpgradeConfigCallback turns that into
		// onCheckFailed.
		callback.onConfigLoaded(null);
	}

	public static void applyConfig(SiteConfig config) {
		// Only here does a fetched config take effect for the site-policy methods above.
		siteConfig = config;
		config.logSites();
	}

	public static void checkForUpgrade(UpdateCallback callback) {
		// Reuses the config fetch, and only the client part of the result is passed on; siteConfig
		// stays unchanged.
		loadRemoteConfig(new UpgradeConfigCallback(callback));
	}
}
