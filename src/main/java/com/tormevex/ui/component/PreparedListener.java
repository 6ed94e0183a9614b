/*
 * Handles SHQVideoView's prepared event: state 2, pausing and seeking both ways allowed, the
 * client told, the controller enabled and the video size recorded.
 */
package com.tormevex.ui.component;

import android.media.MediaPlayer;

class PreparedListener
  implements MediaPlayer.OnPreparedListener
{
  final SHQVideoView videoView;

  PreparedListener(SHQVideoView videoView)
  {
    this.videoView = videoView;
  }

  /**
   * Marks the view prepared, tells the client, then applies a pending seek and a requested start.
   */
  public void onPrepared(MediaPlayer mp)
  {
    this.videoView.currentState = 2;
    this.videoView.pausable = true;
    this.videoView.seekForwardable = true;
    this.videoView.seekBackwardable = true;

    if (this.videoView.onPreparedListener != null)
      this.videoView.onPreparedListener.onPrepared(this.videoView.mediaPlayer);
    if (this.videoView.mediaController != null)
      this.videoView.mediaController.setEnabled(true);
    this.videoView.videoWidth = mp.getVideoWidth();
    this.videoView.videoHeight = mp.getVideoHeight();

    int seekToPosition = this.videoView.seekWhenReady;
    // A stored seekWhenReady of 0 means no seek is made.
    if (seekToPosition != 0)
      this.videoView.seekTo(seekToPosition);
    // start() runs only when targetState is 3, after the client's onPrepared has run.
    if (this.videoView.targetState == 3)
      this.videoView.start();
  }
}
