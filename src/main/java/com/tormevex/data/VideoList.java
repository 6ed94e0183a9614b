/*
 * A linked list of videos that fills itself one page at a time from a server query; subclasses
 * supply the query through getQueryString. loadFirstPage and loadNextPage set the page index and
 * start a TalkTask. While that task runs, a two-state machine (0 idle, 1 processing) turns away
 * any new request. VideoListPageListener returns the list to idle, clears it for page 0, and calls
 * onLoadSuccess or onLoadFailure. onLoadSuccess parses a JSON array and appends the videos. The
 * state machine is created lazily on first use.
 */
package com.tormevex.data;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.log.Logger;
import com.tormevex.log.UMengStats;
import com.tormevex.net.TalkTask;
import com.tormevex.ui.component.StateMachine;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoList extends LinkedList<Video> {
	private static final long serialVersionUID = -6754697033127023064L;
	private String TAG = "VideoList";
	/**
	 * Zero-based; the request sends pageIndex + 1 as p.
	 */
	protected transient int pageIndex = 0;
	
	// state codes: 0 = idle, 1 = processing
	private static final int[] STATE_CODES = {
		0, 
		1
	};
	private static final String[] STATE_NAMES = {
		"STATE_IDLE", 
		"STATE_PROCESSING"
	};
	private transient StateMachine stateMachine;
	
	/**
	 * Creates the machine only once, owned by the current tag and starting at 0 (idle).
	 */
	private void initStateMachine() {
		if(stateMachine == null) {
			stateMachine = new StateMachine(TAG);
			stateMachine.replaceItems(STATE_CODES, STATE_NAMES);
			stateMachine.select(0);;
		}
	}
	
    /**
     * Holds tasks started by loadPage; cancelLoading cancels the running ones and empties it.
     */
    final transient List pendingTasks = new LinkedList();
    
    transient VideoListCallback listener;
    transient AsyncTask loadTask;
    private transient long lastLoadTime = 0;
    /**
     * Milliseconds since the last loadPage call; reported as load time in the stats after success
     * or failure.
     */
    protected long getElapsedTime() {
    	return System.currentTimeMillis() - lastLoadTime;
    }
    
    protected StateMachine getStateMachine() {
    	if(null == stateMachine) initStateMachine();
    	return stateMachine;
    }
    
    /**
     * The base version returns null, so a subclass that doesn't override it hands a null query to
     * the task.
     */
    protected String getQueryString(int page) {
    	Logger.error(TAG, "Subclass must override this method to provide their own query string");
    	return null;
    }
    
	/**
	 * Returns only the query suffix, not the full URL: '?' if url ends with '/', '&' otherwise,
	 * then the 1-based page and the page size. Example: "x/" with page 0 gives "?p=1&n=" followed
	 * by PAGE_SIZE.
	 */
	protected String buildPageParams(String url, int page) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url.endsWith("/")?"?":"&");
		urlBuilder.append("p=");
		urlBuilder.append(page+1);
		urlBuilder.append("&n=");
		urlBuilder.append(AppConfig.PAGE_SIZE);
		return urlBuilder.toString();
	}
	
    protected void setState(int name) {
    	if(stateMachine == null) 
    		initStateMachine();
    	getStateMachine().select(name);
    }
    
    /**
     * Parsing runs before the time is measured, so the reported time includes parsing. size()
     * counts every item in the list, not only this page's items.
     */
    protected void onLoadSuccess(Message msg, VideoListCallback listener) {
    	String response = (String) msg.obj;
		parseVideoJson(response, listener);
		UMengStats.onListLoadTime(AppManager.getInstance().getContext(), 
				getTag(), size(), (int) getElapsedTime());
    }
    protected void onLoadFailure(Message msg, VideoListCallback listener) {
		// Reports 0 items along with the time taken before the failure.
		UMengStats.onListLoadFailedTime(AppManager.getInstance().getContext(), 
				getTag(), 0, (int) getElapsedTime());
    	if(listener != null)
    		listener.onFailed();
    }

	public synchronized void cancelLoading() {
		// Only acts while processing. It cancels the tasks that are still running, drops every
		// pending entry, and returns to idle so the next load is accepted.
		if(getStateMachine().getSelectedId() == 1) {
			if(pendingTasks != null) {
				Iterator iter = pendingTasks.iterator();
				while(iter.hasNext()) {
					AsyncTask task = (AsyncTask) iter.next();
					if(task.getStatus() == AsyncTask.Status.RUNNING) {
						Logger.debug(TAG, "cancel(): task cancelled: [" + task.toString() +"]");
						task.cancel(true);
					}
				}
				pendingTasks.clear();
			}
			setState(0);
		}
	}
    
	protected void loadPage(int page) {
		//for debugging
		Logger.debug(TAG, "loadPage(" + (page+1) + ")");
		
		// Goes busy and records the start time before the task starts, so getElapsedTime measures
		// from the request.
		setState(1);
		lastLoadTime = System.currentTimeMillis();
		
		// loadTask holds only the newest task, and that is the entry the page listener removes
		// from pendingTasks.
		loadTask = new TalkTask(0, new VideoListPageListener(this, page))
    				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getQueryString(page));
		pendingTasks.add(loadTask);
	}
	
	/**
	 * Requests made while busy are ignored, but the caller still gets onFailed so it can stop
	 * its progress display.
	 */
	public void loadNextPage(VideoListCallback listener) {
		if(getStateMachine().getSelectedId() == 0) {
			this.listener = listener;
			// pageIndex goes up before the load and isn't lowered if the load fails, so the next
			// call asks for the page after it.
			pageIndex += 1; 
			loadPage(pageIndex);
		}else {
			Logger.warn(TAG, "ignore loading request: previous request is still under processing...");
			if(listener != null)
				listener.onFailed();
		}
	}

	public void loadFirstPage(VideoListCallback listener) {
		if(getStateMachine().getSelectedId() == 0) {
			this.listener = listener;
			// Restarts at page 0; the page listener clears the old items only once this page
			// succeeds.
			pageIndex = 0;
			loadPage(pageIndex);
		}else {
			Logger.warn(TAG, "ignore loading request: previous request is still under processing...");
			if(listener != null)
				listener.onFailed();
		}
	}
	
	public String getTag() {
		return TAG;
	}
    
	public void setTag(String tag) {
		TAG = tag;
		// Also renames the state machine's owner, creating the machine if it doesn't exist yet.
		getStateMachine().setOwner(TAG);
	}
    
	/**
	 * The callback gets onListLoaded with the raw array length, counting entries that
	 * parseFromJson rejected; empty input and parse errors report onFailed instead.
	 */
	private void parseVideoJson(String response, VideoListCallback listener) {
		if(TextUtils.isEmpty(response)) {
			if (listener != null) listener.onFailed();
			return;
		}
		boolean hasError = false;
        try {
            JSONArray arr = new JSONArray(response);
            int jsonSize = arr.length();
        	// An empty array reports onListLoaded with 0 and not a failure.
        	if(jsonSize > 0) {
            	try {
	                for (int i = 0; i < jsonSize; i++) {
	                	Video video = new Video();
	                	if(video.parseFromJson(arr.getJSONObject(i)))
	                		add(video);
	                }
	                if (listener != null) listener.onListLoaded(this,jsonSize);
            	} catch (JSONException je) {
                    Logger.warn(TAG, "createVideoList(): json failed: " + je.getMessage());
                    hasError = true;
            	}
        	}else {
        		if (listener != null) listener.onListLoaded(this,0);
        	}
        } catch (JSONException je) {
        	Logger.warn(TAG, "createVideoList(): json failed: " + je.getMessage());
        	hasError = true;
        }
        if(hasError && listener != null) listener.onFailed();
	}
	
	public synchronized void sort() {
		// The base version only logs an error and leaves the order unchanged.
		Logger.error(TAG,  "error: subclass should override sort() to sort the list");
	}
	
    public void unfollowAll() {
        for (Video v : this) {
        	v.unfollow();
        }
    }
    
	public void dumpVideos(int lowerBound) {
		if(AppConfig.DEBUG && lowerBound >= 0) {
			String tag = getTag();
			Logger.debug(TAG, tag + ": dump(): list size[" + size() + "]");
			for(int i = lowerBound; i < size(); i++) {
				Video v = get(i);
				v.printDebugInfo(i+1);
			}
		}
	}
	
	public void dumpAllVideos() {
		dumpVideos(0);
	}
	
    /**
     * 选中所有视频项目
     */
    public void selectAllVideos() {
        for (Video v : this) {
        	v.select();
        }
    }
    /**
     * 取消选中所有视频项目
     */
    public void deselectAllVideos() {
        for (Video v : this) {
        	v.deselect();
        }
    }

    public int countSelected() {
    	int count = 0;
        for (Video v : this) {
            // Adds one for each selected video; an empty list gives 0.
            count = v.isSelected() ? count + 1 : count;
        }
        return count;
    }
}
