/*
 * Lists the downloaded episodes of one video, found by id through DownloadCenter, and lets the
 * user select and delete them. The root view is built once per instance and then cached. The list
 * and toolbar are wired in initView, which onResume calls on the first resume, while episodes is
 * still null. Reloads come from pull-to-refresh, the download observer and refreshList, and all of
 * them go through refreshEpisodeList. A long press enters selection mode and the toolbar buttons
 * act on the selection. Deletions finish through EpisodeDeleteCallback, which posts the UI refresh
 * to mainHandler.
 */
package com.tormevex.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tormevex.R;
import com.tormevex.adapter.DownloadedEpisodeAdapter;
import com.tormevex.app.AppConfig;
import com.tormevex.data.DataManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import com.tormevex.log.IntentLauncher;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.XListView;

import java.util.LinkedList;
import java.util.List;

/**
 * 展示某一个视频的下载的剧集列表
 */
public class DownloadedVideoFragment extends CommonFragment {

    private final static String TAG = "FragmentDownloadedVideo";
    /**
     * Stays 0 until setVideoId runs or a saved state is restored; onCreateView looks the video up
     * by this id.
     */
    private int videoId = 0;

    Video video;
    /**
     * Null until the first onResume, which uses that null to decide whether to build the views.
     * The raw List holds Episode objects.
     */
    List episodes;
    DownloadedEpisodeAdapter episodeAdapter;
    /**
     * Delete callbacks may finish off the main thread, so list updates are posted through this
     * handler.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sets only the status and launcher name. The video id must come separately through setVideoId
     * before onCreateView looks it up.
     */
    public static DownloadedVideoFragment newInstance(int id, String name) {
        DownloadedVideoFragment instance = new DownloadedVideoFragment();
        instance.setStatus(id);
        instance.setLauncherName(name);
        return instance;
    }

    private void initEpisodeListView(View rootView) {
        Logger.debug(TAG, "initEpisodeListView(): " + getDisplayName());
        listView = (XListView) rootView.findViewById(R.id.id_list_downloaded_video);
        // Only pull-to-refresh is used here. Loading more is turned off, which is why
        // RefreshListener's onLoadMore does nothing.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new DownloadedVideoEpisodeClickListener(this));
        listView.setXListViewListener(new RefreshListener(this));
        listView.setOnItemLongClickListener(new EpisodeItemLongClickListener(this));

        episodeAdapter = new DownloadedEpisodeAdapter(getActivity());
        super.adapter = episodeAdapter;
        // onResume loads episodes just before it calls initView, so the adapter starts with the
        // current list.
        episodeAdapter.setData(episodes, video.mType);
        listView.setAdapter(episodeAdapter);
    }

