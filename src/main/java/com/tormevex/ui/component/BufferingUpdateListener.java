/*
 * Records each buffering percent the player reports into the view's field, which
 * getBufferPercentage returns while a player exists.
 */
package com.tormevex.ui.component;

import android.media.MediaPlayer;

class BufferingUpdateListener
  implements MediaPlayer.OnBufferingUpdateListener
{
  final SHQVideoView videoView;

  BufferingUpdateListener(SHQVideoView videoView)
  {
    this.videoView = videoView;
  }

  public void onBufferingUpdate(MediaPlayer mp, int percent)
  {
    this.videoView.bufferPercentage = percent;
  }
}
