/*
 * Runs the service's commands on the looper it is given, which is logged as the working thread, so
 * calls such as the synchronous package file download stay off the UI handler. Each code maps to
 * one service or config call. Upgrade and remote-config checks reply through callback objects
 * built with this handler. Download results go to service.uiHandler as 1008. Unknown codes are
 * logged and then hold the thread for about one second.
 */
package com.tormevex.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormevex.R;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.VideoList;
import com.tormevex.log.Logger;

final class WorkerMessageHandler extends Handler {
    final SHQService service;

    public WorkerMessageHandler(final SHQService service, final Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {

            case 106:
                Logger.debug("com.tormevex.android.HomeService", "working thread: [CMD_NOTIFY_UPDATE]");
                service.notifyUpdates((VideoList) message.obj);
                break;

            case 105:
                // 105 only logs a warning and does nothing else.
                Logger.warn("com.tormevex.android.HomeService", "working thread: [CMD_CHECK_FOLLOWED_LIST]: not implemented");
                break;

            case 104:
                Logger.debug("com.tormevex.android.HomeService", "working thread: [CMD_CHECK_UPDATE_LIST]");

                // The check is skipped with no network. arg1 carries the mode, for example
                // MODE_SHOW_TOAST, which later decides whether a failure shows a toast.
                if (AppManager.isNetworkConnected())
                    service.checkUpdateList(message.arg1);

                break;

            case 503:
                Logger.debug("com.tormevex.android.HomeService", "working thread: [CMD_UPDATE_ANALYTICS_DATA]");
                service.uploadAnalyticsData();
                break;

            case 101: {
                Logger.debug("com.tormevex.android.HomeService", "working thread: [CMD_CHECK_UPGRADE]");
                AppConfig.checkForUpgrade(new UpgradeCheckCallback(this));
                break;
            }

            case 100: {
                Logger.debug("com.tormevex.android.HomeService", "working thread: [CMD_CHECK_CONFIG]");
                AppConfig.loadRemoteConfig(new RemoteConfigFetchCallback(this));
                break;
            }

            case 102: {
                // The foreground notice stays up while downloadFile runs. It is removed afterwards
                // only when the service's download queue is empty.
                service.startForegroundNotice(service.getString(R.string.abc_downloading_in_background));
                final String fileName = AppConfig.getLocalApkPath();
                // obj holds the URL; the file is written to the local package path, which is also
                // sent as obj of 1008.
                final String fileUrl = (String) message.obj;
                int ret = service.downloadFile(fileUrl, fileName);
                if (service.getDownloadQueue().isEmpty())
                {
                    service.stopForegroundService();
                }
                // A cancelled download sends nothing to the UI. All other codes are reported through
                // 1008.
                if(ret != SHQService.DWNLD_STATUS_CANCELLED) {
                    service.uiHandler.sendMessage(service.uiHandler.obtainMessage(1008, ret, 0, fileName));
                }
                break;
            }

            case 107:
                Logger.debug("com.tormevex.android.HomeService", "working thread: [CMD_DOWNLOAD_VIDEO]");
                service.downloadNextVideo(message.arg1);
                break;

            case 108:
                Logger.debug("com.tormevex.android.HomeService", "working thread: [CMD_STOP_DOWNLOAD_VIDEO]");
                service.stopDownloadById(message.arg1);
                break;

            case 109:
                Logger.debug("com.tormevex.android.HomeService", "working thread: [CMD_STOP_ALL_DOWNLOAD]");
                // obj must hold a Boolean, as the cast requires.
                service.stopAllDownloads((Boolean) message.obj);
                break;
            case 110:
                Logger.debug("com.tormevex.android.HomeService", "working thread: [MSG_RESTART_ALL_DOWNLOAD]");
                // 110 resumes downloads through DownloadCenter directly instead of through the
                // service.
                DownloadCenter.getInstance().resumeAll();
                break;
            case 500:
                Logger.debug("com.tormevex.android.HomeService", "working thread: [CMD_STOP]");
                service.stopSelf();
                break;

            default:
                Logger.warn("com.tormevex.android.HomeService", "working thread: unkown command [" + message.what + "]");

                // Waits on this handler's monitor until the one-second deadline, recomputing the
                // remaining time because wait can return early. For example, waking at 400 ms
                // leads to another 600 ms wait. Later commands on this looper are delayed by the
                // same amount.
                final long updateTime = System.currentTimeMillis() + 1000;
                while (System.currentTimeMillis() < updateTime) {
                    synchronized (this) {
                        try {
                            wait(updateTime - System.currentTimeMillis());
                        } catch (final Exception e) {
                        }
                    }
                }
                break;
        }
    }

}
