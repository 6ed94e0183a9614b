/*
 * Binds episodes to list rows, and recycles each inflated row through a holder kept in the view's
 * tag. setEpisodes stores the video type and, when given a list, replaces the data and asks for a
 * refresh. setSelectedEpisode stores a key. getView compares that key with a key built from the
 * stored type and each episode, then highlights the match and marks its dirty flag. Each row also
 * loads a thumbnail through the shared image loader and shows a status label chosen from the
 * episode's download state.
 */
package com.tormevex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormevex.R;
import com.tormevex.app.AppConfig;
import com.tormevex.data.Episode;
import com.tormevex.data.Video;

import java.util.List;

public class EpisodeAdapter extends BaseAdapter {
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	private final Context context;
	private final LayoutInflater inflater;

	/**
	 * Stays null until setEpisodes gets a non-null list, and getCount and getItem read it
	 * directly.
	 */
	private List episodes;
	private String selectedEpisode;

	/**
	 * Decides both the title format and the selection key, so changing it changes which row is
	 * highlighted.
	 */
	private String videoType;

	/**
	 * Instantiates a new episode adapter.
	 */
	public EpisodeAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setSelectedEpisode(String selectedEpisode) {
		this.selectedEpisode = selectedEpisode;
	}

	/**
	 * The video type is stored even when list is null; then the old episodes stay and no refresh is
	 * requested.
	 */
	public void setEpisodes(List list, String type) {
		videoType = type;
		if (list != null) {
			episodes = list;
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
		// The id is the row position, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EpisodeViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_episode, null);

			holder = new EpisodeViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.id_brief_thumb);
			holder.title = (TextView) convertView.findViewById(R.id.id_brief_title);
			holder.info = (TextView) convertView.findViewById(R.id.id_brief_info);
			holder.status = (TextView) convertView.findViewById(R.id.id_text_detail_episode_status);

			// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (EpisodeViewHolder) convertView.getTag();
		}

		Episode episode = (Episode) episodes.get(position);

		imageLoader.displayImage(episode.mThumbnail, holder.thumb);

		// Selection compares against a key built from the video type and episode, so setSelectedEpisode
		// must be given a key built the same way.
		if (selectedEpisode != null && selectedEpisode.equals(AppConfig.getEpisodeKey(videoType, episode))) {
			holder.title.setTextColor(0xbf9a1a17);

			holder.title.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

			// The episode object itself is marked, so the playing flag is rewritten each time a
			// row binds.
			episode.setDirty(true);
		} else {
			holder.title.setTextColor(Color.BLACK);
			holder.title.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

			// Clearing the flag here matters because the episode objects outlive rows and would
			// otherwise stay marked after the selection moves.
			episode.setDirty(false);
		}

		// Show types display the episode text as it is; other types wrap it in the fixed prefix
		// and suffix.
		if (Video.isShowType(videoType)) {
			holder.title.setText(episode.mEpisode);
		} else {
			holder.title.setText("第" + episode.mEpisode + "集");
		}
		holder.info.setText(episode.mSingleTitle);

		// The checks run in order, so downloaded wins over downloading, which wins over selected:
		// an episode that is both downloading and selected shows the downloading label.
		if (episode.isDownloaded()) {
			holder.status.setBackgroundColor(0xdf9a1a17);
			holder.status.setText(context.getString(R.string.abc_status_downloaded));
		} else if (episode.isDownloading()) {
			holder.status.setBackgroundColor(0xdf3baa24);
			holder.status.setText(context.getString(R.string.abc_status_downloading));
		} else if (episode.isSelected()) {
			holder.status.setBackgroundColor(0xdf4cb4da);
			holder.status.setText(context.getString(R.string.abc_status_waiting_download));
		} else {
			// Recycled rows keep their old label unless it is cleared here.
			holder.status.setBackgroundColor(Color.TRANSPARENT);
			holder.status.setText(null);
		}

		return convertView;
	}
}
