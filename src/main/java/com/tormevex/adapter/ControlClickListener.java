/*
 * Passes a click on a row's control button to DownloadingAdapter's listener, along with the row
 * position. The button is disabled first, so it cannot be pressed again until getView rebinds the
 * row.
 */
package com.tormevex.adapter;

import android.view.View;

    class ControlClickListener implements View.OnClickListener {
        final DownloadingAdapter adapter;
        final int position;

        ControlClickListener(DownloadingAdapter ad, int pos) {
            super();
            adapter = ad;
            position = pos;
        }

        public void onClick(View v) {
            v.setEnabled(false);
            if (adapter.listener != null) {
                adapter.listener.onControlClick(position, v);
            }
        }
    }
