/*
 * Callbacks for the two list actions: loading more items and refreshing.
 */
package com.tormevex.ui.component;

public interface XListViewListener {
	void onLoadMore();
	void onRefresh();
}
