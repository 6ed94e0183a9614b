/*
 * Key listener for the mandatory upgrade dialog that consumes the back key, so back cannot close
 * the dialog.
 */
package com.tormevex.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class UpgradeKeyListener implements DialogInterface.OnKeyListener {
	final UpgradeReceiver receiver;

	UpgradeKeyListener(UpgradeReceiver r) {
	    receiver = r;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    // Returns true for back key events, so the dialog does not process them; all other keys go
	    // on as usual.
	    return keyCode == KeyEvent.KEYCODE_BACK;
	}
}
