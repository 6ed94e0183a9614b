/*
 * Shows the user's followed videos, with an optional banner ad and a guide that appears when the
 * list is empty. onCreateView builds the view only once, taking the shared followed list from
 * FavoriteManager, then requests state 100 and starts a fetch whose result FollowListCallback
 * delivers. onSelected maps states to UI: 104 shows the empty guide and removes the ad, and 102
 * shows the ad. onFollowedListChanged keeps the adapter in step when follows change, and
 * pendingRefresh lets onDestroyView cancel a fetch that is still running.
 */
package com.tormevex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.tormevex.R;
import com.tormevex.adapter.FollowAdapter;
import com.tormevex.app.AppConfig;
import com.tormevex.follow.FavoriteManager;
import com.tormevex.data.FollowedList;
import com.tormevex.log.IntentLauncher;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.FollowEmptyGuideView;
import com.tormevex.ui.component.StateEvent;
import com.tormevex.ui.component.XListView;

public class FollowFragment extends CommonFragment {
    /**
     * Stays null until initView runs, so the show and hide helpers check it first.
     */
    private FollowEmptyGuideView emptyGuide;
    private FollowedList followedList;
    /**
     * Package-private so the row, button and callback listeners in this package can reach it.
     */
    FollowAdapter followAdapter;

    /**
     * Holds the list returned by the fetch in progress. Both FollowListCallback outcomes clear it,
     * and onDestroyView cancels it if it is still set.
     */
    FollowedList pendingRefresh;
    private AdView adView;
    RelativeLayout adLayout;
    /**
     * Set by FollowAdListener on failure, so the next onResume builds the ad again.
     */
    boolean adFailed = false;

    public static FollowFragment newInstance(int status, String launcherName, int pageType) {
        FollowFragment fragment = new FollowFragment();

        fragment.setStatus(status);
        fragment.setLauncherName(launcherName);
        fragment.setPageType(pageType);
        return fragment;
    }

    private void initData() {
        Logger.debug("FragmentFollow", "initData()");
        requestLoad(100);
        refreshFollowedList();
    }

    /**
     * State 101 is entered before the fetch starts, so a second refresh, for example from a
     * pull-down, is dropped until the first one ends.
     */
    final void refreshFollowedList() {
        if (getController().getSelectedId() != 101) {
            Logger.debug("FragmentFollow", "refreshFollowedList(): " + getDisplayName());
            requestLoad(101);
            pendingRefresh = FavoriteManager.getInstance().fetchFollowedList(new FollowListCallback(this));
        } else {
            Logger.warn("FragmentFollow", "ignore [获取收藏] request: previous request is still under processing...");
        }
    }

    /**
     * Unlike refreshFollowedList, this has no state-101 guard. FollowMoreCallback calls it again
     * after each full page, so paging continues until a short page arrives.
     */
    final void loadMoreFollowedList() {
        Logger.debug("FragmentFollow", "loadMoreFollowedList()");
        this.requestLoad(101);
        if (videoList != null) {
            videoList.loadNextPage(new FollowMoreCallback(this));
        }
    }

    /**
     * When ads are enabled, this clears adFailed, looks up the container once, and replaces its
     * content with a freshly built AdView and listener; otherwise it removes the ad. Each call
     * builds a new AdView, so every change to state 102 replaces the previous ad.
     */
    private void showCollectionAd() {
        if (AppConfig.isCollectionAdEnabled()) {
            Logger.debug("FragmentFollow", "showCollectionAd()");
            adFailed = false;

            if (adLayout == null) {
                adLayout = (RelativeLayout) rootView.findViewById(R.id.layout_ad_collection);
            }

            AdSettings.setKey(new String[]{ "baidu", "中 国 " });
            AdSettings.setSex(AdSettings.Sex.FEMALE);

            adView = new AdView(getActivity());
            adView.setListener(new FollowAdListener(this));
            adLayout.removeAllViews();
            adLayout.addView(adView);
        } else {
            hideCollectionAd();
        }
    }

