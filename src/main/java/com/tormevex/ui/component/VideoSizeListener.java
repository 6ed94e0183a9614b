/*
 * Keeps SHQVideoView's recorded video size in step with the player; once width and height are both
 * nonzero it fixes the surface size and requests a new layout.
 */
package com.tormevex.ui.component;

import android.media.MediaPlayer;

class VideoSizeListener
  implements MediaPlayer.OnVideoSizeChangedListener
{
  final SHQVideoView videoView;

  VideoSizeListener(SHQVideoView videoView)
  {
    this.videoView = videoView;
  }

  public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
  {
    this.videoView.videoWidth = mp.getVideoWidth();
    this.videoView.videoHeight = mp.getVideoHeight();
    if ((this.videoView.videoWidth != 0) && (this.videoView.videoHeight != 0)) {
      this.videoView.getHolder().setFixedSize(this.videoView.videoWidth, this.videoView.videoHeight);
      this.videoView.requestLayout();
    }
  }
}
