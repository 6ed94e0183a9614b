/*
 * Marks playback complete on SHQVideoView by setting both its current and target state to 5, hides
 * the controller, then passes the event to the client's completion listener if one is set.
 */
package com.tormevex.ui.component;

import android.media.MediaPlayer;

class CompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final SHQVideoView videoView;

  CompletionListener(SHQVideoView videoView)
  {
    this.videoView = videoView;
  }

  public void onCompletion(MediaPlayer mp)
  {
    this.videoView.currentState = 5;
    this.videoView.targetState = 5;
    this.videoView.hideController();
    if (this.videoView.onCompletionListener != null)
      this.videoView.onCompletionListener.onCompletion(this.videoView.mediaPlayer);
  }
}
