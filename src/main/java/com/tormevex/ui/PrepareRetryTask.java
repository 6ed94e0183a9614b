/*
 * Runnable that PreparedListener posts when the reported duration is too short; running it
 * restarts playback on that listener's player.
 */
package com.tormevex.ui;

class PrepareRetryTask implements Runnable {
    final PreparedListener preparedListener;

    PrepareRetryTask(PreparedListener preparedlistener) {
        preparedListener = preparedlistener;
    }

    @Override
    public void run() {
        preparedListener.player.restartPlayback();
    }
}
