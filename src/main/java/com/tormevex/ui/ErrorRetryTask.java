/*
 * Runnable that ErrorListener posts after a timeout; when it runs, it restarts playback on that
 * listener's player.
 */
package com.tormevex.ui;

class ErrorRetryTask implements Runnable {
    final ErrorListener errorListener;

    ErrorRetryTask(ErrorListener errorlistener) {
        errorListener = errorlistener;
    }

    @Override
    public void run() {
        errorListener.player.restartPlayback();
    }
}
