/*
 * Orders files by last-modified time, oldest first. It compares the sign of the long difference
 * rather than casting it to int, so large time gaps cannot wrap to the wrong sign.
 */
package com.belrebex.framework;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator<File> {
    public static final FileModifiedComparator INSTANCE = new FileModifiedComparator();

    @Override
    public final int compare(File file1, File file2) {
        long lastModifiedDiff = file1.lastModified() - file2.lastModified();
        return lastModifiedDiff > 0 ? 1 : (lastModifiedDiff < 0 ? -1 : 0);
    }
}
