/*
 * Receives the result of one page load for a VideoList. It removes the list's current load task
 * from the pending set and sets the list back to idle. On what 0 it clears the list for page 0 and
 * passes the message to onLoadSuccess; on what 1 it passes it to onLoadFailure.
 */
package com.tormevex.data;

import android.os.Message;

import com.tormevex.net.MessageListener;

class VideoListPageListener implements MessageListener {
    
	final VideoList list;
	final int page;
	
	VideoListPageListener(VideoList list, int page) { 
		this.list = list;
		this.page = page;
	}

	@Override
    public void onMessage(Message msg) {
		list.pendingTasks.remove(list.loadTask);
		list.setState(0);
		
        switch (msg.what) {
            case 0:
            	if(page <= 0) list.clear(); // 刷新后必须清空
            	// Uses the list's current listener, the one stored by the latest loadFirstPage or
            	// loadNextPage call.
            	list.onLoadSuccess(msg, list.listener);
                break;
            case 1:
            	list.onLoadFailure(msg, list.listener);
                break;
            default:
        }
    }
}
