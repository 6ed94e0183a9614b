/*
 * Callback reporting either an available update's UpdateInfo or a failed update check.
 */
package com.tormevex.app;

public interface UpdateCallback {

    public void onUpdateAvailable(UpdateInfo info);

    public void onCheckFailed();
}
