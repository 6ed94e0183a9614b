/*
 * Shows video briefs in rows: a cover, title, update info, a follow button, and either a detail
 * button or a check box. setVideos swaps in a new VideoList and refreshes, and getView recycles
 * rows through a VideoViewHolder kept in the view's tag. The follow and detail buttons both get an
 * ItemButtonClickListener made from this adapter and the row position. isEditMode from the base
 * class decides whether the check box or the detail button is shown.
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
import com.tormevex.data.Video;
import com.tormevex.data.VideoList;
import com.tormevex.log.IntentLauncher;
import com.tormevex.ui.component.FollowButton;

/**
 * 
 * VideoListAdapter shows video briefs with a follow button each.
 * 
 * 
 */
public class VideoListAdapter extends BaseListAdapter {
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	protected final Context context;
	protected final LayoutInflater inflater;

	/**
	 * Starts as an empty list, so getCount works before setVideos is called.
	 */
	private VideoList videos = new VideoList();

	ItemButtonListener listener;

	/**
	 * Instantiates a new video list adapter.
	 */
	public VideoListAdapter(Context context) {
		this.context = context;

		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * A null button is skipped; otherwise the button's view is tagged with its FollowButton
	 * wrapper and styled by the video's followed state.
	 */
	private void bindFollowButton(int position, FollowButton btn) {

		if (btn != null) {
			btn.getView().setTag(btn);

			if (videos.get(position).isFollowed()) {
				btn.setImageResource(R.drawable.bg_followed);
				btn.setText(context.getString(R.string.abc_followed));
			} else {
				btn.setImageResource(R.drawable.bg_follow);
				btn.setText(context.getString(R.string.abc_follow));
			}

			btn.getView().setClickable(true);
			// A new listener on every bind keeps the reported position in step with the item now
			// shown, not the one the recycled row first held.
			btn.getView().setOnClickListener(new ItemButtonClickListener(this, position));

			IntentLauncher.applyColors(btn.getView(), Color.argb(0xf, 0, 0, 0), 0);
		}
	}

	public void setItemListener(ItemButtonListener listener) {
		this.listener = listener;
	}

	public void setVideos(VideoList vs) {

		// A null argument is ignored, and the current videos stay with no refresh.
		if (vs != null) {
			videos = vs;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VideoViewHolder holder;
		if (convertView == null) {
			holder = new VideoViewHolder();

			convertView = inflater.inflate(R.layout.list_item_video_brief, null);

			holder.thumbnail = (ImageView) convertView.findViewById(R.id.id_brief_thumb);
			holder.title = (TextView) convertView.findViewById(R.id.id_brief_title);
			holder.info = (TextView) convertView.findViewById(R.id.id_brief_info);

			holder.updateIcon = (ImageView) convertView.findViewById(R.id.id_image_brief_update);
			// FollowButton wraps the container view and is given the ids of its image and text
			// children.
			holder.followButton = new FollowButton(convertView.findViewById(R.id.id_button_brief_follow),
					R.id.id_image_brief_follow, R.id.id_text_brief_follow);
			holder.detailButton = (ImageView) convertView.findViewById(R.id.id_button_brief_show_detail);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.id_brief_cb);

			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}

		// Bind data to the view.
		Video item = (Video) this.getItem(position);

		imageLoader.displayImage(item.mCoverImgvUrl, holder.thumbnail);
		holder.title.setText(item.mTitle);
		holder.title.setHorizontallyScrolling(true);
		holder.title.setFocusable(true);

		holder.info.setText(item.mUpdateInfo);

		// The update icon is hidden on every bind, whatever the video's state.
		holder.updateIcon.setVisibility(View.INVISIBLE);
		bindFollowButton(position, holder.followButton);
		// The detail button goes to the same item listener as the follow button.
		holder.detailButton.setOnClickListener(new ItemButtonClickListener(this, position));

		// In edit mode the check box replaces the detail button.
		if (isEditMode()) {
			// INVISIBLE keeps each view's space, so switching edit mode does not shift the row
			// layout.
			holder.detailButton.setVisibility(View.INVISIBLE);
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.detailButton.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
}
