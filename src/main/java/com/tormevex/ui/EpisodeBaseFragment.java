/*
 * Base for fragments that show the episodes of the app-wide current video, taken from AppManager.
 * Subclasses set layoutId through setLayoutId, override initView and initData, and fill
 * listAdapter and tipView. onCreateView runs both hooks only when a current video exists. Each
 * onCreateView registers the download observer and each onPause unregisters it. onResume refreshes
 * the last-played tip from AppConfig.
 */
package com.tormevex.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tormevex.adapter.EpisodeAdapter;
import com.tormevex.adapter.EpisodeGridAdapter;
import com.tormevex.app.AppConfig;
import com.tormevex.app.AppManager;
import com.tormevex.data.Episodes;
import com.tormevex.data.Video;
import com.tormevex.log.Logger;
import com.tormevex.ui.component.TipView;

public class EpisodeBaseFragment extends CommonFragment {

    protected BaseAdapter listAdapter;
    protected Video video;
    protected Episodes episodes;
    /**
     * Must name a real layout before onCreateView inflates it. It is set through setLayoutId and
     * kept across recreation by onSaveInstanceState.
     */
    protected int layoutId;
    protected TipView tipView;

    private String tag = "FragmentEpisodeCommon";

    public EpisodeBaseFragment() {
        // Replaces the default with the subclass's simple name, for example EpisodeListFragment,
        // on every log line.
        tag = getClass().getSimpleName();
    }

    /**
     * Hook for subclasses; it runs after initView only when a current video exists.
     */
    protected void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(tag, "onCreateView()");

        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt("layoutId");
            Logger.debug(tag, "restored instance state: layout id = " + layoutId);
        }

        View rootView = inflater.inflate(layoutId, container, false);

        video = AppManager.getInstance().getCurrentVideo();
        if (video != null) {
            episodes = video.getCurrentEpisodes();

            // This is only a warning: initView and initData still run, so subclasses must cope
            // with a null episodes, as EpisodeListFragment does.
            if (episodes == null || episodes.getEpisodeList() == null) {
                Logger.warn(tag, "error: current episodes/episode-list is empty");
            }

            initView(rootView);
            initData();
        } else {
            Logger.warn(tag, "error: current video is null");
        }

        registerDownloadObserver();

        return rootView;
    }

    @Override
    protected void onDownloadListChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null or empty id hides the tip. Otherwise the text depends on video.isShow(): for example,
     * id 12 on a non-show gives 已看到第12集，点击继续观看. The adapter's highlighted episode is updated
     * either way, even to null.
     */
    protected void setupTip(String lastPlayedId) {
        Logger.debug(tag, "setupTip()");

        if (tipView != null) {
            if (!TextUtils.isEmpty(lastPlayedId)) {
                if (video.isShow()) {
                    tipView.setTip("已看到" + lastPlayedId + "，点击继续观看");
                } else {
                    tipView.setTip("已看到第" + lastPlayedId + "集，点击继续观看");
                }

                tipView.show();
            } else {
                tipView.hide();
            }
        } else {
            Logger.error(tag, "error: how this happend???");
        }

        if (listAdapter != null) {
            if (listAdapter instanceof EpisodeAdapter) {
                ((EpisodeAdapter) listAdapter).setSelectedEpisode(lastPlayedId);
            } else if (listAdapter instanceof EpisodeGridAdapter) {
                ((EpisodeGridAdapter) listAdapter).setSelectedEpisode(lastPlayedId);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void onLastPlayedChanged(String id) {
        Logger.debug(tag, "onLastPlayedChanged()");
        setupTip(id);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putInt("layoutId", layoutId);
        Logger.debug(tag, getDisplayName() + ": onSaveInstanceState(): layout id = " + layoutId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped when mBaiduId is 0. Otherwise the last-played id stored for it is pushed into
        // the tip and the adapter.
        if (video != null && video.mBaiduId != 0) {
            String id = AppConfig.getLastEpisode(video.mBaiduId);
            onLastPlayedChanged(id);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (video != null) {
            // Any episode loading on the video is cancelled when the fragment pauses.
            video.cancelLoading();
        }

        unregisterDownloadObserver();
    }

}
