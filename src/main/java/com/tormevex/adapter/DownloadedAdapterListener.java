package com.tormevex.adapter;

import android.view.View;

/**
 * Receives clicks on the detail button of a downloaded row.
 */
public interface DownloadedAdapterListener {

    void onItemButtonClick(int position, View v);
}
