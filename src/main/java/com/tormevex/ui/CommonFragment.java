/*
 * Serves as the base for list pages. Every view change goes through requestLoad, which passes a
 * state id to the controller, a StateMachine holding this fragment as its listener, and onSelected
 * then shows or hides the loading bar, list and empty view for that id. listView, adapter,
 * videoList and bottomBar are left null here for subclasses to fill, and initView builds the
 * loading and empty wrappers. Followed-list and download observers call back into
 * onFollowedListChanged and onDownloadListChanged, and onDestroy sends state 7, unregisters the
 * followed observer and cancels list loading.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.adapter.BaseListAdapter;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Episode;
import com.tormevex.data.FollowedList;
import com.tormevex.data.Video;
import com.tormevex.data.VideoList;
import com.tormevex.follow.FavoriteManager;
import com.tormevex.log.IntentLauncher;
import com.tormevex.log.Logger;
import com.tormevex.log.UMengStats;
import com.tormevex.ui.component.EmptyListView;
import com.tormevex.ui.component.StateMachine;
import com.tormevex.ui.component.LoadingBarView;
import com.tormevex.ui.component.PageEventListener;
import com.tormevex.ui.component.PageStates;
import com.tormevex.ui.component.StateEvent;
import com.tormevex.ui.component.XListView;

import java.util.List;

/**
 * Base list page. It drives loading, list, empty and intro views from the StateMachine state
 * codes 100 to 104 and keeps followed and download observers in step with the list.
 */
