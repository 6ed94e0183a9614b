/*
 * Shows the episodes of a video as grid tiles, each with a thumbnail, an episode label, a status
 * strip and a marker icon. setEpisodes supplies the list. The tile whose label matches
 * setSelectedEpisode is highlighted in white on red, and every bind records through the dirty flag
 * whether that episode matched. The status strip marks downloaded and downloading episodes. The
 * marker is shown only for selected episodes that are neither downloaded nor downloading.
 */
package com.tormevex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormevex.R;
import com.tormevex.data.Episode;

import java.util.List;

public class EpisodeGridAdapter extends BaseAdapter {
    private final Context context;
    private int itemWidth; // size
    private int itemHeight;
    private final LayoutInflater inflater;
    private List episodes;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Compared both with the plain episode label and with the label followed by the single title.
     */
    private String selectedEpisode;

    public EpisodeGridAdapter(Context context) {
        itemWidth = 40;
        itemHeight = 35;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setSelectedEpisode(String selectedEpisode) {
        this.selectedEpisode = selectedEpisode;
    }

    /**
     * A null list is ignored and the previous one stays. Until a non-null list arrives, episodes
     * is null and getCount cannot run.
     */
    public void setEpisodes(List data) {
        if (data != null) {
            episodes = data;
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return episodes.size();
    }

    public Object getItem(int position) {
        return episodes.get(position);
    }

    /**
     * The id is the position, so ids change if the list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodeViewHolder cvh = null;

        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.grid_item_episode, null);

            cvh = new EpisodeViewHolder();
            cvh.thumb = (ImageView) convertView.findViewById(R.id.id_image_detail_episode);
            cvh.title = (TextView) convertView.findViewById(R.id.id_text_detail_episode);
            cvh.status = (TextView) convertView.findViewById(R.id.id_text_detail_episode_status);

            cvh.marker = (ImageView) convertView.findViewById(R.id.id_image_detail_episode_marker);

            convertView.setTag(cvh);

        } else {
            cvh = (EpisodeViewHolder) convertView.getTag();
        }

        Episode item = (Episode) episodes.get(position);
        imageLoader.displayImage(item.mThumbnail, cvh.thumb);
        // set item title
        if (selectedEpisode != null
                && (selectedEpisode.equals(item.mEpisode) ||
                selectedEpisode.equals(item.mEpisode + item.mSingleTitle))) {
            // With label "3" and single title "A", a selected value of either "3" or "3A"
            // highlights this tile.
            cvh.title.setTextColor(Color.WHITE);
            cvh.title.setTypeface(android.graphics.Typeface.DEFAULT_BOLD,
                    android.graphics.Typeface.BOLD);
            cvh.title.setBackgroundColor(0xDF9A1A17);
            item.setDirty(true);
        } else {
            cvh.title.setTextColor(Color.BLACK);
            // Both branches use a bold title; only the text color and background mark the
            // selection.
            cvh.title.setTypeface(android.graphics.Typeface.DEFAULT_BOLD,
                    android.graphics.Typeface.BOLD);
            cvh.title.setBackgroundColor(0xAFFFFFFF);
            item.setDirty(false);
        }
        cvh.title.setText(item.mEpisode);
        // set status
        if (item.isDownloaded()) {
            cvh.status.setBackgroundColor(0xDF9A1A17);
            cvh.status.setText(context.getString(R.string.abc_status_downloaded));
            cvh.marker.setVisibility(View.INVISIBLE);
        } else if (item.isDownloading()) {
            cvh.status.setBackgroundColor(0xDF3BAA24);
            cvh.status.setText(context.getString(R.string.abc_status_downloading));
            cvh.marker.setVisibility(View.INVISIBLE);
        } else {
            cvh.status.setBackgroundColor(Color.TRANSPARENT);
            // A selected episode that is not yet downloading shows the marker on a transparent
            // strip with no text.
            if (item.isSelected()) {
                cvh.status.setText(null);
                cvh.marker.setVisibility(View.VISIBLE);
            } else {
                cvh.status.setText(null);
                cvh.marker.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
}
