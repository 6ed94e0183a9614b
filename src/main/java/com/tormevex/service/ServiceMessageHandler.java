/*
 * Runs on the looper it is given and turns download and upgrade messages into DownloadCenter
 * updates and service broadcasts. After a video stops, completes or fails (1002, 1003, 1004), it
 * also calls sendDownloadVideoMessage(0). Episode results (1005, 1006) only update DownloadCenter.
 * 1007 installs the package at the path in obj. Unmatched codes are dropped.
 */
package com.tormevex.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormevex.app.AppManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;

/**
 * message handler for UI thread
 */
final class ServiceMessageHandler extends Handler {
    final SHQService service;

    public ServiceMessageHandler(final SHQService service, final Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
            case 1000:
                service.broadcastDownloadStarted(message.arg1);
                break;
            // 1002 carries the video id in arg1, while 1003 and 1004 carry the Video in obj,
            // matching what ServiceDownloadCallback puts in each message.
            case 1002:
                // DownloadCenter is updated before the broadcast and before the next download
                // request.
                DownloadCenter.getInstance().handleStopped(message.arg1);
                service.broadcastDownloadStopped(message.arg1);
                service.sendDownloadVideoMessage(0);
                break;
            case 1001:
                service.broadcastDownloadFinished(message.arg1);
                break;
            case 1003:
                Logger.debug("com.tormevex.android.HomeService", "MSG_DOWNLOAD_VIDEO_COMPLETED");
                DownloadCenter.getInstance().onDownloadCompleted((Video) message.obj);
                service.sendDownloadVideoMessage(0);
                break;
            case 1004:
                Logger.error("com.tormevex.android.HomeService", "MSG_DOWNLOAD_VIDEO_FAILED");
                DownloadCenter.getInstance().onDownloadFailed((Video) message.obj);
                service.sendDownloadVideoMessage(0);
                break;

            // 1005 carries the finished Episode, while 1006 carries the Video and only notifies
            // DownloadCenter that it changed.
            case 1005:
                Logger.debug("com.tormevex.android.HomeService", "MSG_DOWNLOAD_EPISODE_OK");
                DownloadCenter.getInstance().onEpisodeCompleted((Episode) message.obj);
                break;

            case 1006:
                Logger.warn("com.tormevex.android.HomeService", "MSG_DOWNLOAD_EPISODE_FAILED");
                DownloadCenter.getInstance().notifyVideoChanged((Video) message.obj);
                break;

            case 1007:
                AppManager.installApk((String)message.obj);
                break;
            // arg1 is the status code from WorkerMessageHandler's file download; obj holds the
            // file name, but only the status is broadcast.
            case 1008:
                service.broadcastUpgradeStatus(message.arg1);
                break;

            default:
        }
    }
}
