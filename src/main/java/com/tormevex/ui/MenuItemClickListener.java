/*
 * Routes popup item clicks to the activity's onOptionsItemSelected, so they are handled like
 * options menu items.
 */
package com.tormevex.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener{
	
	final MainActivity activity;
	
	/*package*/ MenuItemClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return activity.onOptionsItemSelected(item);
	}

}
