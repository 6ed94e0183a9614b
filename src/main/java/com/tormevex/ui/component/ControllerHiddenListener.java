package com.tormevex.ui.component;

class ControllerHiddenListener implements OnHiddenListener
{
  final SHQVideoView videoView;

  ControllerHiddenListener(SHQVideoView videoView)
  {
    this.videoView = videoView;
  }

  /**
   * Registered on the controller, so the title bar hides together with it.
   */
  @Override
  public void onHidden()
  {
    // The title bar is optional; without one nothing happens.
    if (this.videoView.mTitlebar != null)
      this.videoView.mTitlebar.hide();
  }
}
