package com.tormevex.log;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Starts activities and installs the pressed-color touch feedback (pressed color first, then the
 * normal color).
 */
public class IntentLauncher {

	public static void launch(Context ctx, Intent intent) {
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or Android throws.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.error("IntentLauncher", "launch(): " + e.getMessage());
		}
	}

	public static void applyColors(View v, int pressedColor, int normalColor) {
		v.setOnTouchListener(new ColorTouchListener(pressedColor, normalColor));
	}
}
