/*
 * Extends the list scroll callbacks with one extra notification that carries a view.
 */
package com.tormevex.ui.component;

import android.view.View;
import android.widget.AbsListView;

public abstract interface ListScrollListener extends AbsListView.OnScrollListener
{
  public abstract void onItemVisible(View view);
}
