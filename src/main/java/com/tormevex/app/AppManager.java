/*
 * Serves as the app's Application subclass. onCreate sets up logging, strict mode, the shared
 * context, storage directories, image loading, analytics and ads, and the rest of the app reaches
 * process-wide services through it. The static helpers all dereference the appContext captured by
 * setContext, so they depend on onCreate having run. Tracked activities, the splash flag and the
 * followed-list observers are the shared state. shutdownApp finishes activities, clears the splash
 * flag and stops the service, then posts an ExitAppTask or RestartActivityTask to the main thread
 * 500 ms later.
 */
package com.tormevex.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mobads.BaiduManager;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tormevex.R;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;
import com.tormevex.log.UMengStats;
import com.tormevex.service.SHQService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONObject;

public class AppManager extends Application {
	private static final String TAG = "com.tormevex.android.AppManager";

	private static final String PREF_FIRST_RUN = "first-run";

	// singleton of AppManager
	private static AppManager instance = null;

	// global context reference of application
	static Context appContext = null;

	// activities queue used to track all alive activities
	private final Queue activities = new LinkedList();

	/**
	 * Bound to the main looper, so tasks posted here run on the UI thread whichever thread posts
	 * them.
	 */
	private final Handler mainHandler = new Handler(
			Looper.getMainLooper());

	/**
	 * Observers of the followed list; notifyFollowedListChanged calls onChanged on every observer
	 * registered here.
	 */
	private final DataSetObservable followedListObservable = new DataSetObservable();
	/**
	 * Static, so the current video is shared by every AppManager object rather than held per
	 * instance.
	 */
	private static Video currentVideo;
	
	/**
	 * Static for the same reason; reset to false by shutdownApp and by ResetStateTask.
	 */
	private static boolean splashShown = false;

