/*
 * Handles the button of the playback error dialog by passing the view's current player to the
 * view's client completion listener, if one is set.
 */
package com.tormevex.ui.component;

import android.content.DialogInterface;

class ErrorDialogClickListener
  implements DialogInterface.OnClickListener
{
  final VideoErrorListener owner;

  ErrorDialogClickListener(VideoErrorListener errorListener)
  {
    this.owner = errorListener;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (this.owner.videoView.onCompletionListener != null)
      this.owner.videoView.onCompletionListener.onCompletion(this.owner.videoView.mediaPlayer);
  }
}
