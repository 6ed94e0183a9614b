/*
 * Opens a list dialog of the given user-agent strings when its button is pressed; the pick is
 * handled by UserAgentPickListener.
 */
package com.tormevex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/*package*/ class UserAgentDialogListener implements DialogInterface.OnClickListener{
	
	final MainActivity activity;
	final String[] userAgents;
	
	/*package*/ UserAgentDialogListener(MainActivity activity, String[] userAgents){
		this.activity = activity;
		this.userAgents = userAgents;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The pick listener reads AppConfig.USER_AGENTS by row index, so userAgents must list the
		// same entries in the same order.
		new AlertDialog.Builder(activity)
		.setTitle("Please pick a User-Agent")
		.setItems(userAgents, new UserAgentPickListener(this))
		.show();
	}

}
