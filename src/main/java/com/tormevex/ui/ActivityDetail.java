/*
 * Loads and shows one video's detail screen. If AppManager's current video already has the
 * requested id, the header is drawn at once and only the episodes are loaded. Otherwise a fresh
 * Video is loaded by id through DetailLoadCallback. loadVideoDetail requests episodes with
 * DetailVideoCallback. applyVideoDetail then makes the video current, redraws the header and
 * rebuilds the pager. The static helpers take the activity as an argument so outside classes can
 * drive it. onDestroy closes the dialog and cancels the video's loading.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormevex.R;
import com.tormevex.adapter.MainPagerAdapter;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import com.tormevex.follow.FavoriteManager;
import com.tormevex.log.IntentLauncher;
import com.tormevex.log.Logger;
import com.tormevex.log.UMengStats;
import com.tormevex.ui.component.FollowButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Detail screen of one video: header (cover, title, info, follow, source and year), play and
 * download buttons, and a pager with the intro page (0) and the episode page (1). The episode page
 * is an EpisodeListFragment, or the DetailDownloadFragment after showDownloadSelection().
 */
public class ActivityDetail extends MainActivity {
	private static final String TAG = "ActivityDetail";

	Video video;
	ViewPager viewPager;
	/**
	 * Holds the pages currently in the pager. setPages removes exactly these before building new
	 * ones.
	 */
	private ArrayList fragments = new ArrayList();
	private int cmd;
	private int videoId;
	private String type;
	private String launcher;

