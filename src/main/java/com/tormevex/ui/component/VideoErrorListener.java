/*
 * Handles player errors for the video view by marking both states -1, hiding the controller and
 * offering the error to the client error listener. If there is no client listener, or it returns
 * false, and the view is attached to a window, a non-cancelable dialog reports the error; its
 * button leads to the client completion listener.
 */
package com.tormevex.ui.component;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.media.MediaPlayer;

import com.tormevex.log.Logger;

class VideoErrorListener
  implements MediaPlayer.OnErrorListener
{
  final SHQVideoView videoView;

  VideoErrorListener(SHQVideoView videoView)
  {
    this.videoView = videoView;
  }

  public boolean onError(MediaPlayer mp, int errorState, int errorCode)
  {
    Logger.debug("SHQVideoView", "Error: "+errorState+","+errorCode);

    this.videoView.currentState = -1;
    this.videoView.targetState = -1;
    this.videoView.hideController();

    // A null window token means the view is not attached, so no dialog is shown.
    if (((this.videoView.onErrorListener == null) || (!this.videoView.onErrorListener.onError(this.videoView.mediaPlayer, errorState, errorCode))) && (this.videoView.getWindowToken() != null))
    {
      Resources r = this.videoView.context.getResources();
      int messageId;
      if (errorState == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
        messageId = r.getIdentifier("VideoView_error_text_invalid_progressive_playback", "string", this.videoView.context.getPackageName());
      }
      else
        messageId = r.getIdentifier("VideoView_error_text_unknown", "string", this.videoView.context.getPackageName());


      new AlertDialog.Builder(this.videoView.context).setMessage(messageId).setPositiveButton(r.getIdentifier("VideoView_error_title", "string", this.videoView.context.getPackageName()), new ErrorDialogClickListener(this)).setCancelable(false).show();
    }

    // Always true, so MediaPlayer does not go on to call its completion listener for this error.
    return true;
  }
}
