/*
 * Binds the video view's player to its drawing surface. Creation stores the holder and opens the
 * video, a size change may apply a pending seek and start, and destruction drops the holder, hides
 * the controller and releases the player, clearing the requested state.
 */
package com.tormevex.ui.component;

import android.view.SurfaceHolder;

class SurfaceCallback
  implements SurfaceHolder.Callback
{
  final SHQVideoView videoView;

  SurfaceCallback(SHQVideoView videoView)
  {
    this.videoView = videoView;
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
  {
    this.videoView.surfaceWidth = w;
    this.videoView.surfaceHeight = h;

    boolean isValidState = this.videoView.targetState == 3;
    // Starts only when start was requested and the surface already matches the video size, for
    // example a 1280x720 video on a 1280x720 surface.
    boolean hasValidSize = (this.videoView.videoWidth == w) && (this.videoView.videoHeight == h);
    if ((this.videoView.mediaPlayer != null) && (isValidState) && (hasValidSize)) {
      if (this.videoView.seekWhenReady != 0) {
        this.videoView.seekTo(this.videoView.seekWhenReady);
      }
      this.videoView.start();
    }
  }

  public void surfaceCreated(SurfaceHolder holder)
  {
    this.videoView.surfaceHolder = holder;
    this.videoView.openVideo();
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
    this.videoView.surfaceHolder = null;

    this.videoView.hideController();

    this.videoView.releasePlayer(true);
  }
}