	private ImageView coverView;
	private TextView titleView;
	private TextView infoView;
	private FollowButton followButton;
	private Button siteButton;
	private Button yearButton;
	private PopupMenu siteMenu;
	private PopupMenu yearMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate()");
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_detail);

		Intent intent = getIntent();
		// cmd and launcher are only stored and logged in this class.
		cmd = intent.getIntExtra("cmd", 0);
		videoId = intent.getIntExtra("video_id", 0);
		type = intent.getStringExtra("type");
		launcher = intent.getStringExtra("launcher");
		Logger.debug(TAG, "cmd[" + cmd + "] video_id[" + videoId + "] type[" + type + "] launcher[" + launcher + "]");

		coverView = (ImageView) findViewById(R.id.id_image_detail_cover);
		titleView = (TextView) findViewById(R.id.id_text_detail_title);
		infoView = (TextView) findViewById(R.id.id_text_detail_info);
		followButton = new FollowButton(findViewById(R.id.id_button_detail_follow),
				R.id.id_image_detail_follow, R.id.id_text_detail_follow);
		siteButton = (Button) findViewById(R.id.id_button_detail_site);
		yearButton = (Button) findViewById(R.id.id_button_detail_year);
		viewPager = (ViewPager) findViewById(R.id.id_detail_pager);
		findViewById(R.id.id_button_detail_play).setOnClickListener(new DetailPlayButtonListener(this));
		findViewById(R.id.id_button_detail_download).setOnClickListener(new DetailDownloadButtonListener(this));

		video = AppManager.getInstance().getCurrentVideo();
		resetLoadTimer();
		// An id mismatch, including a missing video_id that reads 0, means the current video
		// cannot be reused.
		if (video == null || video.mBaiduId != videoId) {
			// opened by id only (search, update notification): load the video info first
			video = new Video();
			video.mBaiduId = videoId;
			video.mType = type;
			// State 101 is set whenever a load starts. showVideo moves it to 102.
			setState(101);
			showProgressDialog(null, "正在加载...", true, null);
			video.loadVideoById(videoId, type, new DetailLoadCallback(this));
		} else {
			showVideo(video);
			// The dialog opened on either path is closed by showVideo.
			showProgressDialog(null, "正在加载...", true, null);
			loadVideoDetail(this, video);
		}
	}

	/**
	 * Empties the source menu before a reload; showVideo builds it again.
	 */
	void clearSites() {
		if (siteMenu != null) {
			// siteMenu is still null before the first showVideo.
			siteMenu.getMenu().clear();
		}
	}

	static void loadVideoDetail(ActivityDetail activity, Video video) {
		// Replaces the field so that onDestroy cancels the video actually being loaded.
		activity.video = video;
		activity.setState(101);
		video.loadEpisodes(new DetailVideoCallback(activity, video));
	}

	/**
	 * Shows the header with its source and year popups, without the pages (also when the episodes
	 * could not be loaded).
	 */
	void showVideo(Video video) {
		dismissProgressDialog();
		setState(102);
		// Can only mark the video followed; it never unfollows it here.
		if (FavoriteManager.getInstance().getFollowedList().contains(video)) {
			video.follow();
		}
		titleView.setText(video.mTitle);
		infoView.setText(video.mUpdateInfo);
		ImageLoader.getInstance().displayImage(video.mCoverImgvUrl, coverView);
		followButton.setImageResource(video.isFollowed() ? R.drawable.bg_detail_followed : R.drawable.bg_detail_follow);
		// Image and text both follow isFollowed, which the check above may just have set.
		followButton.setText(getString(video.isFollowed() ? R.string.abc_followed : R.string.abc_follow));
		followButton.getView().setOnClickListener(new FollowClickListener(this, video, followButton));

		siteMenu = new PopupMenu(this, siteButton);
		List sites = video.getCurrentSiteList();
		// A null site list leaves the menu empty. Item ids start at 1, so three sites give ids 1,
		// 2 and 3 in order.
		for (int i = 0; sites != null && i < sites.size(); i++) {
			siteMenu.getMenu().add(0, i + 1, i, AppConfig.getSiteName((String) sites.get(i)));
		}
		siteMenu.setOnMenuItemClickListener(new DetailSourceMenuListener(this, video));
		siteButton.setText(AppConfig.getSiteName(video.getTargetSite()));
		siteButton.setOnClickListener(new DetailMenuButtonListener(this, video));

		// The year menu and its listener are created even when there are no years, so showPlayMenu
		// never finds yearMenu null after showVideo.
		yearMenu = new PopupMenu(this, yearButton);
		Set years = video.getSortedYears();
		if (years != null) {
			int i = 0;
			for (Object year : years) {
				yearMenu.getMenu().add(0, i + 1, i, (String) year);
				i++;
			}
			yearButton.setText(video.getTargetYear());
			yearButton.setVisibility(View.VISIBLE);
		} else {
			// A null year set hides the button, so its popup cannot be opened.
			yearButton.setVisibility(View.GONE);
		}
		yearMenu.setOnMenuItemClickListener(new DetailYearMenuListener(this, video));
		yearButton.setOnClickListener(new DetailMenuButtonListener(this, video));
		// The tip shares the same listener, and showPlayMenu sends any anchor other than the two
		// buttons to playback.
		findViewById(R.id.layout_tip).setOnClickListener(new DetailMenuButtonListener(this, video));
	}

	/**
	 * Header and both pages for the current year and site of the video.
	 */
	static void applyVideoDetail(ActivityDetail activity, Video video) {
		activity.video = video;
		// Makes the video current so a later detail screen with the same id reuses it and the
		// player can read it.
		AppManager.getInstance().setCurrentVideo(video);
		activity.showVideo(video);
		activity.setPages(EpisodeListFragment.newInstance(1, "剧集", R.layout.fragment_episode_list));
	}

	/**
	 * Puts the intro page and the given episode page into the pager. The old pages are removed
	 * from the fragment manager first, or the pager would find and reuse them by their tags.
	 */
	private void setPages(CommonFragment episodePage) {
		// The page index is remembered so that rebuilding keeps the user on the same tab.
		int current = viewPager.getCurrentItem();
		// Detaching the adapter first stops the pager from working with fragments that are about
		// to be removed.
		viewPager.setAdapter(null);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Object f : fragments) {
			transaction.remove((Fragment) f);
		}
		// commitAllowingStateLoss avoids the exception a normal commit throws after state is
		// saved. executePendingTransactions makes the removal finish before the new adapter adds
		// pages.
		transaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();

		CommonFragment intro = CommonFragment.newInstance(0, "简介");
		// The intro page is rebuilt each time from the video's current text.
		intro.setIntroText(video.mIntro);
		fragments = new ArrayList();
		fragments.add(intro);
		fragments.add(episodePage);
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(current);
	}

	void showDownloadSelection() {
		setPages(DetailDownloadFragment.newInstance(1, "下载", R.layout.fragment_detail_download));
		// The second argument scrolls smoothly to the download page at index 1.
		viewPager.setCurrentItem(1, true);
	}

	/**
	 * The source button and the year button open their popups; the tip plays the last played
	 * episode.
	 */
	static void showPlayMenu(ActivityDetail activity, Video video, View anchor) {
		// Anchors are compared by identity with the activity's own buttons.
		if (anchor == activity.yearButton) {
			activity.yearMenu.show();
		} else if (anchor == activity.siteButton) {
			activity.siteMenu.show();
		} else {
			activity.playCurrentEpisode();
		}
	}

	static void onDownloadClick(ActivityDetail activity, Video video, View v) {
		// Always switches to the download page, whatever view was clicked.
		activity.showDownloadSelection();
	}

	/**
	 * Plays the last played episode (or the newest one); web-only sites prompt once first.
	 */
	void playCurrentEpisode() {
		Episode episode = video.lastPlayedEpisode();
		UMengStats.onVideoPlay(this, video);
		// Toasts an error when there is no episode to play.
		if (episode == null) {
			Toast.makeText(this, getString(R.string.error_no_video_source), Toast.LENGTH_SHORT).show();
		} else if (AppConfig.isWebViewOnlySite(episode.mSite) && !episode.isDownloaded()
				&& AppConfig.getPreferences().getBoolean("show_prompt_only_webview_play", true)) {
			// Reached only for a web-view-only site, an episode that is not downloaded, and the
			// preference on (true when unset). The positive button's listener gets the episode.
			new AlertDialog.Builder(this)
					.setTitle("视频播放")
					.setMessage(getString(R.string.error_only_webview_play))
					.setPositiveButton("知道了", new PlayPromptDialogListener(this, episode))
					.show();
		} else {
			playWithEpisode(this, episode);
		}
	}

	static void playWithEpisode(ActivityDetail activity, Episode episode) {
		// The intent carries only playMode 0, so the video and its current episode are set before
		// the player starts.
		AppManager.getInstance().setCurrentVideo(activity.video);
		activity.video.setCurrentEpisode(episode);
		Intent intent = new Intent(activity, ActivityVideoPlayer.class);
		intent.putExtra("playMode", 0);
		IntentLauncher.launch(activity, intent);
	}

	@Override
	protected void onResume() {
		UMengStats.onResume(this, TAG);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UMengStats.onPause(this, TAG);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes a loading dialog left open when the screen is destroyed mid-load, so its window
		// is not leaked.
		dismissProgressDialog();
		if (video != null) {
			// video is set in onCreate on both paths; this cancels any pending load of it.
			video.cancelLoading();
		}
		super.onDestroy();
	}
}