	/**
	 * Creates an instance lazily on the first call; synchronized so concurrent first calls get the
	 * same object.
	 */
	static synchronized public AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}

		return instance;
	}

	/**
	 * Reads one serialized object from path and returns it, or null after logging on any failure.
	 * It locks AppManager.class like saveObject, so within this process a load never overlaps a
	 * save.
	 */
	public static synchronized Serializable loadObject(String path) {
		FileInputStream fin = null;
		ObjectInputStream oin = null;
		Serializable obj = null;

		try {
			fin = new FileInputStream(path);
			oin = new ObjectInputStream(fin);
			obj = (Serializable) oin.readObject();
			return (obj);
		} catch (FileNotFoundException e) {
			Logger.error(TAG, e.getMessage());
		} catch (IOException e) {
			Logger.error(TAG, e.getMessage());
		} catch (ClassNotFoundException e) {
			Logger.error(TAG, e.getMessage());
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		} finally {
			try {
				// Either stream may still be null if opening failed; the resulting exception is
				// swallowed like any close error.
				oin.close();
			} catch (Exception e) {
			}

			try {
				fin.close();
			} catch (Exception e) {
			}
		}

		try {
			new File(path).exists();
		} catch (Exception e) {
		}

		return (null);
	}

	/**
	 * Sends cmd to SHQService in the SERVICE_CMD extra; startService delivers it to a running
	 * service or starts the service first.
	 */
	public static void startMainService(int cmd) {
		Logger.debug(TAG, "startMainService(): cmd = " + cmd);

		Intent service = new Intent(appContext, SHQService.class);
		service.putExtra("SERVICE_CMD", cmd);
		appContext.startService(service);
	}

	/**
	 * A null mail is ignored; the other fields are passed as they are, including null address
	 * arrays.
	 */
	public static void sendMail(MailData mail) {
		if (mail == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		// Needed because the intent is started from the application context, which has no task of
		// its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_EMAIL, mail.to);
		intent.putExtra(Intent.EXTRA_CC, mail.cc);
		intent.putExtra(Intent.EXTRA_BCC, mail.bcc);
		intent.putExtra(Intent.EXTRA_SUBJECT, mail.subject);
		intent.putExtra(Intent.EXTRA_TEXT, mail.text);
		intent.setType(mail.mimeType);
		appContext.startActivity(intent);
	}

	/**
	 * Activities are finished and the splash flag cleared before the service stop is sent, and the
	 * follow-up runnable runs 500 ms later on the main thread. An exception at any step silently
	 * skips the remaining steps.
	 */
	private void shutdownApp(Runnable runnable) {
		try {
			finishAllActivities();
			setSplashAlreadyShown(false);
			stopMainService();

			if (runnable != null) {
				mainHandler.postDelayed(runnable, 500);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Serializes obj to path and returns true on success. On any failure the file at path is
	 * deleted, including any earlier contents, and false is returned.
	 */
	public static synchronized boolean saveObject(Serializable obj, String path) {
		FileOutputStream fout = null;
		ObjectOutputStream oout = null;

		try {
			fout = new FileOutputStream(path);
			oout = new ObjectOutputStream(fout);
			oout.writeObject(obj);
			oout.flush();
			// The finally block still closes both streams before this true reaches the caller.
			return (true);

		} catch (FileNotFoundException e) {
			Logger.error(TAG, e.getMessage());
		} catch (IOException e) {
			Logger.error(TAG, e.getMessage());
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		} finally {
			try {
				oout.close();
			} catch (Exception e) {
			}

			try {
				fout.close();
			} catch (Exception e) {
			}
		}

		try {
			// remove the incompletely written file
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
		}

		return (false);
	}

	/**
	 * Null and already-tracked activities are ignored, so each activity appears at most once.
	 */
	public void addActivity(Activity a) {
		if (a != null) {
			if (!activities.contains(a)) {
				activities.add(a);
			}
		}
	}

	/**
	 * must invoke asap when application started
	 * 
	 * @param ctx
	 *            the global context of application
	 */
	public void setContext(Context ctx) {
		// just set at the first time
		if (appContext == null) {
			Logger.warn(TAG, "setContext(): " + ctx);
			appContext = ctx;
		}
	}

	/**
	 * Null observers are skipped; DataSetObservable throws if the same observer is registered
	 * twice, and unregistering one that is not registered also throws.
	 */
	public void registerFollowedListObserver(DataSetObserver ob) {
		if (ob != null) {
			Logger.debug(TAG,
					"registerFollowedListObserver(): observer [" + ob + "]");
			followedListObservable.registerObserver(ob);
		}
	}

	public static void initAds(Context ctx) {
	    BaiduManager.init(ctx);
	}
	
	/**
	 * Does nothing for an empty path or for a missing or zero-length file; otherwise hands the
	 * file to the system package installer.
	 */
	public static void installApk(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        File f = new File(apkPath);
        if (!f.exists() || f.length() <= 0) {
            return;
        }
	    
	    // call installer
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK MIME type is what routes this VIEW intent to the package installer.
        intent.setDataAndType(Uri.fromFile(f),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
	}
	
	/**
	 * Leaves the analytics SDK unstarted when the AppConfig switch is off.
	 */
	private static void initAnalytics(Context ctx) {
	    UMengStats.setEnabled(AppConfig.ANALYTICS_ENABLED);
	    if (!UMengStats.isEnabled()) {
	        return;
	    }
	    
	    // appkey and channel
	    MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(ctx, "", ""));
	    
	    MobclickAgent.setDebugMode(AppConfig.DEBUG);
	    
	    MobclickAgent.openActivityDurationTrack(false);
	    
	    // 6.0.1 takes the report policy and the online config from the server side: nothing to set here
	}
	
    public void setCurrentVideo(Video video) {
        AppManager.currentVideo = video;
    }
    
    public void unregisterFollowedListObserver(DataSetObserver ob) {
        if (ob != null) {
            Logger.debug(TAG,
                    "unregisterFollowedListObserver(): observer [" + ob + "]");
            followedListObservable.unregisterObserver(ob);
        }
    }
    
	/**
	 * finish all tracked activities and clear the queue
	 */
	public void finishAllActivities() {
		// finish() only requests that each activity close; clear() then drops every reference at
		// once, so later removeActivity calls find nothing to remove.
		for (Object obj : activities) {
			Activity a = (Activity) obj;
			if (a != null) {
				a.finish();
			}
		}
		activities.clear();
	}

	public void removeActivity(Activity a) {
		if (a != null) {
			activities.remove(a);
		}
	}

	/**
	 * shut down the app, then relaunch it from the given activity after a
	 * short delay
	 */
	public void restartAppDelayed(Activity a) {
		// The relaunch runs 500 ms after the shutdown steps, through shutdownApp's delayed post.
		shutdownApp(new RestartActivityTask(this, a));
	}

	/**
	 * finish all activities, reset the splash state and refresh the download
	 * data in the main thread
	 */
	public void resetAppState() {
		try {
			// Posted rather than run directly so the reset happens on the main thread; unlike
			// shutdownApp, it leaves the service running.
			mainHandler.post(new ResetStateTask(this));
		} catch (Exception e) {
		}
	}

	/**
	 * stop the service and exit the whole app
	 */
	public void exitApp() {
		// ExitAppTask runs 500 ms after the shutdown steps and ends the process.
		shutdownApp(new ExitAppTask(this));
	}

	/**
	 * return package information of this app
	 * 
	 */
	public PackageInfo getPackageInfo() {
		// Returns null, after logging, if the package manager cannot find this app's own package.
		PackageInfo pksinfo;
		PackageManager pm = appContext.getPackageManager();
		try {
			pksinfo = pm.getPackageInfo(appContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			pksinfo = null;
			Logger.error(TAG, "error: cannot get application package info: "
					+ e.getMessage());
		}

		return (pksinfo);
	}

	/**
	 * check whether the app runs for the first time
	 * 
	 * @return boolean the app firstly run status
	 */
	public boolean checkFirstRun() {
		// The first call finds no stored flag, reads the default true and commits false, so every
		// later call, in this run or later ones, returns false.
		boolean firstRun = AppConfig.getPreferences().getBoolean(PREF_FIRST_RUN, true);
		if (firstRun) {
			Logger.info(TAG, "app first run");
			AppConfig.getPreferences().edit().putBoolean(PREF_FIRST_RUN, false)
					.commit();
		} else {
			Logger.info(TAG, "app already run");
		}
		return firstRun;
	}

	/**
	 * @brief get imei from telephony manager service
	 * @return String imei
	 */
	public static String getImei() {
		String imei = null;
		try {
			imei = ((TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		} catch (Exception e) {
			Logger.error(TAG, "error: getIMEI(): " + e.getMessage());
		}

		// Callers get an empty string instead of null when the id is unavailable or the lookup
		// throws.
		return (imei == null ? "" : imei);
	}

	/**
	 * get mac info from wifi manager service
	 * 
	 * @return json string of device info
	 */
	public static String getDeviceInfo() {
		String json = null;

		try {
			JSONObject jo = new JSONObject();
			
			// Any exception from these lookups or from building the JSON makes the method return
			// null.
			String deviceId = ((TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			String macAddr = ((WifiManager) appContext
					.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
					.getMacAddress();
			
			jo.put("mac", macAddr);
			// device_id falls back in order: telephony id, then MAC, then ANDROID_ID. For example,
			// an empty telephony id with a MAC present puts the MAC in both fields.
			jo.put("device_id", !TextUtils.isEmpty(deviceId) ? deviceId :
			    (!TextUtils.isEmpty(macAddr) ? macAddr :
			        Settings.Secure.getString(appContext.getContentResolver(),
			                Settings.Secure.ANDROID_ID)));
			json = jo.toString();
		} catch (Exception e) {
			Logger.error(TAG, "getDeviceInfo(): " + e.getMessage());
		}

		return (json);
	}

	public Context getContext() {
		return appContext;
	}

	/**
	 * check wifi status of devices
	 * 
	 * @return boolean the wifi status
	 */
	public static boolean isWifiEnabled() {
		// Reports whether the Wi-Fi radio is switched on, not whether it is connected.
		return ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE))
				.isWifiEnabled();
	}

	/**
	 * get connectivity status of devices
	 * 
	 * @return boolean the connectivity status
	 */
	public static boolean isNetworkConnected() {
		NetworkInfo ni = ((ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();

		// A null active network counts as disconnected.
		boolean connected = (ni == null ? false : ni.isConnected());

		Logger.debug(TAG, "isNetworkConnected(): " + connected);

		return (connected);
	}

	/**
	 * Uses this package's launcher intent; CLEAR_TOP closes the activities above an existing
	 * instance of that activity instead of stacking a new one.
	 */
	public static void relaunchApp(Activity activity){
	    Intent i = activity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
	}

	/**
	 * Stopping is requested as a command through startService with the same extra key, not through
	 * stopService, so the service receives it like any other command.
	 */
	public static void stopMainService() {
		Logger.debug(TAG, "stopMainService()");

		Intent service = new Intent(appContext, SHQService.class);
		service.putExtra("SERVICE_CMD", 500);
		appContext.startService(service);
	}

    public boolean isSplashAlreadyShown() {
        Logger.debug(TAG, "isSplashAlreadyShown(): " + splashShown + " [" + this + "]");
        return splashShown;
    }
    
    public void notifyFollowedListChanged() {
        followedListObservable.notifyChanged();
    }
	
    public void setSplashAlreadyShown(boolean shown) {
        Logger.debug(TAG, "setSplashAlreadyShown(" + shown + "): [" + this + "]");
        splashShown = shown;
    }
    
    public Video getCurrentVideo() {
        return currentVideo;
    }

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		super.onCreate();

		// Logging is configured first so every later log call during startup honours the level and
		// the switch.
		Logger.setLevel(AppConfig.LOG_LEVEL);
		Logger.setEnabled(AppConfig.LOG_ENABLED);
		Logger.debug(TAG, "onCreated()");

		// StrictMode exists only from API 9, hence the version check. Thread violations show a
		// dialog, while VM violations kill the process.
		if (AppConfig.STRICT_MODE_ENABLED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyDialog().build());

			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectAll().penaltyDeath().build());
		}

		// Must run before anything uses the static helpers, which all dereference appContext.
		setContext(getApplicationContext());
		AppConfig.getConfig().init(getApplicationContext());

		// make sure the whole download directory existed
		File dir = new File(AppConfig.getDownloadDir());
		// mkdirs also creates missing parents and returns false when the directory already exists;
		// the results are ignored.
		dir.mkdirs();

		// create cache dir
		dir = new File(AppConfig.getCacheDir());
		dir.mkdirs();

		// create log dir
		dir = new File(AppConfig.getLogDir());
		dir.mkdirs();
		
		// ImageLoader must be initialised before any image is displayed, so this is done during
		// startup.
		initImageLoader(getApplicationContext());
		
		// analytics
		initAnalytics(getApplicationContext());
		
		// ads
        initAds(getApplicationContext());
	}
	
	/**
	 * One placeholder covers loading and empty URIs and another covers failure; images are cached
	 * in memory and on disk, and EXIF orientation is honoured.
	 */
	private static void initImageLoader(Context ctx) {
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.tv)
        .showImageForEmptyUri(R.drawable.tv)
        .showImageOnFail(R.drawable.empty)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();

        // LIFO loads the most recently requested images first; only one decoded size per image
        // stays in memory, and disk files are named by the MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
            .threadPoolSize(4)
            .denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .diskCacheSize(AppConfig.IMAGE_CACHE_SIZE)
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .defaultDisplayImageOptions(options)
            .build();

        ImageLoader.getInstance().init(config);
	}
	
}
