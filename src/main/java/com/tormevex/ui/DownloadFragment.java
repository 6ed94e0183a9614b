/*
 * Shows two cached-video lists, one for downloads in progress and one for completed downloads,
 * plus an empty guide. It switches among them through state ids on the inherited controller: 201
 * and 202 for the tabs, 104 for the guide. Both lists are the ones DownloadCenter returns.
 * Listener classes in the same package read the fields directly and reach private actions through
 * the static call* methods. onSelected styles the tabs and shows a list or the guide, and
 * onDownloadListChanged moves between them as content changes. The two broadcast receivers are
 * registered only between onResume and onPause.
 */
package com.tormevex.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tormevex.R;
import com.tormevex.adapter.DownloadedAdapter;
import com.tormevex.adapter.DownloadingAdapter;
import com.tormevex.data.DataManager;
import com.tormevex.data.DownloadCenter;
import com.tormevex.data.DownloadList;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import com.tormevex.log.IntentLauncher;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.EmptyGuideView;
import com.tormevex.ui.component.MainStateView;
import com.tormevex.ui.component.StateEvent;
import com.tormevex.ui.component.XListView;

/**
 * 缓存显示页面
 * <p>此页面显示两个列表：正在缓存的视频列表和所有完成缓存的视频列表，点击“缓存完成”按钮切换到所有完成缓存的视频</p>
 * <p>此界面可查看缓存进度，暂停和开始下载</p>
 */
public class DownloadFragment extends CommonFragment {

    /**
     * Views, adapter and DownloadCenter list of the downloading tab; package-private because the
     * listener classes read and refresh them directly.
     */
    XListView downloadingListView;
    DownloadingAdapter downloadingAdapter;
    DownloadList downloadingList;

    /**
     * The matching trio for the completed tab, used the same way by the completed-list listeners.
     */
    XListView downloadedListView;
    DownloadedAdapter downloadedAdapter;
    DownloadList downloadedList;

    /**
     * Built once in onCreateView; onResume registers it for the custom progress action and onPause
     * unregisters it.
     */
    private DownloadProgressReceiver progressReceiver;
    private Button downloadingTabButton;
    private Button downloadedTabButton;

    private MainStateView mainStateView;
    private EmptyGuideView emptyGuideView;

    /**
     * Created with the fragment itself, so it is ready on the first onResume; it listens for the
     * system DownloadManager completion action.
     */
    private final BroadcastReceiver completeReceiver = new DownloadCompleteReceiver(this);


    /**
     * Registers the two tab ids with the controller. Every listener compares getSelectedId with
     * 201 or 202, so these numbers must stay in step with theirs. Runs only on the first
     * onCreateView, so each id is added once.
     */
    private void initController() {
        super.getController().addItem(201, "STATE_DOWNLOADING_LIST");
        super.getController().addItem(202, "STATE_DOWNLOADED_LIST");
    }

    /**
     * Stores status, launcher name and page type through inherited setters; nothing else is set up
     * until onCreateView builds the views.
     */
    public static DownloadFragment newInstance(int status, String launcherName, int pageType) {
        DownloadFragment fragment = new DownloadFragment();
        fragment.setStatus(status);
        fragment.setLauncherName(launcherName);
        fragment.setPageType(pageType);
        return fragment;
    }

    /**
     * Collects the flagged videos, cancels them as one list in DownloadCenter and notifies with a
     * null video. It then passes the downloading view to disableSelection and runs file cleanup
     * for each collected video. A null list does nothing; with no video selected, an empty list is
     * still passed to cancelDownloadList.
     */
    private void cancelSelectedDownloads(DownloadList downloadingList) {
        if (downloadingList != null) {
            DownloadList toBeRemoved = new DownloadList();
            for (Video video : downloadingList) {
                if (video.isSelected()) {
                    toBeRemoved.add(video);
                }
            }
            DownloadCenter.getInstance().cancelDownloadList(toBeRemoved);
            DownloadCenter.getInstance().notifyVideoChanged(null);
            disableSelection(downloadingListView, downloadingAdapter);
            for (Video video : toBeRemoved) {
                if (video.isSelected()) {
                    // deleteEpisodeFiles gets only the first downloaded episode of each video; the
                    // count check below then decides whether the whole video's offline data is
                    // deleted too.
                    Episode episode = video.firstDownloadedEpisode();
                    if (episode != null) {
                        DataManager.deleteEpisodeFiles(episode);
                    }
                    // A video with no episodes left also has its offline data deleted in the
                    // background.
                    if (video.countDownloadedEpisodes() == 0) {
                        DataManager.deleteVideoInBackground(video, null);
                    }
                    // The reset comes after the count check, so the check sees the episodes as
                    // deleteEpisodeFiles left them.
                    video.resetAllEpisodes();
                }
            }
        }
    }

