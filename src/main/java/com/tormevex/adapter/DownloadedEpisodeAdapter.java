/*
 * Lists the downloaded episodes of one video. Each row shows the thumbnail, the title, the clip
 * size, the site name and a status badge. setData supplies the episode list and the video type,
 * which decides the title format and the key used to find the highlighted episode. Each bind also
 * sets the episode's dirty flag to show whether it is the highlighted one. In edit mode each row
 * shows a checkbox that mirrors the episode's selected flag.
 */
package com.tormevex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormevex.R;
import com.tormevex.app.AppConfig;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;
import com.tormevex.log.FileUtils;

import java.util.List;

public class DownloadedEpisodeAdapter extends BaseListAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Stays null until setData gets a non-null list, and getCount dereferences it, so setData must
     * come first.
     */
    private List episodes;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Compared against AppConfig.getEpisodeKey(videoType, item), so it must be built from the same
     * video type.
     */
    private String selectedEpisode;
    private String videoType;


    public DownloadedEpisodeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setSelectedEpisode(String selectedEpisode) {
        this.selectedEpisode = selectedEpisode;
    }

    /**
     * videoType is updated even when data is null, while the previous episode list is kept.
     */
    public void setData(List data, String videoType) {
        this.videoType = videoType;
        if (data != null) {
            episodes = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public Object getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadedEpisodeViewHolder cvh = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_downloaded_episode, null);

            cvh = new DownloadedEpisodeViewHolder();
            cvh.thumb = (ImageView) convertView.findViewById(R.id.id_brief_thumb);
            cvh.title = (TextView) convertView.findViewById(R.id.id_brief_title);
            cvh.info = (TextView) convertView.findViewById(R.id.id_brief_info);
            cvh.size = (TextView) convertView.findViewById(R.id.id_brief_size);
            cvh.source = (TextView) convertView.findViewById(R.id.id_brief_source);
            cvh.status = (TextView) convertView.findViewById(R.id.id_text_detail_episode_status);
            cvh.checkBox = (CheckBox) convertView.findViewById(R.id.id_download_brief_cb);

            convertView.setTag(cvh);
        } else {
            cvh = (DownloadedEpisodeViewHolder) convertView.getTag();
        }

        Episode item = (Episode) episodes.get(position);
        imageLoader.displayImage(item.mThumbnail, cvh.thumb);
        // set item title
        if (selectedEpisode != null
                && selectedEpisode.equals(AppConfig.getEpisodeKey(videoType, item))) {
            // The highlighted episode is marked dirty and every other bound episode is cleared.
            // After a bind, the dirty flag reflects whether that episode matched selectedEpisode.
            cvh.title.setTextColor(0xBF9A1A17);
            cvh.title.setTypeface(android.graphics.Typeface.DEFAULT_BOLD,
                    android.graphics.Typeface.BOLD);
            item.setDirty(true);
        } else {
            cvh.title.setTextColor(Color.BLACK);
            cvh.title.setTypeface(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.NORMAL);
            item.setDirty(false);
        }
        // Show types display the raw episode label; other types wrap it, so episode 5 reads "第5集".
        if (Video.isShowType(videoType)) {
            cvh.title.setText(item.mEpisode);
        } else {
            cvh.title.setText("第" + item.mEpisode + "集");
        }
        cvh.info.setText(item.mSingleTitle);
        // The size comes from the sum of the episode's clip sizes, wrapped in full-width
        // parentheses.
        cvh.size.setText("（" + FileUtils.formatSize(item.getClipsTotalSize()) + "）");
        cvh.source.setText(AppConfig.getSiteName(item.mSite));
        // set status
        if (item.isDownloaded()) {
            cvh.status.setBackgroundColor(0xDF9A1A17);
            cvh.status.setText(context.getString(R.string.abc_status_downloaded));
        } else if (item.isDownloading()) {
            cvh.status.setBackgroundColor(0xDF3BAA24);
            cvh.status.setText(context.getString(R.string.abc_status_downloading));
        } else {
            if (item.isSelected()) {
                cvh.status.setBackgroundColor(0xDF4CB4DA);
                cvh.status.setText(context.getString(R.string.abc_status_waiting_download));
            } else {
                cvh.status.setBackgroundColor(Color.TRANSPARENT);
                cvh.status.setText(null);
            }
        }
        if (isEditMode()) {
            cvh.checkBox.setVisibility(View.VISIBLE);
            cvh.checkBox.setChecked(item.isSelected());
        } else {
            // INVISIBLE keeps the checkbox's space, so titles do not shift when edit mode is
            // toggled.
            cvh.checkBox.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
