/*
 * Discovery screen with two tabs: a top-rank video list and a fixed list of three categories. The
 * constructor registers states 201 and 202 and the tab buttons request them; onSelected then
 * restyles the tabs and swaps which list is visible. The root view is built once per instance and
 * cached. On that first build the video list is created, the views are wired and the first page is
 * requested. Loads are guarded by state 101, and results arrive in FindListCallback or
 * FindMoreCallback.
 */
package com.tormevex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.tormevex.R;
import com.tormevex.adapter.VideoListAdapter;
import com.tormevex.data.DataManager;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.StateEvent;
import com.tormevex.ui.component.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class FindFragment extends CommonFragment {

    private final static String TAG = "FragmentFind";
    private ListView categoryListView;
    private SimpleAdapter categoryAdapter;
    private Button leftTab;
    private Button rightTab;

    VideoListAdapter topRankAdapter;

    public FindFragment() {
        // register the two tab states
        getController().addItem(201, "STATE_TOP_ALL");
        getController().addItem(202, "STATE_MAIN_CATEGORY");
    }

    public static FindFragment newInstance(int id, String name, int type){
        FindFragment instance = new FindFragment();
        instance.setStatus(id);
        instance.setLauncherName(name);
        instance.setPageType(type);
        return instance;
    }

    private void initData() {
        Logger.debug(TAG, "initData()");

        // State 100 is requested before the first page load, which then moves the state on to 101.
        requestLoad(100);
        refreshTopRankList();
    }

    final void loadMoreTopRankList() {
        Logger.debug(TAG, "loadMoreTopRankList(): " + getDisplayName());

        // The state is set to 101 even when videoList is null, and in that case no page is
        // requested.
        requestLoad(101);

        if (videoList != null) {
            videoList.loadNextPage(new FindMoreCallback(this));
        }
    }

    private void showCategoryListView() {
        Logger.debug(TAG, "showCategoryListView(): " + getDisplayName());

        if (categoryListView != null) {
            categoryListView.setVisibility(View.VISIBLE);
        }
    }

    private void hideCategoryListView() {
        Logger.debug(TAG, "hideCategoryListView():" + getDisplayName());

        if (categoryListView != null) {
            categoryListView.setVisibility(View.INVISIBLE);
        }
    }

    private ArrayList buildCategoryList() {
        // The three arrays are parallel and the loop runs to names.length, so they must keep the
        // same length. For example, index 1 pairs 300 with the show string and the variety icon.
        int types[] = {
                200,
                300,
                400
        };
        String names[] = {
                getString(R.string.abc_rank_category_tv),
                getString(R.string.abc_rank_category_show),
                getString(R.string.abc_rank_category_comic)
        };
        int icons[] = {
                R.drawable.tv,
                R.drawable.variety,
                R.drawable.anime
        };

        ArrayList categoryList = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            HashMap item = new HashMap();
            // These keys match the from array given to SimpleAdapter in initCategoryList.
            item.put("type", types[i]);
            item.put("name", names[i]);
            item.put("icon", icons[i]);
            categoryList.add(item);
        }

        return categoryList;
    }

    private void showTopRankTab() {
        showListView();
        hideCategoryListView();
        hideEmptyView();
    }

    private void showCategoryTab() {
        // The 202 tab styling is done here, while the 201 styling lives in onSelected.
        leftTab.setTextColor(0xff666666);
        leftTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1_active));

        rightTab.setTextColor(0xff9a1a17);
        rightTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2));

        hideListView();
        showCategoryListView();
        hideEmptyView();
    }

    private void initTopRankListView(View rootView) {
        Logger.debug(TAG, "initTopRankListView(): " + getDisplayName());

        listView = (XListView) rootView.findViewById(R.id.id_list_finding_rank);
        // Loading more by pulling up starts disabled.
        listView.setPullLoadEnable(false);

        listView.setOnItemClickListener(new FindVideoItemClickListener(this));
        listView.setXListViewListener(new FindRefreshListener(this));

        topRankAdapter = new VideoListAdapter(getActivity());
        adapter = topRankAdapter;
        topRankAdapter.setItemListener(new FindVideoButtonListener(this));
        listView.setAdapter(adapter);
    }

    private void initCategoryList(View rootView) {
        Logger.debug(TAG, "initCategoryList(): " + getDisplayName());

        ArrayList list = buildCategoryList();

        categoryListView = (ListView) rootView.findViewById(R.id.id_list_finding_category);
        // "type" is bound to view id 0, so SimpleAdapter finds no view for it and binds nothing.
        // The value still stays in the row map that getItem returns. The icon integers are set as
        // image resources.
        categoryAdapter = new SimpleAdapter(getActivity(),
                list,
                R.layout.list_item_category,
                new String[] {"type", "name", "icon"},
                new int[] {0, R.id.id_category_title, R.id.id_category_thumb});

        categoryListView.setOnItemClickListener(new FindCategoryItemClickListener(this));
        categoryListView.setAdapter(categoryAdapter);

        // Stays invisible until state 202 calls showCategoryTab.
        categoryListView.setVisibility(View.INVISIBLE);
    }

    public void refreshTopRankList() {
        int state = getController().getSelectedId();

        // While the selected state is 101, a new refresh is only logged and ignored. Otherwise the
        // state becomes 101 and the first page is requested, finishing through FindListCallback. A
        // null videoList still leaves the state at 101.
        if (state != 101) {
            Logger.debug(TAG, "refreshTopRankList():" + getDisplayName());

            requestLoad(101);
            if (videoList != null) {
                videoList.loadFirstPage(new FindListCallback(this));
            }
        } else {
            Logger.warn(TAG, "ignore [获取排行榜] request: previous request is still under processing...");
        }
    }

    @Override
    protected void refreshList() {
        refreshTopRankList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView()");

        if (rootView == null) {
            Logger.verbose(TAG, getDisplayName() + ": 用新创建的 root view 显示");
            // The video list and the followed observer are set up only on this first build.
            videoList = DataManager.createVideoList(101);
            registerFollowedObserver();

            rootView = inflater.inflate(R.layout.fragment_find, container, false);
            initView(rootView);

            initData();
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
    protected void initView(View rootView) {
        super.initView(rootView);

        // Going by their listeners, the left tab is the top-rank tab (state 201) and the right tab
        // is the category tab (state 202).
        leftTab = (Button) rootView.findViewById(R.id.id_button_left);
        rightTab = (Button) rootView.findViewById(R.id.id_button_right);
        leftTab.setText(getString(R.string.abc_rank_all_collected));
        leftTab.setOnClickListener(new TopRankButtonClickListener(this));
        rightTab.setText(getString(R.string.abc_rank_category));
        rightTab.setOnClickListener(new CategoryButtonClickListener(this));

        initTopRankListView(rootView);
        initCategoryList(rootView);
    }

    @Override
    public void onSelected(StateEvent event) {
        super.onSelected(event);

        switch (event.getId()) {
            case 201:
                leftTab.setTextColor(0xff9a1a17);
                leftTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab1));

                rightTab.setTextColor(0xff666666);
                rightTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab2_active));

                // If no videos are loaded yet, for example because videoList is null or empty,
                // state 104 is requested instead of showing an empty list. Case 104 then hides
                // both lists.
                if (videoList == null || videoList.size() <= 0) {
                    requestLoad(104);
                } else {
                    showTopRankTab();
                }

                break;
            case 202:
                showCategoryTab();
                break;
            case 104:
                // State 104 hides both the rank list and the category list, whichever tab led
                // here.
                hideListView();
                hideCategoryListView();
                break;
            default:
                break;
        }
    }
}
