package com.tormevex.log;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * Starts activities and installs the pressed-color touch feedback (pressed color first, then the
 * normal color).
 */
public class IntentLauncher {

	public static void launch(Context ctx, Intent intent) {
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.error("IntentLauncher", "launch(): " + e.getMessage());
		}
	}

	public static void startActivity(Context ctx, Intent intent) {
		launch(ctx, intent);
	}

	public static void applyColors(View v, int pressedColor, int normalColor) {
		v.setOnTouchListener(new ColorTouchListener(pressedColor, normalColor));
	}

	public static void styleButton(Button button, int pressedColor, int normalColor) {
		applyColors(button, pressedColor, normalColor);
	}

	public static void setButtonColors(Button button, int pressedColor, int normalColor) {
		applyColors(button, pressedColor, normalColor);
	}

	public static void setTouchHighlight(View v, int pressedColor, int normalColor) {
		applyColors(v, pressedColor, normalColor);
	}

	public static void setPressedColor(ImageButton button, int pressedColor, int normalColor) {
		applyColors(button, pressedColor, normalColor);
	}
}
