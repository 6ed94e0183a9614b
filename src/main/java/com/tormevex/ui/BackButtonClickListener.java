/*
 * Makes a click on its view act like the back key by calling the activity's onBackPressed.
 */
package com.tormevex.ui;

import android.view.View;

class BackButtonClickListener implements View.OnClickListener{
	
	final MainActivity activity;
	
	/*package*/ BackButtonClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
