/*
 * Callback that reports a row position and the clicked button's view.
 */
package com.tormevex.adapter;

import android.view.View;

public interface ItemButtonListener {
	public void onItemButtonClick(int position, View v);
}
