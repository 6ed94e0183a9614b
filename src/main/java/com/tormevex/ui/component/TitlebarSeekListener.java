package com.tormevex.ui.component;

class TitlebarSeekListener
  implements OnShowListener
{
  final SHQVideoView videoView;

  TitlebarSeekListener(SHQVideoView videoView)
  {
    this.videoView = videoView;
  }

  /**
   * Registered on the controller, so the title bar follows the controller's timeout.
   */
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
