/*
 * Shows a category's ranked video list in a pull-to-refresh list, loading pages through a video
 * list chosen by the fragment's page type. onCreateView builds the root view once, creates the
 * video list and triggers the first load. Later loads come from the list listener (refresh, load
 * more), and the callback classes report results back into this fragment's shared fields
 * (videoList, adapter, videoAdapter, listView). Load progress goes through requestLoad: 101 is set
 * before each request, and the callbacks set 102, 103 or 104.
 */
package com.tormevex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormevex.R;
import com.tormevex.adapter.VideoListAdapter;
import com.tormevex.data.DataManager;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.XListView;

public class CategoryFragment extends CommonFragment
{
    /**
     * Same object as the inherited adapter field; kept with its concrete type so the refresh
     * callback can call setVideos on it.
     */
    VideoListAdapter videoAdapter;

    /**
     * Stores listType as the status and subType as the page type; the page type later selects
     * which video list DataManager creates.
     */
    public static CategoryFragment newInstance(int listType, String title, int subType) {
        CategoryFragment fragmentCategory = new CategoryFragment();
        fragmentCategory.setStatus(listType);
        fragmentCategory.setLauncherName(title);
        fragmentCategory.setPageType(subType);
        return fragmentCategory;
    }

    /**
     * Sets state 100 first, so the following refresh passes its "not 101" guard and starts the
     * first page load.
     */
    private void initData()
    {
        Logger.debug("FragmentCategory", "initData()");
        requestLoad(100);
        refreshCategoryRankList();
    }

    /**
     * Sets state 101 even when videoList is null, so a refresh requested while this is pending is
     * ignored.
     */
    final void loadMoreCategoryRankList()
    {
        Logger.debug("FragmentCategory", "loadMoreCategoryRankList()" + getDisplayName());
        requestLoad(101);
        if (videoList != null) {
            videoList.loadNextPage(new CategoryLoadMoreCallback(this));
        }
    }

    private void initCategoryRankListView(View view)
    {
        Logger.debug("FragmentCategory", "initCategoryRankListView(): " + getDisplayName());
        listView = (XListView) view.findViewById(R.id.id_list_category_brief);
        // Load-more stays off until a refresh or load-more callback sees a full page.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new CategoryItemClickListener(this));
        listView.setXListViewListener(new CategoryListViewListener(this));
        videoAdapter = new VideoListAdapter(this.getActivity());
        // videoAdapter and adapter point to the same adapter: the load-more callback uses adapter
        // and the refresh callback uses videoAdapter.
        adapter = videoAdapter;
        videoAdapter.setItemListener(new CategoryItemChildClickListener(this));
        listView.setAdapter(adapter);
    }

    /**
     * State 101 is set both here and by load-more, so a refresh is skipped while either kind of
     * request is pending. If videoList is null, the state still becomes 101 but no load starts.
     */
    public void refreshCategoryRankList()
    {
        // skip when a refresh is already in progress
        if (getController().getSelectedId() != 101) {
            Logger.debug("FragmentCategory", "refreshCategoryRankList(): " + getDisplayName());
            requestLoad(101);
            if (videoList != null) {
                videoList.loadFirstPage(new CategoryRefreshCallback(this));
            }
            return;
        }
        Logger.warn("FragmentCategory", "ignore [\u83b7\u53d6\u6392\u884c\u699c] request: previous request is still under processing...");
    }

    @Override
    protected void refreshList()
    {
        refreshCategoryRankList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        Logger.debug("FragmentCategory", "onCreateView()");
        // The "listType" key actually holds the page type, matching what onSaveInstanceState
        // writes.
        if (savedInstanceState != null)
        {
            String title = savedInstanceState.getString("title");
            setLauncherName(title);
            Logger.debug("FragmentCategory", "restored instance state: title = " + getLauncherName());
            int listType = savedInstanceState.getInt("listType");
            setPageType(listType);
            Logger.debug("FragmentCategory", "restored instance state: list type = " + getPageType());
        }
        // The root view, video list and data load are created only on the first call; later calls
        // reuse the cached view and keep the loaded list.
        if (rootView == null)
        {
            Logger.verbose("FragmentCategory", getDisplayName() + ": 用新创建的 root view 显示");
            // A null result is only logged; the view is still inflated, and later load requests
            // skip the fetch.
            videoList = DataManager.createVideoList(getPageType());
            if (videoList != null) {
                registerFollowedObserver();
            } else {
                Logger.error("FragmentCategory", "error: no valid category given: " + getPageType());
            }
            rootView = inflater.inflate(R.layout.fragment_category, container, false);

            initView(rootView);

            initData();
        }
        else
        {
            Logger.verbose("FragmentCategory", getDisplayName() + ": 用缓存的 root view 直接显示");
        }
        // An Android view can have only one parent, so the cached view is detached from its old
        // container before being returned for reuse.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        initCategoryRankListView(rootView);
    }

    /**
     * Saves title and page type under the keys onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("title", getLauncherName());
        Logger.debug("FragmentCategory", getDisplayName() + ": onSaveInstanceState(): title [" + getLauncherName() + "]");
        outState.putInt("listType", getPageType());
        Logger.debug("FragmentCategory", getDisplayName() + ": onSaveInstanceState(): list type [" + getPageType() + "]");
    }
}
