/*
 * Shows search results, falling back to the ranking list when nothing is found. onCreateView
 * builds the view only once: it creates the list for the page type through DataManager, expecting
 * a SearchList, and then runs a first search with the stored keyword. refreshSearchList and
 * refreshTopRankList share the state-101 guard, so only one first-page request runs at a time,
 * while loadMoreCategoryRankList appends further pages. The page type is saved in
 * onSaveInstanceState and restored before the list is created.
 */
package com.tormevex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tormevex.R;
import com.tormevex.adapter.VideoListAdapter;
import com.tormevex.data.DataManager;
import com.tormevex.data.SearchList;
import com.tormevex.data.Video;
import com.tormevex.log.IntentLauncher;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.XListView;

public class SearchFragment extends CommonFragment {
    /**
     * Refers to the same object as videoList. It stays null when DataManager returns no list, and
     * then each load method skips its request.
     */
    protected SearchList searchList;
    private String keyword;
    /**
     * Also assigned to the base adapter field, so base-class code and this field see the same
     * adapter.
     */
    VideoListAdapter searchAdapter;

    public static SearchFragment newInstance(int status, String launcherName, int pageType) {
        SearchFragment fragment = new SearchFragment();

        fragment.setStatus(status);
        fragment.setLauncherName(launcherName);
        fragment.setPageType(pageType);
        return fragment;
    }

    private void initData() {
        Logger.debug("FragmentSearch", "initData()");
        requestLoad(100);
        refreshSearchList();
    }

    /**
     * Has no state-101 guard; SearchLoadMoreCallback receives the appended page.
     */
    final void loadMoreCategoryRankList() {
        Logger.debug("FragmentSearch", "loadMoreCategoryRankList()" + this.getDisplayName());
        this.requestLoad(101);
        if (searchList != null) {
            searchList.loadNextPage(new SearchLoadMoreCallback(this));
        }
    }

    /**
     * The toast appears only for a non-empty keyword, so a null or empty keyword falls through to
     * the ranking list without a message.
     */
    final void onSearchNotFound() {
        Logger.warn("FragmentSearch", this.getDisplayName() + ": search not found, trying to load top rank list...");

        if (keyword != null && !keyword.equals("")) {
            Toast.makeText(this.getActivity(), this.getString(R.string.error_nothing_found), Toast.LENGTH_LONG).show();
        }
        this.refreshTopRankList();
    }

    private void initSearchListView(View rootView) {
        Logger.debug("FragmentSearch", "initSearchListView(): " + this.getDisplayName());

        listView = (XListView) rootView.findViewById(R.id.id_list_category_brief);

        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new SearchItemClickListener(this));
        listView.setXListViewListener(new SearchPullListener(this));

        searchAdapter = new VideoListAdapter(this.getActivity());
        adapter = searchAdapter;
        searchAdapter.setItemListener(new SearchItemButtonListener(this));
        listView.setAdapter(adapter);
    }

    public void refreshSearchList() {
        if (getController().getSelectedId() != 101) {
            Logger.debug("FragmentSearch", "refreshSearchList(): " + this.getDisplayName());
            this.requestLoad(101);
            if (searchList != null) {
                // On the first load from initData the keyword may still be null, and it is passed
                // on as it is.
                searchList.search(this.keyword, new SearchRefreshCallback(this));
            }
        } else {
            Logger.warn("FragmentSearch", "ignore [搜剧] request: previous request is still under processing...");
        }
    }

    @Override
    protected void refreshList() {
        this.refreshSearchList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("FragmentSearch", "onCreateView()");

        // The page type is restored before the rootView check, so a recreated fragment builds its
        // list for the saved type.
        if (savedInstanceState != null) {
            this.setPageType(savedInstanceState.getInt("listType"));
            Logger.debug("FragmentSearch", "restored instance state: list type = " + this.getPageType());
        }

        if (rootView == null) {
            Logger.verbose("FragmentSearch", this.getDisplayName() + ": 用新创建的 root view 显示");

            videoList = DataManager.createVideoList(this.getPageType());
            if (videoList != null) {
                // The page type must yield a SearchList; any other VideoList subtype throws
                // ClassCastException here.
                searchList = (SearchList) videoList;
                registerFollowedObserver();
            } else {
                Logger.error("FragmentSearch", "error: no valid type given: " + this.getPageType());
            }

            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            initView(rootView);
            initData();
        } else {
            Logger.verbose("FragmentSearch", this.getDisplayName() + ": 用缓存的 root view 直接显示");
        }

        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        initSearchListView(rootView);
    }

    @Override
    protected void openDetail(Video info) {
        // A null video is ignored. CLEAR_TOP clears any activities stacked above an existing
        // ActivityDetail in that task, and the extras carry the launcher tag, command, video id
        // and type.
        if (info != null) {
            Intent intent = new Intent(this.getActivity(), ActivityDetail.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("launcher", "FragmentSearch");
            intent.putExtra("cmd", 200);
            intent.putExtra("video_id", info.mBaiduId);
            intent.putExtra("type", info.mType);

            IntentLauncher.launch(this.getActivity(), intent);
        }
    }

    /**
     * Loads the first page of the list through SearchSilentRefreshCallback and shares the
     * state-101 guard with refreshSearchList.
     */
    public void refreshTopRankList() {
        if (getController().getSelectedId() != 101) {
            Logger.debug("FragmentSearch", "refreshTopRankList(): " + this.getDisplayName());
            this.requestLoad(101);
            if (searchList != null) {
                searchList.loadFirstPage(new SearchSilentRefreshCallback(this));
            }
        } else {
            Logger.warn("FragmentSearch", "ignore [获取排行榜] request: previous request is still under processing...");
        }
    }

    /**
     * Only stores the keyword; call search to run the search.
     */
    public void setSearchKeyword(String keyword) {
        Logger.debug("FragmentSearch", "setSearchKeyword(\"" + keyword + "\"): " + this.getDisplayName());

        this.keyword = keyword;
    }

    /**
     * The keyword is stored even when refreshSearchList drops the request in state 101, so the
     * next refresh searches for it.
     */
    public void search(String keyword) {
        Logger.debug("FragmentSearch", "search(): " + this.getDisplayName());
        this.setSearchKeyword(keyword);
        refreshSearchList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the page type is saved; the keyword is not kept across recreation.
        outState.putInt("listType", this.getPageType());
        Logger.debug("FragmentSearch", this.getDisplayName() + ": onSaveInstanceState(): list type [" + this.getPageType() + "]");
    }
}
