package com.tormevex.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Starts a search on the keyboard's search action or on an Enter key event. Returning
 * true consumes it.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final MainActivity activity;

    SearchEditorActionListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
        boolean flag = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH || keyevent != null && keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // An Enter key comes as a down and an up event; the search starts on the down event.
            if (keyevent == null || keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                activity.onSearchClick();
            }
            flag = true;
        }
        return flag;
    }
}
