/*
 * Toggles the host's editController. When edit mode is off it turns it on; when it is already on,
 * the click goes to MainActivity.finishEditing rather than just setting it false.
 */
package com.tormevex.ui;

import android.view.View;

/**
 * 未处于编辑状态时进入编辑状态，否则结束编辑
 */
class EditToggleClickListener implements View.OnClickListener {

    final MainActivity host;

    EditToggleClickListener(MainActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (!host.editController.isEditMode()) {
            host.editController.setEditMode(true);
        } else {
            MainActivity.finishEditing(host);
        }
    }
}
