/*
 * Reports analytics events to MobclickAgent, adding device brand, model and OS version to every
 * parameter map and echoing a summary to Logger. A static enabled flag decides whether events are
 * sent. Most methods check it first, but onEvent does not, so its callers do. Video events read
 * site, title and type from a Video, and timing events pass a duration as the event value. Page
 * tracking pairs a start call with the end call carrying the same name. onVideoPlay also updates
 * the per-video play count kept by AppConfig.
 */
package com.tormevex.log;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.data.Video;
import com.tormevex.ui.CommonFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UMengStats {

	private static boolean enabled = true;

	/**
	 * Only the event send is gated by enabled. For any non-null video, the play counter increment
	 * and the log line always happen.
	 */
	public static void onVideoPlay(final Context context, final Video video) {
		if (video != null) {
			final String site = video.getTargetSite();
			// String.valueOf turns a null title into the text "null", so the title parameter is
			// never a null value.
			final String title = String.valueOf(video.mTitle);
			final String type = video.mType;
			final String area = video.mArea;
			final String labels = video.mLabels;
			// Joins three fields with colons, e.g. "movie:US:action". Any null part appears as
			// "null".
			final String typeAreaLabels = type + ":" + area + ":" + labels;
			if (isEnabled()) {
				Map<String, String> params = new HashMap<String, String>();
				addDeviceInfo(params);
				params.put("title", title);
				params.put("type-area-lables", typeAreaLabels);
				params.put("site", site);
				params.put("type", type);
				params.put("lables", labels);
				params.put("area", area);
				onEvent(context, "video_watch_num", params);
			}
			AppConfig.isNewVideo(video.mBaiduId);
			// Reads, increments and writes back the count. For example, a stored 4 becomes 5 and
			// is saved together with the video type.
			int playNum = AppConfig.getPlayCount(video.mBaiduId);
			playNum = playNum + 1;
			AppConfig.setPlayCount(video.mBaiduId, video.mType, playNum);
			Logger.info("UMengUtils", "视频播放次数: [" + video.mBaiduId + "][" + video.mTitle + "][" + typeAreaLabels
							+ "], play-num: "
							+ playNum);
		}
	}

	/**
	 * The duration goes out as the numeric event value. network is "wifi" only when AppManager
	 * reports Wi-Fi and "other" otherwise.
	 */
	public static void onVideoLoadTime(final Context context, final Video video, final int duration) {
		if (isEnabled()) {
			if (video != null) {
				final String site = video.getTargetSite();
				final String title = String.valueOf(video.mTitle);
				String type = video.mType;
				boolean isWifi = AppManager.isWifiEnabled();
				String network = isWifi ? "wifi" : "other";
				Map<String, String> params = new HashMap<String, String>();
				addDeviceInfo(params);
				params.put("type", type);
				params.put("site", site);
				params.put("network", network);
				params.put("title", title);
				onEventValue(context, "video_load_time", params, duration);
				Logger.info("UMengUtils", "视频解析时长: [" + video.mBaiduId + "][" + video.mTitle + "], duration: " + duration);
			}
		}
	}

	public static void onVideoUrlFailed(final Context context, final Video video, final String reason) {
		if (isEnabled()) {
			if (video != null) {
				final String site = video.getTargetSite();
				final String title = String.valueOf(video.mTitle);
				String type = video.mType;
				Map<String, String> params = new HashMap<String, String>();
				addDeviceInfo(params);
				params.put("type", type);
				params.put("site", site);
				params.put("reason", reason);
				params.put("title", title);
				onEvent(context, "video_url_failed", params);
				Logger.info("UMengUtils", "视频解析失败: [" + video.mBaiduId + "][" + video.mTitle + "], reason: " + reason);
			}
		}
	}

	/**
	 * type here is the caller's failure category, joined with message into reason; e.g. "net" and
	 * "timeout" give "net:timeout". The map's type key still holds the video's own type.
	 */
	public static void onVideoWatchFailed(Context context, Video video, final String type, String message) {
		if (isEnabled()) {
			if (video != null) {
				final String site = video.getTargetSite();
				final String title = String.valueOf(video.mTitle);
				String type2 = video.mType;
				String reason = type + ":" + message;
				Map<String, String> params = new HashMap<String, String>();
				addDeviceInfo(params);
				params.put("type", type2);
				params.put("site", site);
				params.put("reason", reason);
				params.put("title", title);
				onEvent(context, "video_watch_failed", params);
				Logger.info("UMengUtils", "视频播放失败: [" + video.mBaiduId + "][" + video.mTitle + "], reason: " + reason);
			}
		}
	}

	/**
	 * Forwards the activity resume to MobclickAgent only while enabled; onPause sends the matching
	 * pause.
	 */
	public static void onResume(Context context, String activityName) {
		if (isEnabled()) {
			MobclickAgent.onResume(context);
		}
	}

	// ms
	public static void onListLoadTime(Context context, String listName, int size, int duration) {
		// Lists with a null or empty name are skipped. The log shows the duration in seconds with
		// one decimal, e.g. 2500 becomes 2.5s, using the default locale's decimal separator.
		if (isEnabled()) {
			if (!TextUtils.isEmpty(listName)) {
				boolean isWifi = AppManager.isWifiEnabled();
				String network = isWifi ? "wifi" : "other";
				Map<String, String> params = new HashMap<String, String>();
				addDeviceInfo(params);
				params.put("list", listName);
				params.put("size", String.valueOf(size));
				params.put("network", network);

				onEventValue(context, "list_load_time", params, duration);
				Logger.info("UMengUtils",
								"列表刷新时长: " + listName + "[" + size + "], duration: "
												+ String.format(Locale.getDefault(), "%.1f", 1.0 * duration / 1000) + "s");
			}
		}
	}

	/**
	 * Sends unconditionally because enabled is checked by the callers, so calling this directly
	 * bypasses the switch.
	 */
	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		Logger.debug("UMengUtils", "umeng: onEvent(): [" + eventId + "]" + ", props: " + params);
		MobclickAgent.onEvent(context, eventId, params);
	}

	/**
	 * Unlike onEvent, this checks enabled itself.
	 */
	public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
		if (isEnabled()) {
			Logger.debug("UMengUtils", "umeng: onEventValue(): [" + eventId + "]" + ", props: " + params + ", value: " + value);
			MobclickAgent.onEventValue(context, eventId, params, value);
		}
	}

	public static void onTabStart(Fragment fragment) {
		if (isEnabled()) {
			// Any Fragment that is not a CommonFragment makes this cast throw ClassCastException.
			CommonFragment cf = (CommonFragment) fragment;
			String name = cf.getLauncherName();
			// The page name is logTag plus " [launcherName]"; onTabEnd builds the same string so
			// start and end pair up.
			String context = cf.getLogTag() + " [" + name + "]";
			Logger.debug("UMengUtils", "umeng: onTabStart(): " + context);
			MobclickAgent.onPageStart(context);
		}
	}

	public static void onPageStart(String context) {
		if (isEnabled()) {
			Logger.debug("UMengUtils", "umeng: onPageStart(): " + context);
			MobclickAgent.onPageStart(context);
		}
	}

	/**
	 * Adds "brand-model" as BRAND:MODEL and "release-sdk" as RELEASE:SDK_INT; e.g. release 9 on
	 * API level 28 gives "9:28".
	 */
	private static void addDeviceInfo(Map<String, String> params) {
		String brandModel = Build.BRAND + ":" + Build.MODEL;
		params.put("brand-model", brandModel);
		String releaseSdk = Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT;
		params.put("release-sdk", releaseSdk);
	}

	public static void setEnabled(boolean enabled2) {
		enabled = enabled2;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * As in onVideoPlay, only the send is gated by enabled. The log line is written for every
	 * non-null video, and no play count changes.
	 */
	public static void onVideoDownload(Context context, Video video) {
		if (video != null) {
			final String site = video.getTargetSite();
			final String title = String.valueOf(video.mTitle);
			final String type = video.mType;
			final String area = video.mArea;
			final String labels = video.mLabels;
			final String typeAreaLabels = type + ":" + area + ":" + labels;
			if (isEnabled()) {
				Map<String, String> params = new HashMap<String, String>();
				addDeviceInfo(params);
				params.put("title", title);
				params.put("type-area-lables", typeAreaLabels);
				params.put("site", site);
				params.put("type", type);
				params.put("lables", labels);
				params.put("area", area);
				onEvent(context, "video_download_num", params);
			}
			Logger.info("UMengUtils", "视频下载次数: [" + video.mBaiduId + "][" + video.mTitle + "]" + "[" + typeAreaLabels + "]");
		}
	}

	/**
	 * Same parameters as onVideoLoadTime, including the network kind, sent under the cache-time
	 * event id.
	 */
	public static void onVideoCacheTime(Context context, Video video, int duration) {
		if (isEnabled()) {
			if (video != null) {
				final String site = video.getTargetSite();
				final String title = String.valueOf(video.mTitle);
				String type = video.mType;
				boolean isWifi = AppManager.isWifiEnabled();
				String network = isWifi ? "wifi" : "other";
				Map<String, String> params = new HashMap<String, String>();
				addDeviceInfo(params);
				params.put("type", type);
				params.put("site", site);
				params.put("network", network);
				params.put("title", title);
				onEventValue(context, "video_cache_time", params, duration);
				Logger.info("UMengUtils", "视频缓存时长: [" + video.mBaiduId + "][" + video.mTitle + "], duration: " + duration);
			}
		}
	}

	public static void onPause(Context context, String activityName) {
		if (isEnabled()) {
			MobclickAgent.onPause(context);
		}
	}

	/**
	 * Same parameters and checks as onListLoadTime, sent under the failure event id.
	 */
	public static void onListLoadFailedTime(Context context, String listName, int size, int duration) {
		if (isEnabled()) {
			if (!TextUtils.isEmpty(listName)) {
				boolean isWifi = AppManager.isWifiEnabled();
				String network = isWifi ? "wifi" : "other";
				Map<String, String> params = new HashMap<String, String>();
				addDeviceInfo(params);
				params.put("list", listName);
				params.put("size", String.valueOf(size));
				params.put("network", network);

				onEventValue(context, "list_load_failed_time", params, duration);
				Logger.info("UMengUtils", "列表刷新时长: " + listName + "[" + size + "], duration: "
								+ String.format(Locale.getDefault(), "%.1f", 1.0 * duration / 1000) + "s");
			}
		}
	}

	public static void onTabEnd(Fragment fragment) {
		if (isEnabled()) {
			CommonFragment cf = (CommonFragment) fragment;
			String name = cf.getLauncherName();
			// This must equal the string onTabStart built, or MobclickAgent cannot close the
			// matching page.
			String context = cf.getLogTag() + " [" + name + "]";
			Logger.debug("UMengUtils", "umeng: onTabEnd(): " + context);
			MobclickAgent.onPageEnd(context);
		}
	}

	public static void onPageEnd(String context) {
		if (isEnabled()) {
			Logger.debug("UMengUtils", "umeng: onPageEnd(): " + context);
			MobclickAgent.onPageEnd(context);
		}
	}

	// ms
	public static void onVideoDetailLoadTime(Context context, Video video, int duration) {
		if (isEnabled()) {
			// A negative duration drops the call entirely, so no event and no log line.
			if (video != null && duration >= 0) {
				final String site = video.getTargetSite();
				final String title = String.valueOf(video.mTitle);
				String type = video.mType;
				boolean isWifi = AppManager.isWifiEnabled();
				String network = isWifi ? "wifi" : "other";
				List<?> episodes = video.getCurrentEpisodeList();
				// size is the current episode list length, or 0 when the video has no list.
				int size = episodes == null ? 0 : episodes.size();
				Map<String, String> params = new HashMap<String, String>();
				addDeviceInfo(params);
				params.put("type", type);
				params.put("site", site);
				params.put("network", network);
				params.put("size", String.valueOf(size));
				params.put("title", title);
				onEventValue(context, "video_detail_load_time", params, duration);
				String logDuration = String.format(Locale.getDefault(), "%.1f", 1.0 * duration / 1000);
				Logger.info("UMengUtils", "视频详情页加载时长: [" + video.mBaiduId + "][" + video.mTitle + "][" + size + "], duration: "
								+ logDuration);
			}
		}
	}

	/**
	 * Same fields and checks as onVideoDetailLoadTime, sent under the failure event id.
	 */
	public static void onVideoDetailLoadFailedTime(Context context, Video video, int duration) {
		if (isEnabled()) {
			if (video != null && duration >= 0) {
				final String site = video.getTargetSite();
				final String title = String.valueOf(video.mTitle);
				String type = video.mType;
				boolean isWifi = AppManager.isWifiEnabled();
				String network = isWifi ? "wifi" : "other";
				List<?> episodes = video.getCurrentEpisodeList();
				int size = episodes == null ? 0 : episodes.size();
				Map<String, String> params = new HashMap<String, String>();
				addDeviceInfo(params);
				params.put("type", type);
				params.put("site", site);
				params.put("network", network);
				params.put("size", String.valueOf(size));
				params.put("title", title);
				onEventValue(context, "video_detail_load_failed_time", params, duration);
				String logDuration = String.format(Locale.getDefault(), "%.1f", 1.0 * duration / 1000);
				Logger.info("UMengUtils", "视频详情页加载失败时长: [" + video.mBaiduId + "][" + video.mTitle + "][" + size + "], duration: "
								+ logDuration);
			}
		}
	}

}
