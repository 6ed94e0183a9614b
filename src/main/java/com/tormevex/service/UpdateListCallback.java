/*
 * Completes an update-list fetch for one mode. Both outcomes drop the request from the service's
 * active lists. Success also schedules the next collection update and hands the list over. Failure
 * schedules nothing and shows a short toast, but only in toast mode.
 */
package com.tormevex.service;

import android.widget.Toast;

import com.tormevex.data.UpdateList;
import com.tormevex.data.VideoList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.log.Logger;

class UpdateListCallback implements VideoListCallback {
    final UpdateList updateList;
    final int type;
    final SHQService service;

    UpdateListCallback(final SHQService service, final UpdateList list, final int type) {
        this.service = service;
        this.updateList = list;
        this.type = type;
    }

    @Override
    public void onFailed() {
        Logger.warn("com.tormevex.android.HomeService", "checkUpdateList(): update list fetch failed");
        service.activeLists.remove(this.updateList);

        if (this.type == SHQService.MODE_SHOW_TOAST)
            Toast.makeText(service, "[\u8ffd\u5267\u795e\u5668]: \u83b7\u53d6\u6536\u85cf\u66f4\u65b0\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onListLoaded(final VideoList list, final int count) {
        Logger.debug("com.tormevex.android.HomeService", "checkUpdateList(): update list fetch ok");

        service.activeLists.remove(this.updateList);
        // Scheduling comes before onUpdateListReady, so the next check is set before the list is
        // handled.
        service.scheduleNextCollectionUpdate();
        service.onUpdateListReady(list, this.type);
    }
}
