/*
 * Previous-episode button handler: it clears both previous/next listeners on the media controller,
 * if there is one, then calls playPrevious.
 */
package com.tormevex.ui;

import android.view.View;

class SimplePlayerPrevClickListener implements android.view.View.OnClickListener {
    final ActivitySimpleVideoPlayer player;

    SimplePlayerPrevClickListener(ActivitySimpleVideoPlayer simplevideoplayer) {
        player = simplevideoplayer;
    }

    @Override
    public void onClick(View view) {
        // PreparedListener sets the listeners again after the new item is prepared, so the
        // controls stay inactive until then.
        if (player.mediaController != null)
            player.mediaController.setPrevNextListeners(null, null);
        player.playPrevious();
    }
}
