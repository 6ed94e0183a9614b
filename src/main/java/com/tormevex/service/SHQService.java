/*
 * A long-running Android service that takes numbered commands from start intents and mostly turns
 * them into messages for a worker handler on a background HandlerThread, with results reported
 * through a main-thread handler and broadcasts. It runs video downloads one at a time.
 * downloadNextVideo takes the next video from DownloadCenter only when the local queue is empty,
 * queues it, starts a VideoDownloader and records a DownloadTask under the video id, and
 * removeHeadDownload drops both. It also downloads an upgrade file that can be cancelled, checks
 * followed videos for updates and posts notifications, and uploads play counts. Periodic work is
 * re-armed through one-shot AlarmManager broadcasts, which the receivers registered in onCreate
 * catch.
 */
package com.tormevex.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.tormevex.R;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.app.UpdateInfo;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Episode;
import com.tormevex.data.FollowedList;
import com.tormevex.data.UpdateList;
import com.tormevex.data.Video;
import com.tormevex.data.VideoList;
import com.tormevex.follow.FavoriteManager;
import com.tormevex.log.Logger;
import com.tormevex.net.QueryStringBuilder;
import com.tormevex.net.TalkTask;
import com.tormevex.splash.ActivitySplashBaidu;
import com.tormevex.splash.ActivityWelcome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SHQService extends Service {

	/**
	 * Mode values travel as arg1 of check messages; MODE_SHOW_TOAST makes sendCheckUpdateMessage
	 * and onUpdateListReady show toasts, while MODE_DEFAULT stays silent.
	 */
	static int MODE_DEFAULT = 0;
	static int MODE_SHOW_TOAST = 1;

	/**
	 * Guards startForegroundNotice and stopForegroundService so each acts only on a change of
	 * state; a second start call with a new message does not replace the ongoing notification's
	 * text.
	 */
	private boolean foreground = false;

	/**
	 * serviceHandler runs on the worker thread built in initHandlerThread, and uiHandler runs on
	 * the main looper; both exist only after onCreate.
	 */
	private Looper serviceLooper;
	private WorkerMessageHandler serviceHandler;
	ServiceMessageHandler uiHandler;

	private CollectionUpdateTimerTask taskRunner;

	/**
	 * Created lazily as a synchronized list by getDownloadQueue and always reached through it.
	 * enqueueVideo runs only when the queue is empty, so the queue holds at most one video, the
	 * one being downloaded.
	 */
	private volatile List downloadQueue;
	/**
	 * Maps an Integer video id to its DownloadTask, created lazily by getDownloadTasks;
	 * startVideoDownload adds entries and removeHeadDownload removes them.
	 */
	private ConcurrentHashMap downloadTasks;

	/**
	 * All four receivers are registered in onCreate and unregistered in onDestroy.
	 */
	private WifiStateReceiver netStateReceiver;
	private CollectionUpdateReceiver collectionUpdateReceiver;
	private AnalyticsUpdateReceiver analyticsUpdateReceiver;
	private DownloadHeartbeatReceiver heartbeatReceiver;

	private volatile int retryCount = 0;

	/**
	 * Result codes returned by downloadFile and sent in upgrade status broadcasts.
	 */
	static final int DWNLD_STATUS_CANCELLED = 4;
	private static final int DWNLD_STATUS_BROKEN = 3;
	private static final int DWNLD_STATUS_DONE = 2;
	private static final int DWNLD_STATUS_INITIAL = 0;

	/**
	 * UpdateLists still loading; checkUpdateList adds to it, and clearCollectionUpdates and
	 * onDestroy cancel and clear it. It is a plain LinkedList with no locking of its own.
	 */
	final List activeLists = new LinkedList();

	/**
	 * Set by cancelUpgradeDownload and polled between reads in downloadFile; volatile so the
	 * polling thread sees the write. downloadFile resets it in its finally block.
	 */
	private volatile boolean cancelled = false;
	/**
	 * One intent reused for every progress broadcast, so an extra put on it stays for all later
	 * broadcasts; the progress figures are kept on the head Video rather than in this intent.
	 */
	private final Intent progressIntent = new Intent(
			"com.tormevex.DOWNLOAD_PROGRESS.RECEIVER");

	volatile boolean analyticsUploadPending = true;

	/**
	 * Picks the small notification icon for a video by checking tv, then comic, then show; a null
	 * video or any other kind gets the app logo.
	 */
	private int getIconResId(Video v) {
		int icResId = R.drawable.about_logo;
		if (v != null)
			if (v.isTv()) {
				icResId = R.drawable.tv;
			} else if (v.isComic()) {
				icResId = R.drawable.anime;
			} else if (v.isShow())
				icResId = R.drawable.variety;
		return icResId;
	}

	/**
	 * Streams urlStr into filePath in 1 KB reads on the calling thread and returns one of the
	 * status codes. Empty arguments return INITIAL at once without creating a file.
	 */
	int downloadFile(String urlStr, String filePath) {

		if (TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(filePath))
			return DWNLD_STATUS_INITIAL;

		int dwType = DWNLD_STATUS_INITIAL;

		byte[] buffer = new byte[1024];
		int length = 0;
		int pos = 0;
		int step = 0;

		InputStream is = null;
		FileOutputStream fos = null;

		try {
			// The file is created or truncated before the connection opens, so a failed connection
			// leaves an empty file for the finally block to delete.
			fos = new FileOutputStream(filePath);
			Logger.debug("com.tormevex.android.HomeService", "upgrade file created:"
					+ filePath);

			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(true);

			is = conn.getInputStream();

			// getContentLength returns -1 when the server sends no length, which the loop and the
			// result check below handle.
			int dwLength = conn.getContentLength();

			// with no length given the body is read to its end
			while (!cancelled && (dwLength < 0 || pos < dwLength)) {
				// The loop ends on a cancel request, when pos reaches the stated length, or at end
				// of stream.
				length = is.read(buffer);

				if (length != -1) {
					fos.write(buffer, 0, length);
					pos += length;
					// report progress only every 100 chunks
					if (step++ < 100) {
						continue;
					} else
						step = 0;
					notifyUpgradeProgress(pos, dwLength);
				} else
					break;
			}

			// Cancellation takes precedence. Example: with dwLength 5000 and the stream ending at
			// pos 3000, the result is BROKEN. With dwLength -1, pos < -1 can never hold, so only
			// an empty body counts as broken.
			if (cancelled) {
				dwType = DWNLD_STATUS_CANCELLED;
			} else if (pos == 0 || pos < dwLength) {
				// an empty body, or one that ended before its length, is broken
				dwType = DWNLD_STATUS_BROKEN;
			} else {
				dwType = DWNLD_STATUS_DONE;
			}
		} catch (Exception e) {
			Logger.error("com.tormevex.android.HomeService",
					"error: fetchUpgrade(): " + e.getMessage());
			if (cancelled) {
				dwType = DWNLD_STATUS_CANCELLED;
			} else {
				dwType = DWNLD_STATUS_BROKEN;
			}
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			// drop incomplete or empty files
			File apk = new File(filePath);
			if (apk.exists()
					&& (dwType != DWNLD_STATUS_DONE || apk.length() == 0))
				apk.delete();
			// Resetting here makes one cancel request apply to one download. A cancel sent while
			// nothing runs stays set, so the next downloadFile call stops before its first read
			// and returns CANCELLED.
			cancelled = false;
		}

		return dwType;
	}

	/**
	 * Posts what 100 with the mode in arg1 to the worker handler.
	 */
	private void sendCheckConfigMessage(int mode) {
		serviceHandler.sendMessage(serviceHandler.obtainMessage(
				100, mode, 0));
	}

	/**
	 * Broadcasts status 1 with byte counts; total is -1 when the server gave no length.
	 */
	private void notifyUpgradeProgress(int size, int total) {
		Logger.debug("com.tormevex.android.HomeService",
				"notifyUpgradeStatus(): currSize = " + size + ", totalSize = "
						+ total);

		Intent upgradeIntent = new Intent("com.tormevex.UPGRADE_INFO.RECEIVER");
		upgradeIntent.putExtra("status", 1);
		upgradeIntent.putExtra("currSize", size);
		upgradeIntent.putExtra("totalSize", total);
		sendBroadcast(upgradeIntent);
	}

	/**
	 * Turns bytes into a percentage rounded half-up and stores it on the queue head if the id
	 * matches; the broadcast goes out either way. Example: size 125 and total 1000 give 12.5,
	 * which rounds to 13. A total of 0 or less gives 0 and avoids dividing by zero.
	 */
	void updateDownloadProgress(int videoId, long size, long total) {
		BigDecimal bd = null;

		if (total > 0) {
			progressIntent.putExtra("state", -1);
			bd = new BigDecimal((size * 1.0 / total) * 100);
			bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
		} else {
			bd = new BigDecimal(0);
		}

		// Only the head of the queue is the video currently downloading, so a report for any other
		// id leaves every Video untouched.
		Video v = peekDownloadHead();
		if (v != null && v.mBaiduId == videoId) {
			v.setDownloadSize(size);
			v.setTotalSize(total);
			v.setPercentage(bd.intValue());
			// The task can be absent when a report comes before startVideoDownload has stored it;
			// the null checks cover that case.
			DownloadTask t = getDownloadTask(v.mBaiduId);
			if (t != null && t.downloader != null) {
				Episode e = t.downloader.currentEpisode();
				if (e != null)
					v.setDownloadTitle(e.getTitle(v.mType));
			}
		}

		sendBroadcast(progressIntent);
	}

	/**
	 * Maps SERVICE_CMD codes to actions. Most cases only post a message to the worker handler,
	 * while the stop, foreground, start-app and test cases act directly on the calling thread. The
	 * cases that read extras need a non-null intent; onStartCommand gives a null intent code 0,
	 * which does nothing.
	 */
	private void execCommand(int cmd, Intent intent, int startId) {

		switch (cmd) {
		case 102:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_DOWNLOAD_UPGRADE]");
			sendDownloadUpgradeMessage(intent.getStringExtra("apkUrl"));
			break;
		case 101:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_CHECK_UPGRADE]");
			sendCheckUpgradeMessage();
			break;
		case 100:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_CHECK_CONFIG]");
			sendCheckConfigMessage(MODE_DEFAULT);
			break;
		case 103:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_STOP_DOWNLOAD_UPGRADE]");
			cancelUpgradeDownload();
			break;
		case 0:
			Logger.debug("com.tormevex.android.HomeService", "execCommand(): [CMD_NOP]");
			if (AppConfig.DEBUG)
				break;
			break;
		case 104:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_CHECK_UPDATE_LIST]");
			sendCheckUpdateMessage(MODE_SHOW_TOAST);
			break;
		case 107:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_DOWNLOAD_VIDEO]");
			// A missing VIDEO_ID extra defaults to 0.
			sendDownloadVideoMessage(intent.getIntExtra("VIDEO_ID", 0));
			break;
		case 108:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_STOP_DOWNLOAD_VIDEO]");
			sendStopDownloadVideoMessage(intent
					.getIntExtra("VIDEO_ID", 0));
			break;
		case 109:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_STOP_ALL_DOWNLOAD]");
			boolean silently = intent.getBooleanExtra("silent", false);
			sendStopAllMessage(silently);
			break;
		case 503:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_UPDATE_ANALYTICS_DATA]");
			sendAnalyticsUpdateMessage();
			break;
		case 504:
			Logger.debug("com.tormevex.android.HomeService", "execCommand(): [CMD_START_APP]");
			Intent appIntent = getPackageManager().getLaunchIntentForPackage(
					getPackageName());
			startActivity(appIntent);
			break;
		case 502:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_STOP_FOREGROUND]");
			stopForegroundService();
			break;
		case 501:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_START_FOREGROUND]");
			startForegroundNotice(null);
			break;
		case 500:
			Logger.debug("com.tormevex.android.HomeService", "execCommand(): [CMD_STOP]");
			stopSelf();
			break;
		case 110:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_RESTART_ALL_DOWNLOAD]");
			// A delay of 0 restarts all downloads at once through message 110 rather than through
			// an alarm.
			scheduleRestartAllDownloads(0);
			break;
		case 505:
			Logger.debug("com.tormevex.android.HomeService",
					"execCommand(): [CMD_TEST_NOTIFICATION]");

			FollowedList favs = FavoriteManager.getInstance().getFollowedList();

			if (!favs.isEmpty()) {
				// Builds an update list from the followed videos and dispatches it as if updates
				// had arrived. Example: with three followed videos, indices 2, 1 and 0 are added,
				// newest first.
				UpdateList ul = UpdateList.newInstance();
				// take up to the last five followed videos
				for (int i = 0; i < 5 && i < favs.size(); i++) {
					Video target = favs.get(favs.size() - i - 1);
					ul.addVideo(target);
				}
				if (!ul.isEmpty())
					dispatchUpdateList(ul);
			}

			break;
		default:
			Logger.warn("com.tormevex.android.HomeService",
					"execCommand(): unkown command [" + cmd + "]");
		}
	}

	private void putDownloadTask(int id, DownloadTask task) {
		getDownloadTasks().put(id, task);
	}

	/**
	 * A positive delay sets a one-shot RTC_WAKEUP alarm that broadcasts the heartbeat action to
	 * heartbeatReceiver. Because the PendingIntent has the same action, request code 0 and flags 0
	 * each time, a new alarm replaces one still pending. A zero or negative delay posts message
	 * 110 right away.
	 */
	void scheduleRestartAllDownloads(long delayInMillis) {
		if (delayInMillis > 0) {

			Time now = new Time();
			now.setToNow();
			Logger.info("com.tormevex.android.HomeService",
					"schedule next retry of restarting all downloads: [" + now
							+ "]");

			Intent dlHeartbeat = new Intent();
			dlHeartbeat.setAction("com.tormevex.service.DOWNLOAD_HEATBEAT_ACTION");
			PendingIntent dlHbIntent = PendingIntent.getBroadcast(this, 0,
					dlHeartbeat, 0);

			long nextTriggerAt = System.currentTimeMillis() + delayInMillis;
			AlarmManager alarmMan = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmMan.set(AlarmManager.RTC_WAKEUP, nextTriggerAt, dlHbIntent);

		} else {
			Logger.info("com.tormevex.android.HomeService",
					"execCmdRestartAllDownload(): restart all downloads now");
			serviceHandler
					.sendEmptyMessage(110);
		}
	}

	/**
	 * Status 0 carries the offered version, release notes, full APK URL and mandatory flag; a null
	 * argument sends nothing.
	 */
	void broadcastUpgradeInfo(UpdateInfo mUpdateInfo) {
		if (mUpdateInfo != null) {
			Intent intent = new Intent("com.tormevex.UPGRADE_INFO.RECEIVER");
			intent.putExtra("status", 0);
			intent.putExtra("versionCode", mUpdateInfo.versionCode);
			intent.putExtra("versionName", mUpdateInfo.versionName);
			intent.putExtra("whatsNew", mUpdateInfo.whatIsNew);
			intent.putExtra("apkUrl", AppConfig.buildApkUrl(mUpdateInfo.url, mUpdateInfo.fileName));
			intent.putExtra("mandatory", mUpdateInfo.isMandatory());
			sendBroadcast(intent);
		}
	}

	/**
	 * Posts what 106 with the list as obj to the worker handler, then tells AppManager that the
	 * followed list changed.
	 */
	private void dispatchUpdateList(VideoList ul) {
		serviceHandler.sendMessage(serviceHandler.obtainMessage(
				106, ul));

		AppManager.getInstance().notifyFollowedListChanged();
	}

	private void checkUpdateListWithMode(VideoList ul, int mode) {
		checkUpdateList(mode);
	}

	/**
	 * A null or empty message falls back to the default text. Only the first call while in the
	 * background takes effect, and it posts the ongoing notification under id -100.
	 */
	void startForegroundNotice(String msg) {
		if (!foreground) {
			Logger.debug("com.tormevex.android.HomeService",
					"set as foreground service");
			foreground = true;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.abc_running_in_background);
			}
			startForeground(-100, buildOngoingNotification(msg).getNotification());
		}
	}

	/**
	 * The flag is boxed into obj, so the handler reads it from there and not from arg1.
	 */
	private void sendStopAllMessage(boolean silently) {
		serviceHandler.sendMessage(serviceHandler.obtainMessage(
				109, silently));
	}

	/**
	 * Loads the cover synchronously at the large-icon size, blocking the calling thread; if that
	 * fails, it tries the cover of the matching followed video. It returns null for a null video
	 * or when both loads fail.
	 */
	private Bitmap loadNotificationIcon(Video v) {
		Bitmap bm = null;
		if (v != null) {
			Resources res = getResources();
			int lgIcWidth = res
					.getDimensionPixelSize(R.dimen.notification_large_icon_width);
			int lgIcHeight = res
					.getDimensionPixelSize(R.dimen.notification_large_icon_height);

			bm = ImageLoader.getInstance().loadImageSync(
					v.mCoverImgvUrl,
					new ImageSize(lgIcWidth, lgIcHeight));

			// fall back to the cover of the followed copy of this video
			if (bm == null) {
				FollowedList favs = FavoriteManager.getInstance().getFollowedList();
				int index = favs.indexOf(v);
				if (index != -1) {
					bm = ImageLoader.getInstance().loadImageSync(
							favs.get(index).mCoverImgvUrl,
							new ImageSize(lgIcWidth, lgIcHeight));
				}
			}
		}
		return bm;
	}

	/**
	 * The ongoing notification opens the splash screen with a launcher extra; FLAG_UPDATE_CURRENT
	 * replaces the extras of any matching PendingIntent that already exists.
	 */
	private NotificationCompat.Builder buildOngoingNotification(String msg) {
		if (TextUtils.isEmpty(msg)) {
			msg = getString(R.string.abc_running_in_background);
		}
		Intent intent = new Intent(this,
ActivitySplashBaidu.class);
		intent.putExtra("launcher",
				"com.tormevex.android.HomeService.Notification.Ongoing");
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return new NotificationCompat.Builder(
				this)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(msg)
				.setSmallIcon(R.drawable.about_logo)
				.setContentIntent(pendingIntent)
				.setOngoing(true);
	}

	/**
	 * Posts what 104 with the mode in arg1; in toast mode the toast appears at once on the calling
	 * thread, before the check has run.
	 */
	void sendCheckUpdateMessage(int mode) {
		serviceHandler.sendMessage(serviceHandler.obtainMessage(
				104, mode, 0));
		if (mode == MODE_SHOW_TOAST) {
			Toast.makeText(this, "[追剧神器]: 正在检查收藏更新...",
					Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Copies the update text and both cover URLs onto followed videos that match by contains and
	 * indexOf, then signals the change once after the loop.
	 */
	private void applyUpdates(VideoList updates) {
		if (updates != null && !updates.isEmpty()) {
			FollowedList follows = FavoriteManager.getInstance().getFollowedList();
			for (Video v : (Iterable<Video>) updates) {
				if (follows.contains(v)) {
					Video tobeUpdated = follows
							.get(follows.indexOf(v));
					tobeUpdated.mUpdateInfo = v.mUpdateInfo;
					tobeUpdated.mCoverImgvUrl = v.mCoverImgvUrl;
					tobeUpdated.mCoverImghUrl = v.mCoverImghUrl;
				}
			}

			AppManager.getInstance().notifyFollowedListChanged();
		}
	}

	/**
	 * Called with a finished list, which must be non-null. A non-empty list is applied and then
	 * dispatched, which signals the followed-list change a second time; an empty list only shows a
	 * toast in toast mode.
	 */
	final void onUpdateListReady(VideoList updateList, int mode) {
		if (!updateList.isEmpty()) {
			applyUpdates(updateList);
			dispatchUpdateList(updateList);
		} else {
			Logger.debug("com.tormevex.android.HomeService",
					"checkUpdateList(): update list is empty, nothing to notify.");
			if (mode == MODE_SHOW_TOAST) {
				Toast.makeText(this, "[追剧神器]: 您收藏的剧集暂时没有更新",
						Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Asks each running downloader to stop but leaves the map entries in place. Unless silent, it
	 * posts what 1002 with the video id to uiHandler for each entry.
	 */
	synchronized void stopAllDownloads(boolean silently) {
		Logger.debug("com.tormevex.android.HomeService", "stopAllDownload(): silent = "
				+ silently);

		Set mp = getDownloadTasks().entrySet();
		for (Iterator iter = mp.iterator(); iter.hasNext();) {
			Entry entry = (Entry) iter.next();
			int key = (Integer) entry.getKey();
			DownloadTask task = (DownloadTask) entry.getValue();

			if (task != null && task.downloader != null)
				task.downloader.stopDownload();
			if (silently == false)
				uiHandler
						.sendMessage(uiHandler
								.obtainMessage(
										1002,
										key, 0));
		}
	}

	/**
	 * The video id is the request code, so each video gets its own PendingIntent; with one shared
	 * code, FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications.
	 */
	private PendingIntent buildUpdateIntent(Video v) {
		Intent intent = new Intent(this, ActivityWelcome.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("launcher",
				"com.tormevex.android.HomeService.Notification.Update");
		intent.putExtra("cmd", 200);
		intent.putExtra("video_id", v.mBaiduId);
		intent.putExtra("type", v.mType);
		return PendingIntent.getActivity(this, v.mBaiduId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Starts the worker thread at foreground priority. serviceHandler must exist before any send
	 * method runs, which onCreate ensures by calling this.
	 */
	private void initHandlerThread() {
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_FOREGROUND);
		thread.start();

		serviceLooper = thread.getLooper();
		serviceHandler = new WorkerMessageHandler(this, serviceLooper);
	}

	/**
	 * A DONE status also carries the local APK path.
	 */
	void broadcastUpgradeStatus(int status) {
		Logger.debug("com.tormevex.android.HomeService", "notifyUpgradeStatus(): status = "
				+ status);

		Intent upgradeIntent = new Intent("com.tormevex.UPGRADE_INFO.RECEIVER");
		upgradeIntent.putExtra("status", status);
		if (DWNLD_STATUS_DONE == status) {
			upgradeIntent.putExtra("localApkUrl", AppConfig.getLocalApkPath());
		}
		sendBroadcast(upgradeIntent);
	}

	/**
	 * Sorts the list in place, then posts one auto-cancelling notification per video, using the
	 * video id as the notification id, so a newer update for the same video replaces its earlier
	 * notification.
	 */
	void notifyUpdates(VideoList vl) {

		if (vl == null || vl.isEmpty()) {
			Logger.debug("com.tormevex.android.HomeService",
					"notifyUpdate(): update list is empty, nothing to notify.");
			return;
		} else {
			Logger.debug("com.tormevex.android.HomeService", "notifyUpdate()");
		}

		vl.sort();

		NotificationManager man = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The loop runs from the end so that index 0 is posted last; only that one gets the
		// default sound and vibration and a ticker, giving one alert per batch.
		for (int i = vl.size() - 1; i >= 0; --i) {
			Video v = vl.get(i);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setContentTitle(v.mTitle + " - 有更新啦！")
					.setContentText(v.mUpdateInfo).setSmallIcon(getIconResId(v))
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true).setContentIntent(buildUpdateIntent(v))
					.setLargeIcon(loadNotificationIcon(v));

			// only the last posted notification gets sound and ticker
			if (i == 0) {
				builder.setDefaults(Notification.DEFAULT_ALL)
						.setTicker("[" + getString(R.string.app_name) + "]: "
								+ getString(R.string.abc_ticker_text_on_collection_update));
			}

			man.notify(v.mBaiduId, builder.getNotification());
		}
	}

	private void sendDownloadUpgradeMessage(String url) {
		serviceHandler.sendMessage(serviceHandler.obtainMessage(
				102, url));
	}

	/**
	 * Removes the ongoing notification as it leaves the foreground; it does nothing when already
	 * in the background.
	 */
	final void stopForegroundService() {

		if (foreground) {
			Logger.debug("com.tormevex.android.HomeService",
					"set as background service");
			foreground = false;
			stopForeground(true);
		}
	}

	/**
	 * Each check uses a new UpdateList kept in activeLists so it can be cancelled; the callback
	 * gets the service, the list and the mode to report back.
	 */
	void checkUpdateList(int mode) {
		Logger.debug("com.tormevex.android.HomeService", "checkUpdateList()");

		UpdateList vl = UpdateList.newInstance();
		activeLists.add(vl);
		vl.loadFirstPage(new UpdateListCallback(this, vl, mode));
	}

	/**
	 * Cancels every load still in progress and forgets them.
	 */
	final void clearCollectionUpdates(int mode) {
		for (VideoList vl : (List<VideoList>) activeLists)
			vl.cancelLoading();
		activeLists.clear();
	}

	/**
	 * The list must be a FollowedList because of the cast; null is ignored.
	 */
	final void handleFollowedList(VideoList list, int mode) {
		if (list != null) {
			FavoriteManager.getInstance().setFollowedList((FollowedList) list);
			AppManager.getInstance().notifyFollowedListChanged();
		}
	}

	/**
	 * Prepares the video and appends it; null is ignored.
	 */
	private synchronized void enqueueVideo(Video video) {
		if (video != null) {
			video.prepareForDownload();
			getDownloadQueue().add(video);
		}
	}

	/**
	 * Returns the URL and the form-encoded body for TalkTask, with the whole JSON text sent as the
	 * "playnum" parameter; the json variable is reused to hold the encoded body.
	 */
	private String[] buildPlayNumParams(String json) {
		StringBuilder url = new StringBuilder();
		url.append(AppConfig.getServerUrl());
		url.append(AppConfig.PLAY_NUM_PATH);

		BasicNameValuePair bnvp = new BasicNameValuePair("playnum", json);
		List ps = new ArrayList();
		ps.add(bnvp);

		json = QueryStringBuilder.buildQuery(ps, new StringBuilder());
		Logger.debug("com.tormevex.android.HomeService",
				"buildPostParamsVideoPlayNum(): url [" + url + "] params ["
						+ json + "]");

		return new String[] { url.toString(), json };
	}

	private void sendCheckUpgradeMessage() {
		serviceHandler
				.sendEmptyMessage(101);
	}

	void sendDownloadVideoMessage(int id) {
		serviceHandler.sendMessage(serviceHandler.obtainMessage(
				107, id, 0));
	}

	/**
	 * Starts the downloader before the task is stored, and the callback holds this service so it
	 * can report back.
	 */
	private void startVideoDownload(Video video) {
		if (video != null) {
			VideoDownloader downloader = new VideoDownloader(video,
					new ServiceDownloadCallback(this, video));
			downloader.start();

			DownloadTask task = new DownloadTask(
					video,
					video.mTitle,
					downloader);
			putDownloadTask(video.mBaiduId, task);
		}
	}

	/**
	 * Only raises the flag; downloadFile sees it between reads, so a read that blocks delays the
	 * cancel.
	 */
	private void cancelUpgradeDownload() {
		cancelled = true;
	}

	private void sendStopDownloadVideoMessage(int id) {
		serviceHandler.sendMessage(serviceHandler.obtainMessage(
				108, id, 0));
	}

	private DownloadTask getDownloadTask(int videoId) {
		return (DownloadTask) getDownloadTasks().get(videoId);
	}

	/**
	 * Lazily creates the synchronized list; compound steps such as peek-then-get still rely on the
	 * callers synchronizing on this service.
	 */
	final List getDownloadQueue() {
		if (downloadQueue == null) {
			downloadQueue = Collections.synchronizedList(new LinkedList());
		}

		return downloadQueue;
	}

	/**
	 * Returns the video being downloaded, or null when the queue is empty.
	 */
	private synchronized Video peekDownloadHead() {
		return !getDownloadQueue().isEmpty() ? (Video) getDownloadQueue()
				.get(0) : null;
	}

	/**
	 * Does nothing while a video is downloading. Otherwise it takes the next video from
	 * DownloadCenter, enters the foreground, queues and starts it, and posts what 1000 to
	 * uiHandler. With nothing to start, it leaves the foreground if DownloadCenter's downloading
	 * list is empty, and otherwise shows the pending notice.
	 */
	final synchronized void downloadNextVideo(int prevVideoId) {
		Video head = peekDownloadHead();

		if (head == null) {

			Video next = DownloadCenter.getInstance().peekNext();

			if (next != null) {
				Logger.info("com.tormevex.android.HomeService", "downloadVideo(): "
						+ next.mBaiduId + ", " + next.mTitle);

				startForegroundNotice(getString(R.string.abc_downloading_in_background));

				enqueueVideo(next);
				startVideoDownload(next);
				uiHandler
						.sendMessage(uiHandler
								.obtainMessage(
										1000,
										next.mBaiduId, 0));
			} else {
				if (DownloadCenter.getInstance().getDownloadingList().isEmpty()) {
					Logger.info(
							"com.tormevex.android.HomeService",
							"downloadVideo(): downloading list is empty -> stop foreground");
					stopForegroundService();

				} else {
					startForegroundNotice(AppConfig.DOWNLOAD_PENDING_NOTICE);
				}
			}
		}
	}

	/**
	 * Drops the head video and its task together, which lets downloadNextVideo start the next one.
	 */
	final synchronized void removeHeadDownload() {
		if (!getDownloadQueue().isEmpty()) {
			Video v = (Video) getDownloadQueue().remove(0);

			getDownloadTasks().remove(v.mBaiduId);
		}
	}

	/**
	 * With a running downloader for the id, it asks that downloader to stop; otherwise the queue
	 * head is dropped instead. Either way, uiHandler gets what 1002 with the id.
	 */
	final synchronized void stopDownloadById(int videoId) {
		DownloadTask task = getDownloadTask(videoId);

		if (task != null && task.downloader != null) {
			Logger.warn("com.tormevex.android.HomeService", "stopDownload(): [" + task.title
					+ "][" + videoId + "]");
			task.downloader.stopDownload();
		} else {
			removeHeadDownload();
		}
		uiHandler
				.sendMessage(uiHandler.obtainMessage(
						1002,
						videoId, 0));
	}

	/**
	 * Creates the concurrent map on first use.
	 */
	private Map getDownloadTasks() {

		if (downloadTasks == null) {
			downloadTasks = new ConcurrentHashMap();
		}

		return downloadTasks;
	}

	/**
	 * Progress broadcasts use these state codes: 1 started, 2 finished, 3 stopped, and -1 for
	 * progress updates.
	 */
	final void broadcastDownloadStarted(int id) {
		Intent intent = new Intent("com.tormevex.DOWNLOAD_PROGRESS.RECEIVER");
		intent.putExtra("id", id);
		intent.putExtra("state", 1);
		sendBroadcast(intent);
	}

	final void sendAnalyticsUpdateMessage() {
		serviceHandler
				.sendEmptyMessage(503);
	}

	final void broadcastDownloadFinished(int id) {
		Intent intent = new Intent("com.tormevex.DOWNLOAD_PROGRESS.RECEIVER");
		intent.putExtra("id", id);
		intent.putExtra("state", 2);
		sendBroadcast(intent);
	}

	final void broadcastDownloadStopped(int id) {
		Intent intent = new Intent("com.tormevex.DOWNLOAD_PROGRESS.RECEIVER");
		intent.putExtra("id", id);
		intent.putExtra("state", 3);
		sendBroadcast(intent);
	}

	/**
	 * Builds a JSON array of id, type and value objects, one for each analytics id. Example: ids
	 * {"12"} give [{"id":"12","type":…,"value":…}]. Keys must parse as integers; a failure is
	 * swallowed, and the partly filled object is still added. A non-empty array is posted by
	 * TalkTask on the thread pool, and an empty one just re-arms the alarm.
	 */
	final void uploadAnalyticsData() {
		Set keyValuePairs = AppConfig.getAnalyticsIds();
		JSONArray jValues = new JSONArray();
		for (Iterator iter = keyValuePairs.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			JSONObject o = new JSONObject();
			try {
				o.put("id", key);
				o.put("type",
						AppConfig.getAnalyticsType(Integer
								.valueOf(key)
								.intValue()));
				o.put("value",
						AppConfig.getPlayCount(Integer
								.valueOf(key)
								.intValue()));
			} catch (JSONException e) {
			} catch (Exception e) {
			}
			jValues.put(o);
		}

		if (jValues.length() > 0) {
			(new TalkTask(1, new CommandResultHandler(
					this))).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, buildPlayNumParams(jValues
							.toString()));
		} else {
			scheduleNextAnalyticsUpload();
		}

	}

	/**
	 * Sets a one-shot alarm one interval ahead that broadcasts the analytics action to
	 * analyticsUpdateReceiver; the same PendingIntent replaces any alarm still pending.
	 */
	final void scheduleNextAnalyticsUpload() {
		Time now = new Time();
		now.setToNow();
		Logger.info("com.tormevex.android.HomeService",
				"scheduleNextSendAnalyticsDataReq(): [" + now + "]");

		Intent analyticsUpdate = new Intent();
		analyticsUpdate.setAction("com.tormevex.service.ANALYTICS_UPDATE_ACTION");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0,
				analyticsUpdate, 0);

		long nextUpdateAt = System.currentTimeMillis()
				+ AppConfig.ANALYTICS_UPDATE_INTERVAL;
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, nextUpdateAt, pi);
	}

	/**
	 * Same pattern for collection checks; onCreate calls this, so the first check comes one
	 * interval after the service starts.
	 */
	final void scheduleNextCollectionUpdate() {
		Time now = new Time();
		now.setToNow();
		Logger.info("com.tormevex.android.HomeService",
				"scheduleNextCollectionUpdateReq(): [" + now + "]");

		Intent collectionUpdate = new Intent();
		collectionUpdate.setAction("com.tormevex.service.COLLECTION_UPDATE_ACTION");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0,
				collectionUpdate, 0);

		long nextUpdateAt = System.currentTimeMillis()
				+ AppConfig.COLLECTION_UPDATE_INTERVAL;
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, nextUpdateAt, pi);
	}

	/**
	 * Returning null makes the service start-only, so binding to it is not possible.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug("com.tormevex.android.HomeService", "onBind(): " + intent);
		return null;
	}

	/**
	 * Receivers registered this way are dispatched on the main thread, so none of them can run
	 * until onCreate returns and both handlers exist.
	 */
	@Override
	public void onCreate() {

		Logger.info("com.tormevex.android.HomeService",  getString(R.string.app_name)
				+ "："
				+ "[主服务已启动]");
		Logger.debug("com.tormevex.android.HomeService", "onCreate()");

		netStateReceiver = new WifiStateReceiver(this);
		IntentFilter netStateFilter = new IntentFilter();
		netStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		netStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(netStateReceiver, netStateFilter);
		Logger.debug("com.tormevex.android.HomeService", "registered NetStateReceiver: "
				+ netStateReceiver);

		collectionUpdateReceiver = new CollectionUpdateReceiver(this);
		IntentFilter alaramFilter = new IntentFilter();
		alaramFilter.addAction("com.tormevex.service.COLLECTION_UPDATE_ACTION");
		registerReceiver(collectionUpdateReceiver, alaramFilter);
		Logger.debug("com.tormevex.android.HomeService",
				"registered CollectionUpdateReceiver: "
						+ collectionUpdateReceiver);

		analyticsUpdateReceiver = new AnalyticsUpdateReceiver(this);
		IntentFilter analyticsFilter = new IntentFilter();
		analyticsFilter.addAction("com.tormevex.service.ANALYTICS_UPDATE_ACTION");
		registerReceiver(analyticsUpdateReceiver, analyticsFilter);
		Logger.debug("com.tormevex.android.HomeService",
				"registered AnalyticsUpdateReceiver: "
						+ analyticsUpdateReceiver);

		heartbeatReceiver = new DownloadHeartbeatReceiver(this);
		IntentFilter hbFilter = new IntentFilter();
		hbFilter.addAction("com.tormevex.service.DOWNLOAD_HEATBEAT_ACTION");
		registerReceiver(heartbeatReceiver, hbFilter);
		Logger.debug("com.tormevex.android.HomeService",
				"registered DownloadHeartbeatReceiver: " + heartbeatReceiver);

		uiHandler = new ServiceMessageHandler(this, Looper.getMainLooper());
		initHandlerThread();

		scheduleNextCollectionUpdate();
	}

	/**
	 * Stops downloads silently, cancels update loads and unregisters the receivers. Alarms already
	 * set stay with AlarmManager, but this service no longer receives their broadcasts.
	 */
	@Override
	public void onDestroy() {
		Logger.debug("com.tormevex.android.HomeService", "onDestroy()");

		if (taskRunner != null)
			taskRunner.stopTask();

		stopAllDownloads(true);

		for (VideoList vl : (List<VideoList>) activeLists)
			vl.cancelLoading();
		activeLists.clear();

		Logger.debug("com.tormevex.android.HomeService", "unregistered NetStateReceiver: "
				+ netStateReceiver);
		unregisterReceiver(netStateReceiver);

		Logger.debug("com.tormevex.android.HomeService",
				"unregistered CollectionUpdateReceiver: "
						+ collectionUpdateReceiver);
		unregisterReceiver(collectionUpdateReceiver);

		Logger.debug("com.tormevex.android.HomeService",
				"unregistered AnalyticsUpdateReceiver: "
						+ analyticsUpdateReceiver);
		unregisterReceiver(analyticsUpdateReceiver);

		Logger.debug("com.tormevex.android.HomeService",
				"unregistered DownloadHeartbeatReceiver: " + heartbeatReceiver);
		unregisterReceiver(heartbeatReceiver);

		// What 500 is handled by WorkerMessageHandler on the worker thread.
		serviceHandler.sendEmptyMessage(500);

		stopForegroundService();
		Logger.info("com.tormevex.android.HomeService",  getString(R.string.app_name)
				+ "："
				+ "[主服务已关闭]");

		if (AppConfig.DEBUG)
			return;
	}

	/**
	 * After the system restarts a sticky service, the intent is null, so cmd stays 0 and nothing
	 * happens; START_STICKY asks the system to recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("com.tormevex.android.HomeService",
				"onStartCommand(): intent[" + intent + "], flags[" + flags
						+ "], startId[" + startId + "]");

		int cmd = 0;

		if (intent != null) {
			cmd = intent.getIntExtra("SERVICE_CMD",
					0);
		}
		execCommand(cmd, intent, startId);
		return START_STICKY;
	}
}