@SuppressWarnings("all")
public class CommonFragment extends Fragment implements PageEventListener,
		PageStates {

	/**
	 * Replaced on each registerFollowedObserver call, after the previous instance is unregistered.
	 */
	protected FollowedListObserver followedObserver;
	protected DownloadListObserver downloadObserver;
	protected XListView listView;
	protected BaseAdapter adapter;
	protected LoadingBarView loadingBar;
	protected EmptyListView emptyView;
	protected LinearLayout bottomBar;
	protected View rootView;
	protected VideoList videoList;
	/**
	 * Built once by initController from the constructor; getController and requestLoad rebuild it
	 * only if it is null.
	 */
	private StateMachine controller;
	/**
	 * The constructor overwrites this default with the runtime class's simple name before building
	 * the controller, which is created with this tag.
	 */
	String logTag = "FragmentCommon";
	private ProgressDialog progressDialog = null;

	protected void hideEmptyView() {
		if (emptyView != null) {
			emptyView.hide();
		}
	}

	/**
	 * Moves the selection so the last played episode, read from AppConfig by video id, sits one
	 * row below the top: a match at index 5 selects 4, and a match at index 0 selects 0. It
	 * returns without scrolling for a null video, an id of 0, a null episode list or no matching
	 * key.
	 */
	protected void scrollToEpisode(Video video, AbsListView listView) {
		if (video == null || video.mBaiduId == 0) {
			return;
		}
		List episodeList = video.getCurrentEpisodeList();
		if (episodeList == null) {
			return;
		}
		for (int i = 0; i < episodeList.size(); i++) {
			Episode episode = (Episode) episodeList.get(i);
			String currentId = AppConfig.getEpisodeKey(video.mType, episode);
			// The last played episode depends only on the video id, so it is the same on every
			// pass of the loop.
			String playedId = AppConfig.getLastEpisode(video.mBaiduId);
			if (currentId.equals(playedId)) {
				listView.setSelection(i == 0 ? 0 : i - 1);
				break;
			}
		}
	}

	private int status = -1;
	/**
	 * Empty until setLauncherName is called; getDisplayName uses it while videoList is null.
	 */
	private String launcherName = "";
	/**
	 * Written to the section info text view, saved in onSaveInstanceState and restored in
	 * onCreateView.
	 */
	private String introText = "";
	private int pageType = 0;

	/**
	 * The null guard means a second call keeps the existing machine and its selected state.
	 */
	private void initController() {
		if (controller == null) {
			controller = new StateMachine(logTag);
			controller.replaceItems(STATE_IDS, STATE_NAMES);
			controller.setListener(this);
		}
	}

	/**
	 * logTag must be set before initController, because the StateMachine is created with it.
	 */
	public CommonFragment() {
		super();
		logTag = getClass().getSimpleName();
		initController();
	}

	public static CommonFragment newInstance(int status, String launcherName) {
		CommonFragment f = new CommonFragment();
		f.setStatus(status);
		f.setLauncherName(launcherName);
		return f;
	}

	/**
	 * Approves every event, so this class never blocks a state change.
	 */
	@Override
	public boolean canSelect(StateEvent e) {
		return true;
	}

	/**
	 * Package-private so PlayPromptClickListener can call it after its prompt. The episode is
	 * stored as the video's current one before the player starts, and the intent carries only
	 * playMode as an extra; nothing happens if either argument is null.
	 */
	void launchVideoPlayer(Video video, Episode episode, int playMode) {
		if (video != null && episode != null) {
			video.setCurrentEpisode(episode);
			Intent intent = new Intent(getActivity(), ActivityVideoPlayer.class);
			intent.putExtra("playMode", playMode);
			IntentLauncher.launch(getActivity(), intent);
		}
	}

	protected void unregisterFollowedObserver() {
		Logger.debug(logTag, getDisplayName()
				+ ": unregisterFollowedListObserver()");
		AppManager.getInstance().unregisterFollowedListObserver(
				followedObserver);
	}

	protected void refreshList() {
		// DO NOTHING
	}

	protected void onDownloadListChanged() {
		// DO NOTHING
	}

	public String getLogTag() {
		return logTag;
	}

	public StateMachine getController() {
		if (controller == null) {
			initController();
		}
		return controller;
	}

	public String getLauncherName() {
		return launcherName;
	}

	protected int getPageType() {
		return pageType;
	}

	/**
	 * Used as the page name in log lines: the list's tag once a videoList exists, otherwise the
	 * launcher name.
	 */
	protected String getDisplayName() {
		return (videoList != null) ? videoList.getTag() : getLauncherName();
	}

	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void showListView() {
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideListView() {
		if (listView != null) {
			listView.setVisibility(View.INVISIBLE);
		}
	}

	protected void showLoading() {
		if (loadingBar != null) {
			loadingBar.show();
		}
	}

	protected void hideLoading() {
		if (loadingBar != null) {
			loadingBar.hide();
		}
	}

	/**
	 * The old observer is unregistered before a fresh one wrapping this fragment is registered
	 * with AppManager.
	 */
	protected void registerFollowedObserver() {
		Logger.debug(logTag, getDisplayName()
				+ ": registerFollowedListObserver()");
		AppManager.getInstance().unregisterFollowedListObserver(
				followedObserver);
		followedObserver = new FollowedListObserver(this);
		AppManager.getInstance().registerFollowedListObserver(followedObserver);
	}

	// 追剧列表相关方法 =====================================================
	protected void onFollowedListChanged() {
		// Returns early until both the adapter and the list have been set.
		if (adapter == null || videoList == null) {
			return;
		}
		// Follow flags are resynced only while the list is shown (102) or for ids outside 100 to
		// 104; while loading (100, 101) or showing the failed or empty page (103, 104) the change
		// is only logged.
		switch (controller.getSelectedId()) {
		case 100:
		case 101:
			Logger.warn(logTag, "onFollowedListChanged(): " + getDisplayName()
					+ ": [" + controller.getSelectedName() + "], list size["
					+ videoList.size() + "] -> Waiting for response, "
					+ "nothing to do.");
			break;
		case 103:
		case 104:
			Logger.warn(logTag, "onFollowedListChanged(): " + getDisplayName()
					+ ": [" + controller.getSelectedName() + "], list size["
					+ videoList.size() + "] -> nothing to be synced.");
			break;
		case 102:
			Logger.debug(logTag, "onFollowedListChanged(): " + getDisplayName()
					+ ": [" + controller.getSelectedName() + "], list size["
					+ videoList.size() + "] -> sync with [追剧列表]");
			syncFollowedState();
			adapter.notifyDataSetChanged();
			break;
		default:
			Logger.warn(logTag, "onFollowedListChanged(): " + getDisplayName()
					+ ": [" + controller.getSelectedName() + "], list size["
					+ videoList.size() + "] -> sync with [追剧列表]");
			syncFollowedState();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Rebuilds every follow flag from scratch: all list videos are unfollowed, then each one equal
	 * to a followed video is followed again. The nested loops make followed size times list size
	 * equals calls, for example 20 followed and 50 listed give 1000. A null followed list or
	 * videoList leaves the flags untouched.
	 */
	protected void syncFollowedState() {
		FollowedList followedList = FavoriteManager.getInstance().getFollowedList();
		if (followedList != null && videoList != null) {
			videoList.unfollowAll();
			for (Video srcVideo : (Iterable<Video>) followedList) {
				for (Video dstVideo : (Iterable<Video>) videoList) {
					if (dstVideo.equals(srcVideo)) {
						dstVideo.follow();
					}
				}
			}
		}
	}

	// 下载列表相关方法 ===================================================
	protected void registerDownloadObserver() {
		Logger.debug(logTag, getDisplayName()
				+ ": registerDownloadListObserver()");
		// Same replace-then-register order as registerFollowedObserver, but against
		// DownloadCenter.
		DownloadCenter.getInstance().unregisterObserver(downloadObserver);
		downloadObserver = new DownloadListObserver(this);
		DownloadCenter.getInstance().registerObserver(downloadObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(logTag, "onCreateView(): " + getDisplayName());

		// 恢复简介内容
		if (savedInstanceState != null) {
			// Bundle.getString gives null when the key is missing, and that null replaces the
			// current intro text.
			introText = savedInstanceState.getString("introText");
			Logger.debug(logTag, "restored instance state: intro text = "
					+ introText);
		}
		// The fragment keeps rootView between calls, so only the first call inflates the layout
		// and writes the intro text; later calls reuse the cached view.
		if (rootView == null) {
			Logger.verbose(logTag, getDisplayName()
					+ ": 用新创建的 root view 显示");
			rootView = inflater.inflate(R.layout.fragment_common, container,
					false);
			updateIntroText();
		} else {
			Logger.verbose(logTag, getDisplayName() + ": 用缓存的 root view 直接显示");
		}
		// Runs on every call, cached view or not, so each time the view is shown the page restarts
		// in the loading state with the list hidden.
		requestLoad(100);

		// 注意：切换标签时，避免“rootView 的parent 已存在”的异常
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Until this runs, loadingBar and emptyView are null and the show and hide helpers do nothing.
	 * The empty view's button is wired to refreshList.
	 */
	protected void initView(View rootView) {
		Logger.debug(logTag, "initView(): " + getDisplayName());
		loadingBar = new LoadingBarView(rootView
				.findViewById(R.id.layout_loading_bar));
		emptyView = new EmptyListView(rootView
				.findViewById(R.id.layout_empty_list));
		emptyView.setRefreshListener(new EmptyListClickListener(this));
	}

	/**
	 * Turns on multi-choice edit mode. Only listView is null-checked, so adapter and bottomBar
	 * must already be set.
	 */
	protected void enableSelection(ListView listView, BaseListAdapter adapter) {
		if (listView != null) {
			listView.setItemsCanFocus(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			adapter.setEditMode(true);
			adapter.notifyDataSetChanged();
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	protected void playEpisode(Episode episode) {
		playEpisodeWithMode(episode, 0);
	}

	/**
	 * The video comes from AppManager's current video, not from the episode. UMengStats is told of
	 * the play before the null check, so that call happens even when no video is set.
	 */
	protected void playEpisodeWithMode(Episode episode, int playMode) {
		Video video = AppManager.getInstance().getCurrentVideo();
		UMengStats.onVideoPlay(getActivity(), video);
		if (video != null && episode != null) {
			// A non-downloaded episode from a WebView-only site gets a prompt while its preference
			// is true; the prompt's button turns the preference off and then plays. Downloaded
			// episodes and other sites play straight away.
			if (AppConfig.isWebViewOnlySite(episode.mSite) && !episode.isDownloaded()) {
				if (AppConfig.getPreferences().getBoolean(
						"show_prompt_only_webview_play", true)) {
					// 剧集源只能用 WebView 播放时，先提示
					new AlertDialog.Builder(getActivity())
							.setTitle("视频播放")
							.setMessage(
									getString(R.string.error_only_webview_play))
							.setPositiveButton("知道了",
									new PlayPromptClickListener(this, video,
											episode, playMode)).show();
				} else {
					launchVideoPlayer(video, episode, playMode);
				}
			} else {
				launchVideoPlayer(video, episode, playMode);
			}
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.error_no_video_source),
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void openDetail(Video video) {
		openDetailActivity(video, logTag);
	}

	/**
	 * Stores the video as AppManager's current video, then opens ActivityDetail with command 200,
	 * the video id, type and launcher as extras. video must not be null, since its fields are
	 * read.
	 */
	protected void openDetailActivity(Video video, String launcher) {
		AppManager.getInstance().setCurrentVideo(video);
		Intent intent = new Intent(getActivity(), ActivityDetail.class);
		intent.putExtra("cmd", 200);
		intent.putExtra("video_id", video.mBaiduId);
		intent.putExtra("type", video.mType);
		intent.putExtra("launcher", launcher);
		IntentLauncher.launch(getActivity(), intent);
	}

	/**
	 * Stops any pull-to-refresh or load-more in progress; onSelected calls it for states 102, 103
	 * and 104.
	 */
	protected void resetListView(XListView listView) {
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			listView.setRefreshTime(null);
		}
	}

	public void setLauncherName(String launcherName) {
		this.launcherName = launcherName;
	}

	/**
	 * Keeps the dialog so dismissProgress can close it.
	 */
	protected void showProgress(String title, String msg, boolean cancelable) {
		progressDialog = ProgressDialog.show(getActivity(), title, msg, true,
				cancelable);
	}

	protected void unregisterDownloadObserver() {
		Logger.debug(logTag, getDisplayName()
				+ ": unregisterDownloadListObserver()");
		DownloadCenter.getInstance().unregisterObserver(downloadObserver);
	}

	/**
	 * All state changes go through the controller. onSelected then updates the views.
	 */
	public void requestLoad(int input) {
		if (controller == null) {
			initController();
		}
		getController().select(input);
	}

	/**
	 * Reverses enableSelection with the same precondition on adapter and bottomBar; INVISIBLE
	 * keeps the bar's space in the layout.
	 */
	protected void disableSelection(ListView listView, BaseListAdapter adapter) {
		if (listView != null) {
			listView.setItemsCanFocus(true);
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			adapter.setEditMode(false);
			adapter.notifyDataSetChanged();
			bottomBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onSelected(StateEvent e) {
		switch (e.getId()) {
		// 100: initial load, with the list hidden and the loading bar shown.
		case 100:
			hideEmptyView();
			if (listView != null) {
				listView.setVisibility(View.INVISIBLE);
			}
			showLoading();
			break;
		// 101: a list already on screen stays there with the bar hidden; otherwise the bar is
		// shown.
		case 101:
			hideEmptyView();
			if (listView != null && listView.getVisibility() == View.VISIBLE) {
				hideLoading();
			} else {
				showLoading();
			}
			break;
		// 102: list loaded, so it is shown and the bar and empty view are hidden.
		case 102:
			resetListView(listView);
			hideEmptyView();
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
			hideLoading();
			break;
		case 103:
			// 列表加载失败
			resetListView(listView);
			showEmptyMessage(getString(R.string.error_list_loading_failed));
			if (listView != null) {
				listView.setVisibility(View.INVISIBLE);
			}
			hideLoading();
			break;
		case 104:
			// 列表空
			resetListView(listView);
			showEmptyMessage(getString(R.string.error_list_empty));
			if (listView != null) {
				listView.setVisibility(View.INVISIBLE);
			}
			hideLoading();
			break;
		// Other ids, such as the 7 sent from onDestroy, change no views.
		default:
			break;
		}
	}

	/**
	 * The text view is updated only when rootView exists; otherwise the value is kept and written
	 * when onCreateView first inflates the layout.
	 */
	public void setIntroText(String introText) {
		this.introText = introText;
		updateIntroText();
	}

	// 简介相关方法 ========================================================
	private void updateIntroText() {
		if (rootView != null) {
			((TextView) rootView.findViewById(R.id.id_text_section_info))
					.setText(introText);
		}
	}

	public void setStatus(int status) {
		this.status = status;
	}

	protected void showEmptyMessage(String msg) {
		if (emptyView != null) {
			emptyView.show();
			emptyView.setEmptyText(msg);
		}
	}

	protected void setPageType(int pageType) {
		this.pageType = pageType;
	}

	/**
	 * Only introText is written; onCreateView reads it back from the restored bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("introText", introText);
		Logger.debug(logTag, getDisplayName()
				+ ": onSaveInstanceState(): intro text = " + introText);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * State 7 is outside the ids onSelected handles, so the views are left as they are. The
	 * download observer is not unregistered here, so a subclass that registers it has to
	 * unregister it itself.
	 */
	@Override
	public void onDestroy() {
		requestLoad(7);
		unregisterFollowedObserver();
		if (videoList != null) {
			videoList.cancelLoading();
		}
		super.onDestroy();
	}
}
