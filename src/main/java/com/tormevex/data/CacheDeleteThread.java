/*
 * A background thread removes each entry that listFiles returns for dir through
 * FileUtils.deleteFile; a missing or unreadable folder yields null and nothing is deleted.
 */
package com.tormevex.data;

import com.tormevex.log.FileUtils;

import java.io.File;

/**
 * Deletes every file in a folder.
 */
final class CacheDeleteThread extends Thread {
    final String dir;

    CacheDeleteThread(String dir) {
        this.dir = dir;
    }

    @Override
    public void run() {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                FileUtils.deleteFile(f.getAbsolutePath());
            }
        }
    }
}
