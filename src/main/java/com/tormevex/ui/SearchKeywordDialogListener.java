/*
 * On a dialog button, reads the text typed in the given EditText and applies it as the search
 * keyword; empty text is passed on unchanged.
 */
package com.tormevex.ui;

import android.content.DialogInterface;
import android.widget.EditText;

/*package*/ class SearchKeywordDialogListener implements DialogInterface.OnClickListener{
	
	final MainActivity activity;
	final EditText input;
	
	/*package*/ SearchKeywordDialogListener(MainActivity activity, EditText input){
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String keyword = input.getText().toString();	
		MainActivity.applySearchKeyword(activity, keyword);
	}

}
