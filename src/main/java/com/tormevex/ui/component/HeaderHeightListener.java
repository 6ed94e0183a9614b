package com.tormevex.ui.component;

import android.view.ViewTreeObserver;

 /**
  * Records the header content's height after the first layout pass.
  */
 class HeaderHeightListener
 implements ViewTreeObserver.OnGlobalLayoutListener
{
 final XListView list;

 HeaderHeightListener(XListView list)
 {
   this.list = list;
 }
 @Override
 public void onGlobalLayout()
 {
   // HeaderContent must be set before this listener is registered.
   this.list.headerHeight = this.list.headerContent.getHeight();
   // Unregisters itself so the height is taken only once.
   this.list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
 }
}
