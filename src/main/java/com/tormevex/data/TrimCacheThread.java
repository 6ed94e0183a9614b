/*
 * Deletes the older files of a directory on its own thread. It lists the directory, sorts the
 * entries newest first by modification time, and deletes every entry after the first trimToSize.
 */
package com.tormevex.data;

import com.tormevex.log.FileUtils;
import com.tormevex.log.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the newest trimToSize files of a folder (a file count) and deletes the older ones.
 */
final class TrimCacheThread extends Thread {
    final String dir;
    final int trimToSize;

    TrimCacheThread(String dir, int trimToSize) {
        this.dir = dir;
        this.trimToSize = trimToSize;
    }

    @Override
    public void run() {
        File[] files = new File(dir).listFiles();
        // listFiles is null when the path is missing or is not a directory. Nothing is deleted at
        // or under the limit.
        if (files != null && files.length > trimToSize) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Comparing f2 to f1 gives descending lastModified, so index 0 is the newest
                    // file.
                    return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                }
            });
            // With trimToSize 2 and five files, indexes 2 to 4 go. Math.max only matters for a
            // negative size, in which case every file is deleted.
            for (int i = Math.max(trimToSize, 0); i < files.length; i++) {
                Logger.verbose("DataManager", "trim cache file: " + files[i].getName());
                FileUtils.deleteFile(files[i].getAbsolutePath());
            }
        }
    }
}
