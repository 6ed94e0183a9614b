/*
 * Refreshes the downloading adapter on the custom progress broadcast that DownloadFragment
 * registers in onResume.
 */
package com.tormevex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormevex.data.Video;

class DownloadProgressReceiver extends BroadcastReceiver {

    final DownloadFragment fragment;

    DownloadProgressReceiver(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.tormevex.DOWNLOAD_PROGRESS.RECEIVER")) {
            // state falls back to -1 and id to 0 when absent. For states 1 to 3 the adapter
            // refreshes only if id matches a video's mBaiduId in the downloading list. Any other
            // state, a missing one included, refreshes it without a check. Example: state 2 with
            // an id not in the list leaves the adapter alone.
            int downloadStatus = intent.getIntExtra("state", -1);
            int videoId = intent.getIntExtra("id", 0);
            switch (downloadStatus) {
                case 1:
                case 2:
                case 3:
                    for (Video video : fragment.downloadingList) {
                        if (video.mBaiduId == videoId) {
                            fragment.downloadingAdapter.notifyDataSetChanged();
                            // This break leaves only the for loop; the next break ends the case.
                            break;
                        }
                    }
                    break;
                default:
                    fragment.downloadingAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
