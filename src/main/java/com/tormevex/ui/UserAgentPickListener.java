/*
 * Sets the user agent picked from the list and shows the chosen string in a short toast.
 */
package com.tormevex.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.tormevex.app.AppConfig;

/*package*/ class UserAgentPickListener implements DialogInterface.OnClickListener{
	
	final UserAgentDialogListener parentDialog;
	
	/*package*/ UserAgentPickListener(UserAgentDialogListener parentDialog){
		this.parentDialog = parentDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the row index in the shown list and is used to index AppConfig.USER_AGENTS.
		String userAgent = AppConfig.USER_AGENTS[which];
		AppConfig.setUserAgent(userAgent);
		Toast.makeText(parentDialog.activity, userAgent, Toast.LENGTH_SHORT).show();
	}

}
