/*
 * Passes MediaPlayer info events to SHQVideoView's client listener and returns its answer; with no
 * listener it returns false.
 */
package com.tormevex.ui.component;

import android.media.MediaPlayer;

class InfoListener
  implements MediaPlayer.OnInfoListener
{
  final SHQVideoView videoView;

  InfoListener(SHQVideoView videoView)
  {
    this.videoView = videoView;
  }

  public boolean onInfo(MediaPlayer mp, int what, int extra)
  {
    if (this.videoView.onInfoListener != null)
      return this.videoView.onInfoListener.onInfo(mp, what, extra);
    return false;
  }
}
