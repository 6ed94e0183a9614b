/*
 * Shows the current video's episodes as a plain list. initView builds the list, the adapter and
 * the tip, with the tip hidden, and initData then fills the adapter. Tapping a row plays that
 * episode.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.ListView;

import com.tormevex.R;
import com.tormevex.adapter.EpisodeAdapter;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.TipView;

public class EpisodeListFragment extends EpisodeBaseFragment {

    private EpisodeAdapter episodeAdapter;
    private ListView episodeListView;

    /**
     * The layout id is required, because the base onCreateView inflates it.
     */
    public static EpisodeListFragment newInstance(int id, String name, int layoutId){
        EpisodeListFragment instance = new EpisodeListFragment();
        instance.setStatus(id);
        instance.setLauncherName(name);
        instance.setLayoutId(layoutId);
        return instance;
    }

    private void initEpisodeList() {
        Logger.debug("FragmentEpisodeList", "initEpisodeList()");

        // With no episodes, the list view is left without an adapter.
        if (episodes != null) {
            episodeAdapter.setEpisodes(episodes.getEpisodeList(), video.mType);
            episodeListView.setAdapter(episodeAdapter);
        }
    }

    private void initEpisodeListView(View rootView) {
        Logger.debug("FragmentEpisodeList", "initEpisodeListView()");

        episodeListView = (ListView) rootView.findViewById(R.id.id_detail_episode_list);
        episodeAdapter = new EpisodeAdapter(getActivity());
        listAdapter = episodeAdapter;

        // The tip view is looked up in the activity rather than in rootView, so the activity's
        // layout must contain R.id.layout_tip.
        tipView = new TipView(getActivity().findViewById(R.id.layout_tip));
        setupTip(null);

        episodeListView.setOnItemClickListener(new EpisodeListItemClickListener(this));
    }

    @Override
    protected void initData() {
        initEpisodeList();
    }

    @Override
    protected void initView(View view) {
        Logger.debug("FragmentEpisodeList", "initView()");
        initEpisodeListView(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after the base onResume has applied the last-played episode.
        scrollToEpisode(video, episodeListView);
    }

}
