/*
 * Shows a video's episodes in a grid where the user ticks episodes, selects or unselects all,
 * toggles auto-download and starts a download. video, episodes, listAdapter and tipView come from
 * EpisodeBaseFragment, and initView and initData override its hooks: initView binds the toolbar
 * and creates the grid adapter, then initData hands it the episode list. The small listener
 * classes in this package keep a reference back to this fragment and act on its episodes,
 * episodeAdapter and allSelected fields.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.adapter.EpisodeGridAdapter;
import com.tormevex.app.AppConfig;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Episode;
import com.tormevex.data.Episodes;
import com.tormevex.log.Logger;
import com.tormevex.log.UMengStats;
import com.tormevex.ui.component.TipView;

import java.util.List;

@SuppressWarnings("all")
public class DetailDownloadFragment extends EpisodeBaseFragment {

	private GridView episodeGrid;
	/**
	 * Package-private so the grid and button listeners can redraw it.
	 */
	EpisodeGridAdapter episodeAdapter;
	/**
	 * Chooses the direction of the next select-all click; only SelectAllClickListener changes it,
	 * and single-episode taps do not.
	 */
	boolean allSelected = false;	

	public static DetailDownloadFragment newInstance(int status,
			String launcherName, int layoutId) {
		DetailDownloadFragment fragment = new DetailDownloadFragment();
		fragment.setStatus(status);
		fragment.setLauncherName(launcherName);
		fragment.setLayoutId(layoutId);
		return fragment;
	}

	/**
	 * Leaves the grid without an adapter when there are no episodes.
	 */
	private void initEpisodeList() {
		Logger.debug("FragmentDetailDownload", "initEpisodeList()");
		if (episodes != null) {
			episodeAdapter.setEpisodes(episodes.getEpisodeList());
			episodeGrid.setAdapter(episodeAdapter);
		}
	}

	/**
	 * The toolbar and its three controls are bound only when episodes exist; otherwise the bar is
	 * hidden and no listeners are set.
	 */
	private void setupToolbar(View v) {
		Logger.debug("FragmentDetailDownload", "setupToolbar()");
		LinearLayout bar = (LinearLayout) v
				.findViewById(R.id.id_layout_detail_toolbar);
		if (episodes != null) {
			bar.setVisibility(View.VISIBLE);
			bindStartButton(v);
			bindSelectAllButton(v);
			bindAutoDownloadCheck(v);
		} else {
			bar.setVisibility(View.INVISIBLE);
		}
	}

	private void bindStartButton(View v) {
		Button btnStart = (Button) v
				.findViewById(R.id.id_button_detail_start_download);
		btnStart.setClickable(true);
		btnStart.setOnClickListener(new DownloadButtonClickListener(this));
	}

	private void bindSelectAllButton(View v) {
		Button btnSelect = (Button) v
				.findViewById(R.id.id_button_detail_select_all);
		btnSelect.setOnClickListener(new SelectAllClickListener(this, btnSelect));
	}

	/**
	 * The auto-download preference key also serves as the log tag. setChecked runs before the
	 * listener is attached, so showing the stored value does not write it back.
	 */
	private void bindAutoDownloadCheck(View v) {
		CheckBox checkAutoDownload = (CheckBox) v
				.findViewById(R.id.id_checkbox_detail_auto_download);
		String logTag = AppConfig.getAutoDownloadKey(video.mBaiduId);
		boolean isAutoDlc = AppConfig.isAutoDownload(video.mBaiduId);
		Logger.info("FragmentDetailDownload", logTag + ": " + isAutoDlc);
		checkAutoDownload.setChecked(isAutoDlc);
		checkAutoDownload.setOnCheckedChangeListener(new AutoDownloadCheckListener(
				this, logTag));
	}

	/**
	 * The adapter is created here and given its data later in initData. initView must
	 * therefore run first.
	 */
	private void initEpisodeGrid(View v) {
		Logger.debug("FragmentDetailDownload", "initEpisodeGridView()");
		episodeGrid = (GridView) v.findViewById(R.id.id_detail_grid_episode);
		episodeAdapter = new EpisodeGridAdapter(getActivity());
		// The base class's listAdapter points at the same grid adapter.
		listAdapter = episodeAdapter;
		// The tip view belongs to the activity's layout, as in EpisodeListFragment.
		tipView = new TipView(getActivity().findViewById(R.id.layout_tip));
		episodeGrid.setOnItemClickListener(new EpisodeItemClickListener(this));
	}

	@Override
	protected void initData() {
		initEpisodeList();
	}

	@Override
	protected void initView(View v) {
		// setupToolbar may run before the grid is built because its listeners read episodeAdapter
		// only when clicked.
		Logger.debug("FragmentDetailDownload", "initView()");
		setupToolbar(v);
		initEpisodeGrid(v);
	}

	/**
	 * Works only for cacheable target sites. The whole video is added to the download queue once,
	 * as soon as any selected episode is found, and then the queue is refreshed and started. It
	 * reads the video's current episodes, not the fragment's episodes field.
	 */
	public void startDownload() {
		// 加入下载列表，更新界面
		boolean isCacheable = AppConfig.isCacheableSite(video.getTargetSite());
		if (isCacheable) {
			Episodes currentEpisodes = video.getCurrentEpisodes();
			if (currentEpisodes != null) {
				boolean stateChanged = false;
				List<Episode> episodes = currentEpisodes.getEpisodeList();
				if (episodes != null) {
					for (Episode episode : episodes) {
						if (episode != null && episode.isSelected()) {
							// 标记加入下载队列的视频
							stateChanged = true;
							DownloadCenter.getInstance().addToDownloading(
									video);
							// One selected episode is enough; the video is queued once however
							// many are selected.
							break;
						}
					}
				}
				if (stateChanged) {
					// 刷新下载队列，立即启动队列
					DownloadCenter.getInstance().notifyVideoChanged(video);
					DownloadCenter.getInstance().startPending();
					UMengStats.onVideoDownload(getActivity(), video);
					Toast.makeText(getActivity(),
							getString(R.string.abc_download_added),
							Toast.LENGTH_SHORT).show();
				} else {
					// 没有选中任何剧集
					Toast.makeText(getActivity(),
							getString(R.string.error_nothing_to_download),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.error_no_video_source),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// 剧集源不能缓存
			if (AppConfig.getPreferences().getBoolean(
					"show_prompt_non_cacheable_video_source", true)) {
				new AlertDialog.Builder(getActivity())
						.setTitle("视频缓存")
						.setMessage(
								getString(R.string.error_non_cacheabled_video_source))
						.setPositiveButton("知道了",
								new NonCacheablePromptClickListener(this))
						.show();
			} else {
				Toast.makeText(
						getActivity(),
						getString(R.string.error_non_cacheabled_video_source),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the last-played scroll on every resume; GridView is the AbsListView the
		// helper expects.
		scrollToEpisode(video, episodeGrid);
	}

}
