/*
 * Adds an edit-mode flag to BaseAdapter; subclasses read it in getView to show or hide row
 * checkboxes.
 */
package com.tormevex.adapter;

import android.widget.BaseAdapter;

public abstract class BaseListAdapter extends BaseAdapter {
    private boolean editMode = false;

    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    public boolean isEditMode() {
        return editMode;
    }
}
