/*
 * When the media controller appears, brings the title bar along: a title bar already showing has
 * its hide rescheduled to the same timeout, otherwise it is shown for that timeout.
 */
package com.tormevex.ui.component;

class ControllerShowListener
  implements OnShowListener
{
  final SHQVideoView videoView;

  ControllerShowListener(SHQVideoView videoView)
  {
    this.videoView = videoView;
  }

  @Override
  public void onShow(int timeout)
  {
    if (this.videoView.mTitlebar != null)
      if (this.videoView.mTitlebar.isPopupShowing()) {
        this.videoView.mTitlebar.scheduleHide(timeout);
      } else
        this.videoView.mTitlebar.show(timeout);
  }
}
