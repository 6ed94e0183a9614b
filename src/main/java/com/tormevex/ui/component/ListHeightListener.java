package com.tormevex.ui.component;

import android.view.ViewTreeObserver;

 /**
  * Records the content height after the first layout pass.
  */
 class ListHeightListener
 implements ViewTreeObserver.OnGlobalLayoutListener
{
 final XListView list;

 ListHeightListener(XListView list)
 {
   this.list = list;
 }
 @Override
 public void onGlobalLayout()
 {
   this.list.contentHeight = this.list.contentView.getHeight();
   // Unregisters itself so the height is taken only once.
   this.list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
 }
}
