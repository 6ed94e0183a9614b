/*
 * Completes a followed-list fetch. On either outcome the request's FollowedList is dropped from
 * the service's active lists and the result goes to handleFollowedList, with null standing for
 * failure.
 */
package com.tormevex.service;

import com.tormevex.data.FollowedList;
import com.tormevex.data.VideoList;
import com.tormevex.data.VideoListCallback;
import com.tormevex.log.Logger;

class FollowedListCallback implements VideoListCallback {
    int type;
    FollowedList list;
    SHQService service;

    @Override
    public void onFailed() {
        Logger.warn("com.tormevex.android.HomeService", "followed list fetch failed");
        service.activeLists.remove(list);
        service.handleFollowedList(null, this.type);
    }

    @Override
    public void onListLoaded(final VideoList list, final int count) {
        Logger.debug("com.tormevex.android.HomeService", "followed list fetch ok");
        // this.list is the request that is removed; the parameter list is the loaded data that is
        // passed on.
        service.activeLists.remove(this.list);
        service.handleFollowedList(list, this.type);
    }
}
