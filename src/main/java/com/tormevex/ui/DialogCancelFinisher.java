/*
 * Finishes the host listener's activity when its dialog is cancelled.
 */
package com.tormevex.ui;

import android.content.DialogInterface;

class DialogCancelFinisher implements DialogInterface.OnCancelListener {
    final VideoPlayerPlayListener host;

    DialogCancelFinisher(VideoPlayerPlayListener host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        host.activity.finish();
    }
}