    public void refreshEpisodeList() {
        // If the selected state is 101, the call returns with only a warning. This method sets 101
        // before reloading and replaces it with 102 afterwards.
        int state = getController().getSelectedId();

        if (state != 101) {
            Logger.debug(TAG, "refreshEpisodeList(): " + getDisplayName());
            requestLoad(101);
            // The reload runs synchronously between the two state changes, and the new list
            // replaces the adapter's data.
            episodes = video.getDownloadedEpisodes();
            episodeAdapter.setData(episodes, video.mType);
            requestLoad(102);
        } else {
            Logger.warn(TAG, "ignore [获取离线剧集] request: previous request is still under processing...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView()");

        // Restores the id after the fragment is recreated; it pairs with onSaveInstanceState.
        if (savedInstanceState != null) {
            videoId = savedInstanceState.getInt("videoId");
            Logger.debug(TAG, "restored instance state: video id = " + videoId);
        }

        if (rootView == null) {
            Logger.verbose(TAG, getDisplayName() + ": 用新创建的 root view 显示");
            video = DownloadCenter.findVideoById(videoId);
            // Registered once per instance, unregistered in onDestroy.
            registerDownloadObserver();

            rootView = inflater.inflate(R.layout.fragment_downloaded_video, container, false);
            // Views are not wired here; initView runs on the first onResume instead.
            requestLoad(102);
        } else {
            Logger.verbose(TAG, getDisplayName() + ": 用缓存的 root view 直接显示");
        }

        // The cached root view may still be attached to a previous parent; detach it first
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        initEpisodeListView(view);
        initToolbar(view);
    }

    @Override
    protected void onDownloadListChanged() {
        refreshEpisodeList();
    }

    @Override
    protected void refreshList() {
        refreshEpisodeList();
    }

    /**
     * Resolves the video right away so it is available before onCreateView runs.
     */
    public void setVideoId(int id) {
        videoId = id;
        video = DownloadCenter.findVideoById(videoId);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putInt("videoId", videoId);
        Logger.debug(TAG, getDisplayName() + ": onSaveInstanceState(): video id = " + videoId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume this loads the episodes, builds the list and toolbar, then requests
        // state 102. Later resumes reload through onDownloadListChanged, which calls
        // refreshEpisodeList.
        if (episodes == null) {
            episodes = video.getDownloadedEpisodes();
            initView(rootView);
            requestLoad(102);
        } else {
            onDownloadListChanged();
        }

        // Skipped when mBaiduId is 0. Otherwise the last-played episode id that AppConfig stores
        // for that id is highlighted in the adapter, and the list scrolls to it.
        if (video != null && video.mBaiduId != 0) {
            String id = AppConfig.getLastEpisode(video.mBaiduId);
            episodeAdapter.setSelectedEpisode(id);

            scrollToEpisode(video, listView);
        }
    }

    @Override
    public void onDestroy() {
        // Paired with registerDownloadObserver in onCreateView.
        unregisterDownloadObserver();
        super.onDestroy();
    }

    /**
     * Removes the selected episodes from the given list and deletes each one's files in the background,
     * with a completion callback for each one. The progress dialog is dismissed by DownloadedVideoRefreshRunnable, or here at once
     * when nothing is selected.
     */
    void deleteEpisodes(List list) {
        showProgress("删除视频", "正在删除，请稍后...", false);

        // Selected episodes are gathered into a separate list first, because removing them from
        // list inside the for-each loop would throw ConcurrentModificationException.
        List deleted = new LinkedList();
        for (Object object : list) {
            Episode episode = (Episode) object;

            if (episode.isSelected()) {
                deleted.add(episode);
                episode.deselect();
            }
        }

        list.removeAll(deleted);
        // With nothing selected no delete callback will ever arrive, so without this the progress
        // dialog would stay open.
        if (deleted.isEmpty()) {
            dismissProgress();
        }

        // Each episode gets its own background delete and its own callback. Deleting 3 episodes
        // posts DownloadedVideoRefreshRunnable 3 times, once per completion.
        for (Object object : deleted) {
            DataManager.deleteEpisodeInBackground((Episode) object, new EpisodeDeleteCallback(this));
        }
    }

    private void initToolbar(View view) {
        bottomBar = (LinearLayout) view.findViewById(R.id.id_layout_download_toolbar);
        bottomBar.setVisibility(View.INVISIBLE);

        Button selectAll = (Button) view.findViewById(R.id.id_button_download_toolbar_select_all);
        selectAll.setOnClickListener(new DownloadedVideoSelectAllClickListener(this));
        IntentLauncher.applyColors(selectAll, Color.WHITE, 0xbf9a1a17);

        Button unselectAll = (Button) view.findViewById(R.id.id_button_download_toolbar_unselect_all);
        unselectAll.setOnClickListener(new DownloadedVideoUnselectAllClickListener(this));
        IntentLauncher.applyColors(unselectAll, Color.WHITE, 0xbf9a1a17);

        Button delete = (Button) view.findViewById(R.id.id_button_download_toolbar_delete);
        delete.setOnClickListener(new DownloadedVideoDeleteClickListener(this));
        IntentLauncher.applyColors(delete, 0xff9a1a17, 0xbf9a1a17);

        Button back = (Button) view.findViewById(R.id.id_button_download_toolbar_back);
        back.setOnClickListener(new DownloadedVideoBackClickListener(this));
        IntentLauncher.applyColors(back, Color.WHITE, 0xbf9a1a17);
    }
}
