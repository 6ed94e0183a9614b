/*
 * Mirror of ControllerShowListener: when the title bar appears, a media controller already showing
 * has its hide rescheduled to the same timeout, otherwise it is shown for that timeout.
 */
package com.tormevex.ui.component;

class TitlebarShowListener implements OnShowListener
{
  final SHQVideoView videoView;

  TitlebarShowListener(SHQVideoView videoView)
  {
    this.videoView = videoView;
  }

  @Override
  public void onShow(int timeout)
  {
    if (this.videoView.mediaController != null) {
      if (this.videoView.mediaController.isShowing()) {
        this.videoView.mediaController.scheduleHide(timeout);
      } else
        this.videoView.mediaController.showFor(timeout);
    }
  }
}