    // 供同包的监听类调用
    static void callCancelSelectedDownloads(DownloadFragment fragment, DownloadList list) {
        fragment.cancelSelectedDownloads(list);
    }

    // 供同包的监听类调用
    static void callOpenDownloadedVideo(DownloadFragment fragment, Video video) {
        fragment.openDownloadedVideo(video);
    }

    //初始化正在下载和下载完成的列表
    private void initData() {
        Logger.debug("FragmentDownload", "initData()");
        // Binds each adapter to the list DownloadCenter returns and keeps the same list in the
        // field; it uses both adapters, so it must run after initView.
        this.downloadingList = DownloadCenter.getInstance().getDownloadingList();
        downloadingAdapter.setVideoList(downloadingList);
        this.downloadedList = DownloadCenter.getInstance().getCompletedList();
        downloadedAdapter.setVideoList(downloadedList);
        // onCreateView requests a state again right after this call, chosen by whether downloads
        // are in progress.
        requestLoad(201);
    }

    /**
     * The show and hide helpers skip a null view, so calling them before initView is harmless;
     * lists are hidden with INVISIBLE, which keeps their layout space.
     */
    private void showDownloadingList() {
        if (downloadingListView != null) {
            downloadingListView.setVisibility(View.VISIBLE);
        }
    }

    private void hideDownloadingList() {
        if (downloadingListView != null) {
            downloadingListView.setVisibility(View.INVISIBLE);
        }
    }

    private void showDownloadedList() {
        if (downloadedListView != null) {
            downloadedListView.setVisibility(View.VISIBLE);
        }
    }

    private void hideDownloadedList() {
        if (downloadedListView != null) {
            downloadedListView.setVisibility(View.INVISIBLE);
        }
    }

