/*
 * Swaps the player's web view for the custom view that WebView requests, and swaps it back when
 * WebView asks to hide it.
 */
package com.tormevex.ui;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.VideoView;

class VideoPlayerChromeClient extends WebChromeClient {
    /**
     * Kept from onShowCustomView so onHideCustomView can tell WebView that the custom view is
     * gone.
     */
    private CustomViewCallback customViewCallback = null;
    final ActivityVideoPlayer player;

    VideoPlayerChromeClient(ActivityVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A non-null fallbackView means a custom view is already shown, so the new request is
        // refused at once through its callback.
        if (player.fallbackView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The custom view takes the web view's place in the same parent. If the web view has no
        // ViewGroup parent, the view is recorded but not attached.
        if (player.webPlayer.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) player.webPlayer.getParent();
            parent.removeView(player.webPlayer);
            parent.addView(view);
        }
        player.fallbackView = view;
        customViewCallback = callback;
        // Native playback is found either as the focused child of a container or as the view
        // itself, and is started directly.
        if (view instanceof ViewGroup && ((ViewGroup) view).getFocusedChild() instanceof VideoView) {
            player.videoViewFallback = (VideoView) ((ViewGroup) view).getFocusedChild();
        } else if (view instanceof VideoView) {
            player.videoViewFallback = (VideoView) view;
        }

        if (player.videoViewFallback != null) {
            player.videoViewFallback.start();
        }
    }

    @Override
    public void onHideCustomView() {
        // With no custom view shown there is nothing to restore.
        if (player.fallbackView == null) {
            return;
        }
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        if (player.videoViewFallback != null) {
            player.videoViewFallback.stopPlayback();
        }
        // This assumes the custom view is attached; it is swapped back out so the web view returns
        // to the same parent.
        ViewGroup parent = (ViewGroup) player.fallbackView.getParent();
        parent.removeView(player.fallbackView);
        parent.addView(player.webPlayer);
        player.fallbackView = null;
    }
}
