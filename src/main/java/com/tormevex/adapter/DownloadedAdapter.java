/*
 * Lists downloaded videos, one row per Video in the current VideoList. Each row shows the cover,
 * the title, the number of cached episodes with their total size, and a detail button. When total
 * size is zero, the row shows a notice that the cache files were not found. setVideoList swaps the
 * list and refreshes the rows. In edit mode each row shows a checkbox that mirrors the video's
 * selected flag.
 */
package com.tormevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormevex.R;
import com.tormevex.data.Video;
import com.tormevex.data.VideoList;
import com.tormevex.log.FileUtils;

public class DownloadedAdapter extends BaseListAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private VideoList videoList = new VideoList();
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Package-private and set through setListener; not read in this class.
     */
    ItemButtonListener listener;

    public DownloadedAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setListener(ItemButtonListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the previous list stays. The given list is held directly, so
     * later changes to it appear at the next refresh.
     */
    public void setVideoList(VideoList videoList1) {

        if (videoList1 != null) {
            videoList = videoList1;

            notifyDataSetChanged();

        }
    }

    public int getCount() {
        return videoList.size();
    }

    public Object getItem(int position) {
        return videoList.get(position);
    }

    public long getItemId(int position) {
        // The id is the position, so ids change when the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        DownloadedViewHolder dvh = null;
        if (convertView == null) {
            dvh = new DownloadedViewHolder();
            convertView = inflater.inflate(R.layout.list_item_downloaded, null);

            dvh.thumb = (ImageView) convertView.findViewById(R.id.id_brief_thumb);
            dvh.title = (TextView) convertView.findViewById(R.id.id_brief_title);
            dvh.info1 = (TextView) convertView.findViewById(R.id.id_brief_info1);
            dvh.info2 = (TextView) convertView.findViewById(R.id.id_brief_info2);

            dvh.detailButton = (ImageButton) convertView.findViewById(R.id.id_button_downloaded_show_detail);

            dvh.checkBox = (CheckBox) convertView.findViewById(R.id.id_download_brief_cb);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(dvh);
        } else {
            dvh = (DownloadedViewHolder) convertView.getTag();
        }


        Video vInfo = (Video) getItem(position);

        imageLoader.displayImage(vInfo.mCoverImgvUrl, dvh.thumb);
        dvh.title.setText(videoList.get(position).mTitle);
        dvh.title.setHorizontallyScrolling(true);
        dvh.title.setFocusable(true);
        int size = vInfo.countDownloadedEpisodes();
        long totalSize = vInfo.getTotalSize();
        // The message must be cleared explicitly, because a recycled row would otherwise keep the
        // notice shown for an earlier video.
        if (totalSize > 0) {
            dvh.info1.setText("");
        } else {
            dvh.info1.setText("未找到缓存文件，存储位置可能已更改");
        }
        // For example, 3 downloaded episodes give a count of 3 followed by FileUtils' size text in
        // parentheses.
        dvh.info2.setText("已缓存" + size + "集 （" + FileUtils.formatSize(totalSize) + "）");

        // A new listener is attached on every bind, so a recycled button reports the current
        // position, not the one it was first built for.
        dvh.detailButton.setOnClickListener(new DetailClickListener(this, position));

        if (isEditMode()) {
            dvh.checkBox.setVisibility(View.VISIBLE);
            dvh.checkBox.setChecked(vInfo.isSelected());
        } else {
            // INVISIBLE keeps the checkbox's space, so row layout does not shift when edit mode is
            // toggled.
            dvh.checkBox.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
