/*
 * Opens the main popup menu, R.menu.main, anchored at the button given at construction rather than
 * at the clicked view.
 */
package com.tormevex.ui;

import android.view.View;
import android.widget.ImageButton;

import com.tormevex.R;

class MenuButtonClickListener implements View.OnClickListener{
	
	final MainActivity activity;
	final ImageButton button;
	
	/*package*/ MenuButtonClickListener(MainActivity activity, ImageButton button){
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		activity.showPopupMenu(R.menu.main, button);
	}

}