    /**
     * Does nothing until the container has been looked up. adLayout is kept so that a later
     * showCollectionAd can reuse it.
     */
    private void hideCollectionAd() {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
            adView = null;
        }
    }

    private void showEmptyGuide() {
        if (emptyGuide != null) {
            emptyGuide.setContainerVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the guide's space in the layout.
     */
    private void hideEmptyGuide() {
        if (emptyGuide != null) {
            emptyGuide.setContainerVisibility(View.INVISIBLE);
        }
    }

    private void initFollowedListView(View rootView) {
        Logger.debug("FragmentFollow", "initFollowedListView(): " + getDisplayName());

        listView = (XListView) rootView.findViewById(R.id.id_list_following);

        // Load-more starts off; FollowListCallback and FollowMoreCallback set it after each load.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new FollowItemClickListener(this));
        listView.setXListViewListener(new FollowRefreshListener(this));

        followAdapter = new FollowAdapter(getActivity());
        followAdapter.setItemListener(new FollowVideoButtonListener(this));
        listView.setAdapter(followAdapter);
    }

    @Override
    protected void refreshList() {
        refreshFollowedList();
    }

    @Override
    protected void onFollowedListChanged() {
        // The observer can fire before the view is built or the list is set, and then nothing is
        // updated.
        if (followAdapter == null || videoList == null) {
            return ;
        }

        switch (getController().getSelectedId()) {
            case 100:
            case 101:
                // 请求加载列表，触发收藏修改，此处无需响应
                Logger.warn("FragmentFollow", "onFollowedListChanged(): " + getDisplayName() + ": [" + getController().getSelectedName() + "], list size[" + videoList.size() + "] -> Waiting for response, nothing to do.");
                break;
            case 102:
                // 列表已显示出来，此时用户添加或取消关注
                Logger.debug("FragmentFollow", "onFollowedListChanged(): " + getDisplayName() + ": [" + getController().getSelectedName() + "], list size[" + videoList.size() + "] -> update [追剧列表]");

                // Unfollowing the last video while the list is shown moves the fragment to state
                // 104, which onSelected turns into the empty guide.
                if (videoList.isEmpty()) {
                    requestLoad(104);
                } else {
                    videoList.sort();
                    followAdapter.notifyDataSetChanged();
                }
                break;
            case 103:
                // 加载收藏失败
                Logger.warn("FragmentFollow", "onFollowedListChanged(): " + getDisplayName() + ": [" + getController().getSelectedName() + "], list size[" + videoList.size() + "] -> nothing to be synced.");
                break;
            case 104:
                // 列表为空
                Logger.debug("FragmentFollow", "onFollowedListChanged(): " + getDisplayName() + ": [" + getController().getSelectedName() + "], list size[" + videoList.size() + "] -> .");
                // A video followed while in state 104 brings the list back: it is sorted, handed
                // to the adapter, and the state becomes 102.
                if (!videoList.isEmpty()) {
                    videoList.sort();
                    followAdapter.setVideos(videoList);
                    requestLoad(102);
                }
                break;
            default:
                Logger.warn("FragmentFollow", "onFollowedListChanged(): " + getDisplayName() + ": [" + getController().getSelectedName() + "], list size[" + videoList.size() + "] -> missing handling?");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("FragmentFollow", "onCreateView()");
        // The root view is cached on the fragment, so the list, the observer registration and the
        // first load happen only once per instance.
        if (rootView == null) {
            Logger.verbose("FragmentFollow", getDisplayName() + ": 用新创建的 root view 显示");

            // videoList and followedList refer to the same shared object; FollowListCallback may
            // later replace videoList with the list it receives.
            videoList = FavoriteManager.getInstance().getFollowedList();
            this.followedList = (FollowedList) videoList;
            registerFollowedObserver();

            rootView = inflater.inflate(R.layout.fragment_follow, container, false);
            initView(rootView);
            initData();
        } else {
            Logger.verbose("FragmentFollow", getDisplayName() + ": 用缓存的 root view 直接显示");
        }

        // A cached root view may still be attached to its previous container; Android rejects
        // adding a view that already has a parent, so it is detached before being returned.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        emptyGuide = new FollowEmptyGuideView(rootView.findViewById(R.id.layout_following_empty_guide));
        emptyGuide.setFindListener(new FollowEmptyGuideClickListener(this));

        IntentLauncher.applyColors(emptyGuide.getRootView(), 0xFF9A1A17, 0xBF9A1A17);

        initFollowedListView(rootView);
    }

    @Override
    public void onSelected(StateEvent e) {
        super.onSelected(e);

        switch (e.getId()) {
            case 104:
                hideCollectionAd();
                // The base empty view is hidden so that only the follow guide is shown for an
                // empty list.
                hideEmptyView();
                showEmptyGuide();
                break;
            case 102:
                showCollectionAd();
                hideEmptyGuide();
                break;
            default:
                hideEmptyGuide();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only logs; nothing is written to outState.
        Logger.debug("FragmentFollow", getDisplayName() + ": onSaveInstanceState()");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A failed ad is rebuilt on resume. A working ad's container is hidden and shown again, as
        // in FollowAdListener.onAdShow.
        if (adFailed) {
            showCollectionAd();
        } else if (adLayout != null) {
            // 先隐藏再显示广告区域
            adLayout.setVisibility(View.GONE);
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // pendingRefresh is null once FollowListCallback has run, so only a fetch still in flight
        // is cancelled.
        if (pendingRefresh != null) {
            pendingRefresh.cancelLoading();
        }
    }
}