    private void showEmptyGuide() {
        if (emptyGuideView != null) {
            emptyGuideView.setContainerVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyGuide() {
        if (emptyGuideView != null) {
            emptyGuideView.setContainerVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null counts as empty; the two checks together decide when a tab falls back to the empty
     * guide 104.
     */
    private boolean isDownloadingEmpty() {
        return downloadingList == null || downloadingList.isEmpty();
    }

    private boolean isDownloadedEmpty() {
        return downloadedList == null || downloadedList.isEmpty();
    }

    /**
     * 显示正在下载的内容
     */
    private void showDownloadingState() {
        this.mainStateView.show();
        showDownloadingList();
        hideDownloadedList();
        hideEmptyGuide();
    }

    /**
     * 显示下载完成的内容
     */
    private void showDownloadedState() {
        this.mainStateView.show();
        hideDownloadingList();
        showDownloadedList();
        hideEmptyGuide();
    }

    /**
     * 显示空列表引导页
     */
    private void showEmptyGuideState() {
        // Unlike the two list states, this leaves the list views' visibility as it was and hides
        // mainStateView instead.
        this.mainStateView.hide();
        showEmptyGuide();
    }


    /**
     * 初始化列表选择模式下的底部工具栏
     *
     * @param rootView fragment的view
     */
    private void initToolbar(View rootView) {
        bottomBar = (LinearLayout) rootView.findViewById(R.id.id_layout_download_toolbar);
        bottomBar.setVisibility(View.INVISIBLE);

        Button selectAll = (Button) rootView.findViewById(R.id.id_button_download_toolbar_select_all);
        // Each toolbar button gets a listener holding this fragment; the select, unselect, delete
        // and back listeners act on the list chosen by the controller's current id and ignore any
        // other id.
        selectAll.setOnClickListener(new DownloadSelectAllClickListener(this));
        IntentLauncher.applyColors(selectAll, Color.WHITE, -1080419817);

        Button unselectAll = (Button) rootView.findViewById(R.id.id_button_download_toolbar_unselect_all);
        unselectAll.setOnClickListener(new UnselectAllClickListener(this));
        IntentLauncher.applyColors(unselectAll, Color.WHITE, -1080419817);

        Button delete = (Button) rootView.findViewById(R.id.id_button_download_toolbar_delete);
        delete.setOnClickListener(new DeleteClickListener(this));
        IntentLauncher.applyColors(delete, -6677993, -1080419817);

        Button back = (Button) rootView.findViewById(R.id.id_button_download_toolbar_back);
        back.setOnClickListener(new DownloadBackClickListener(this));
        IntentLauncher.applyColors(back, Color.WHITE, -1080419817);
    }


    /**
     * Removes the selected videos from the completed list and deletes each one's data in the background. A progress
     * dialog stays up until DownloadListListener runs on the UI thread and dismisses it.
     */
    private void deleteSelected(DownloadList downloadedList) {
        // A null list skips everything, including the progress dialog.
        if (downloadedList != null) {
            showProgress("删除视频", "正在删除，请稍后...", false);
            DownloadList temp = new DownloadList();
            for (Video video : downloadedList) {
                if (video.isSelected()) {
                    temp.add(video);
                }
            }
            // Removes the videos from the list before the background delete, so the list no longer
            // shows them while it runs.
            downloadedList.removeAll(temp);

            // Each video is reset and gets its own DownloadListListener, so each background delete
            // that calls onFinished posts its own RefreshRunnable.
            for (Video video : temp) {
                video.resetAllEpisodes();
                DataManager.deleteVideoInBackground(video, new DownloadListListener(this));
            }
        }
    }

    //打开已经下载的视频详情
    private void openDownloadedVideo(Video video) {
        // The downloaded-video page receives only the video's mBaiduId, under the videoId extra.
        Logger.debug("FragmentDownload", "Launch downloaded video activity: " + video.mTitle);
        Intent i = new Intent(getActivity(), ActivityDownloadedVideo.class);
        i.putExtra("videoId", video.mBaiduId);
        IntentLauncher.launch(getActivity(), i);
    }

    // 供同包的监听类调用
    static void callDeleteSelected(DownloadFragment fragment, DownloadList list) {
        fragment.deleteSelected(list);
    }

    /**
     * 正在下载的列表界面
     *
     * @param rootView fragment的根view
     */
    private void initDownloadingListView(View rootView) {
        Logger.debug("FragmentDownload", "initDownloadingListView(): " + getDisplayName());

        this.downloadingListView = (XListView) rootView.findViewById(R.id.id_list_downloading);
        // Both pull gestures are off; the rows come from the adapter, which initData binds to the
        // DownloadCenter list.
        downloadingListView.setPullRefreshEnable(false);
        downloadingListView.setPullLoadEnable(false);
        downloadingListView.setOnItemClickListener(new DownloadingItemClickListener(this));
        downloadingListView.setOnItemLongClickListener(new DownloadingItemLongClickListener(this));

        // getActivity is the adapter's context, so the fragment must be attached here. Row control
        // buttons report to DownloadingControlListener, which looks rows up by position in
        // downloadingList.
        this.downloadingAdapter = new DownloadingAdapter(getActivity());
        downloadingAdapter.setListener(new DownloadingControlListener(this));
        downloadingListView.setAdapter(downloadingAdapter);
    }


    /**
     * 已经下载的列表界面
     *
     * @param rootView fragment的根view
     */
    private void initDownloadedListView(View rootView) {
        Logger.debug("FragmentDownload", "initDownloadedListView(): " + getDisplayName());

        this.downloadedListView = (XListView) rootView.findViewById(R.id.id_list_downloaded);
        downloadedListView.setPullRefreshEnable(false);
        downloadedListView.setPullLoadEnable(false);
        downloadedListView.setOnItemClickListener(new DownloadedItemClickListener(this));
        downloadedListView.setOnItemLongClickListener(new DownloadedItemLongClickListener(this));

        this.downloadedAdapter = new DownloadedAdapter(getActivity());
        // Row buttons go to DownloadedItemListener, which opens the detail page for downloadedList
        // at the tapped position.
        downloadedAdapter.setListener(new DownloadedItemListener(this));
        downloadedListView.setAdapter(downloadedAdapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("FragmentDownload", "onCreateView()");
        // rootView is an inherited field kept while the fragment lives. Only the first call builds
        // the controller items, lists, observer, receiver and views; later calls reuse them.
        if (rootView == null) {
            Logger.verbose("FragmentDownload", getDisplayName() + ": 用新创建的 root view 显示");
            initController();
            // The lists must be assigned before registerDownloadObserver and initView, since the
            // state callbacks read them.
            this.downloadingList = DownloadCenter.getInstance().getDownloadingList();
            this.downloadedList = DownloadCenter.getInstance().getCompletedList();
            // Paired with unregisterDownloadObserver in onDestroy, so the observer outlives view
            // recreation.
            registerDownloadObserver();
            // Built before any onResume can register it; the cached-view path never rebuilds it.
            this.progressReceiver = new DownloadProgressReceiver(this);
            rootView = inflater.inflate(R.layout.fragment_download, container, false);
            // initView must come before initData, which sets video lists on the adapters that
            // initView creates.
            initView(rootView);
            initData();
        } else {
            Logger.verbose("FragmentDownload", getDisplayName() + ": 用缓存的 root view 直接显示");
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，
        //要不然会发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Each call picks the start tab: downloading when DownloadCenter has downloads in
        // progress, otherwise completed. Example: with no downloads running and an empty completed
        // list this gives 202, and onSelected then requests 104 for the guide.
        if (!DownloadCenter.getInstance().getDownloadingList().isEmpty()) {
            requestLoad(201);
        } else {
            requestLoad(202);
        }

        return rootView;
    }

    //初始化界面
    @Override
    protected void initView(View rootView) {
        Logger.debug("FragmentDownload", "initView(): " + getDisplayName());

        // Wraps the main content and empty-guide layouts; the show*State methods toggle them.
        this.mainStateView = new MainStateView(rootView.findViewById(R.id.layout_download_main));

        this.emptyGuideView = new EmptyGuideView(rootView.findViewById(R.id.layout_download_empty_guide));
        // The guide buttons move the host pager: find goes to page 1, collection to page 0.
        emptyGuideView.setFindListener(new GotoFindClickListener(this));
        IntentLauncher.applyColors(emptyGuideView.findButton, -6677993, -1080419817);
        emptyGuideView.setFollowListener(new GotoCollectionClickListener(this));
        IntentLauncher.applyColors(emptyGuideView.followButton, -6677993, -1080419817);

        this.downloadingTabButton = (Button) rootView.findViewById(R.id.id_button_left);
        downloadingTabButton.setText(getString(R.string.abc_downloading));
        downloadingTabButton.setOnClickListener(new DownloadingTabClickListener(this));

        this.downloadedTabButton = (Button) rootView.findViewById(R.id.id_button_right);
        downloadedTabButton.setText(getString(R.string.abc_downloaded));
        downloadedTabButton.setOnClickListener(new DownloadedTabClickListener(this));

        // Toolbar and list views come last; the list setup creates both adapters that initData and
        // the state callbacks use.
        initToolbar(rootView);

        initDownloadingListView(rootView);
        initDownloadedListView(rootView);
    }

    @Override
    protected void onDownloadListChanged() {
        // While a tab is shown, both adapters refresh, and the guide is requested once both lists
        // are empty. While the guide is shown, downloading wins over completed when content
        // returns. Example: the guide is shown and one download is queued, so requestLoad(201)
        // runs. onResume also calls this to catch changes missed while paused.
        switch (getController().getSelectedId()) {
            case 201:
            case 202:
                Logger.debug("FragmentDownload", "onDownloadListChanged(): " + "" + "[" + getController().getSelectedName() + "]"
                        + ": update download list");

                downloadingAdapter.notifyDataSetChanged();
                downloadedAdapter.notifyDataSetChanged();

                if (isDownloadingEmpty() && isDownloadedEmpty()) {
                    requestLoad(104);
                }
                break;
            case 104:
                Logger.debug("FragmentDownload", "onDownloadListChanged(): " + "" + "[" + getController().getSelectedName() + "]"
                        + ": update download list");
                if (!isDownloadingEmpty()) {
                    requestLoad(201);
                } else if (!isDownloadedEmpty()) {
                    requestLoad(202);
                }
                break;
        }
    }

    @Override
    public void onSelected(StateEvent stateEvent) {
        // Highlights the chosen tab by swapping text colors and drawables on both buttons. It then
        // shows that tab's list unless both lists are empty, in which case it requests 104
        // instead. Example: tab 201 with no downloads but two completed videos still shows the
        // empty downloading list, not the guide.
        switch (stateEvent.getId()) {
            case 201:
                downloadingTabButton.setTextColor(-6677993);
                downloadingTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1));

                downloadedTabButton.setTextColor(-10066330);
                downloadedTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2_active));

                if (isDownloadingEmpty() && isDownloadedEmpty()) {
                    requestLoad(104);
                } else {
                    showDownloadingState();
                }
                break;
            case 202:
                downloadingTabButton.setTextColor(-10066330);
                downloadingTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1_active));

                downloadedTabButton.setTextColor(-6677993);
                downloadedTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));

                if (isDownloadingEmpty() && isDownloadedEmpty()) {
                    requestLoad(104);
                } else {
                    showDownloadedState();
                }
                break;
            case 104:
                showEmptyGuideState();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action string must match the one DownloadProgressReceiver checks in onReceive.
        getActivity().registerReceiver(progressReceiver, new IntentFilter("com.tormevex.DOWNLOAD_PROGRESS.RECEIVER"));
        getActivity().registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Refreshes right after registering, because these receivers did not get the broadcasts
        // sent while the fragment was paused.
        onDownloadListChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both receivers are registered on every onResume, so both must be unregistered here to
        // keep the pairs balanced.
        getActivity().unregisterReceiver(progressReceiver);
        getActivity().unregisterReceiver(completeReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterDownloadObserver();
    }
}
