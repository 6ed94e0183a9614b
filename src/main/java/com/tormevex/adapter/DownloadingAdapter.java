/*
 * Lists videos in the download queue. For each row it picks one state — processing, downloading,
 * downloaded, paused, error or queued — and from that state sets the status text, the progress bar
 * and the control button's icon, enabled flag and visibility. Every bind gives the control button
 * a ControlClickListener for the current position, which sends presses to the ItemControlListener
 * set through setListener. For error and queued rows the text depends on whether Wi-Fi is enabled.
 * Edit mode hides the control button and shows a checkbox that mirrors the video's selected flag.
 */
package com.tormevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormevex.R;
import com.tormevex.app.AppManager;
import com.tormevex.data.Video;
import com.tormevex.data.VideoList;
import com.tormevex.log.FileUtils;
import com.tormevex.log.IntentLauncher;

public class DownloadingAdapter extends BaseListAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private VideoList videoList = new VideoList();
    private final ProgressState progressState = new ProgressState();
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Package-private so ControlClickListener can read it directly when a control is pressed.
     */
    ItemControlListener listener;

    public DownloadingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Builds "[current/total] (percent%)". Both sizes are formatted by FileUtils, and piece is
     * printed as a plain number, so 45 ends the text with "(45%)".
     */
    private String formatProgress(long cur, long total, int piece) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(FileUtils.formatSize(cur));
        sb.append("/").append(FileUtils.formatSize(total));
        sb.append("] (").append(piece).append("%")
                .append(")");
        return sb.toString();
    }

    /**
     * Runs on every getView, so a recycled button always reports its current row. A null button is
     * ignored. Only clickability and the listener are set here; the enabled flag chosen in getView
     * stays as it is.
     */
    private void configBtn(final int index, Video aVideo, ImageButton aBtn) {
        if (null == aBtn) {
            return;
        }
        aBtn.setClickable(true);
        aBtn.setOnClickListener(new ControlClickListener(this, index));
        // 按下去半透明效果
        IntentLauncher.applyColors(aBtn, 0x0F000000, 0xBF9A1A17);
    }

    public void setListener(ItemControlListener listener) {
        this.listener = listener;
    }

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
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        DownloadingViewHolder dvh = null;
        if (convertView == null) {
            dvh = new DownloadingViewHolder();

            convertView = inflater.inflate(R.layout.list_item_downloading, null);

            dvh.thumb = (ImageView) convertView.findViewById(R.id.id_brief_thumb);
            dvh.title = (TextView) convertView.findViewById(R.id.id_brief_title);
            dvh.info1 = (TextView) convertView.findViewById(R.id.id_brief_info1);
            dvh.info2 = (TextView) convertView.findViewById(R.id.id_brief_info2);
            dvh.progressBar = (ProgressBar) convertView.findViewById(R.id.id_progress_download);
            dvh.controlButton = (ImageButton) convertView.findViewById(R.id.id_button_control);
            dvh.checkBox = (CheckBox) convertView.findViewById(R.id.id_download_brief_cb);
            convertView.setTag(dvh);
        } else {
            dvh = (DownloadingViewHolder) convertView.getTag();
        }

        Video vInfo = (Video) getItem(position);

        imageLoader.displayImage(vInfo.mCoverImgvUrl, dvh.thumb);

        dvh.title.setText(videoList.get(position).mTitle);
        dvh.title.setHorizontallyScrolling(true);
        dvh.title.setFocusable(true);

        int size = vInfo.countDownloadedEpisodes();

        // Only the first matching state applies, so this order decides what is shown when a Video
        // reports more than one state.
        if (vInfo.isProcessing()) {
            dvh.info1.setText("正在查找视频...");
            dvh.info2.setText("当前进度："
                    + formatProgress(vInfo.getDownloadSize(), vInfo.getTotalBytes(), vInfo.getPercentage())
                    + "\n总进度：已缓存" + size + "集");
            dvh.progressBar.setMax(100);
            dvh.progressBar.setProgress(vInfo.getPercentage());
            dvh.controlButton.setImageResource(R.drawable.pause_down);
            // While processing, the control is shown but cannot be pressed.
            dvh.controlButton.setEnabled(false);
            dvh.controlButton.setVisibility(View.VISIBLE);
        } else if (vInfo.isDownloading()) {
            dvh.info1.setText("正在缓存：" + vInfo.getDownloadTitle());
            dvh.info2.setText("当前进度："
                    + formatProgress(vInfo.getDownloadSize(), vInfo.getTotalBytes(), vInfo.getPercentage())
                    + "\n总进度：已缓存" + size + "集");
            dvh.progressBar.setMax(100);
            dvh.progressBar.setProgress(vInfo.getPercentage());
            dvh.controlButton.setImageResource(R.drawable.pause_down);
            // The button must be re-enabled here, because ControlClickListener disables it on each
            // press and rows are recycled.
            dvh.controlButton.setEnabled(true);
            dvh.controlButton.setVisibility(View.VISIBLE);
        } else if (vInfo.isDownloaded()) {
            dvh.info1.setText("缓存已完成");
            dvh.info2.setText("总进度：已缓存" + size + "集");

            dvh.progressBar.setMax(100);
            dvh.progressBar.setProgress(100);
            // A completed row has no control action, so the button is disabled and hidden.
            dvh.controlButton.setEnabled(false);
            dvh.controlButton.setVisibility(View.INVISIBLE);
        } else if (vInfo.isPaused()) {
            dvh.info1.setText("暂停中，稍后将自动重试...");
            dvh.info2.setText("当前进度："
                    + formatProgress(vInfo.getDownloadSize(), vInfo.getTotalBytes(), vInfo.getPercentage())
                    + "\n总进度：已缓存" + size + "集");
            dvh.progressBar.setMax(100);
            dvh.progressBar.setProgress(vInfo.getPercentage());
            dvh.controlButton.setImageResource(R.drawable.btn_play);
            dvh.controlButton.setEnabled(true);
            dvh.controlButton.setVisibility(View.VISIBLE);
        } else if (vInfo.isError()) {
            // The message depends on Wi-Fi: with Wi-Fi on, the row says a retry will follow;
            // without it, the row says caching waits for Wi-Fi.
            if (AppManager.isWifiEnabled()) {
                dvh.info1.setText("缓存遇到问题，稍后将自动重试...");
            } else {
                dvh.info1.setText("暂停中，连接Wifi后将继续缓存...");
            }
            dvh.info2.setText("总进度：已缓存" + size + "集");

            dvh.progressBar.setMax(100);
            dvh.progressBar.setProgress(vInfo.getPercentage());
            dvh.controlButton.setImageResource(R.drawable.btn_play);
            dvh.controlButton.setEnabled(true);
            dvh.controlButton.setVisibility(View.VISIBLE);
        } else {
            if (AppManager.isWifiEnabled()) {
                dvh.info1.setText("等待缓存，排队中...");
            } else {
                dvh.info1.setText("暂停中，连接Wifi后将继续缓存...");
            }
            dvh.info2.setText("总进度：已缓存" + size + "集");

            dvh.progressBar.setMax(100);
            // A queued row has not started, so its progress is shown as zero, not the video's
            // percentage.
            dvh.progressBar.setProgress(0);
            dvh.controlButton.setImageResource(R.drawable.pause_down);
            dvh.controlButton.setEnabled(true);
            dvh.controlButton.setVisibility(View.VISIBLE);
        }

        // Called after the state branch so the listener always matches the current position,
        // whatever the state.
        configBtn(position, vInfo, dvh.controlButton);

        if (isEditMode()) {
            // Edit mode hides the control in every state, overriding the visibility set above.
            dvh.controlButton.setVisibility(View.INVISIBLE);
            dvh.checkBox.setVisibility(View.VISIBLE);
            dvh.checkBox.setChecked(vInfo.isSelected());
        } else {
            // A completed row keeps its control hidden.
            dvh.controlButton.setVisibility(vInfo.isDownloaded() ? View.INVISIBLE : View.VISIBLE);
            dvh.checkBox.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
