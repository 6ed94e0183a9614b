package com.tormevex.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Starts a search on the keyboard's search action (3) or on an Enter key (66) event. Returning
 * true consumes it.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final MainActivity fragment;

    SearchEditorActionListener(MainActivity mainactivity) {
        fragment = mainactivity;
    }

    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        boolean flag = false;
        if (i == 3 || keyevent != null && keyevent.getKeyCode() == 66) {
            // An Enter key comes as a down and an up event; the search starts on the down event.
            if (keyevent == null || keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                fragment.onSearchClick();
            }
            flag = true;
        }
        return flag;
    }
}
