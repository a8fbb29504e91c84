package com.belrebex.framework;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator {
    public static final FileModifiedComparator INSTANCE = new FileModifiedComparator();

    @Override
    public final int compare(Object ofile1, Object ofile2) {
        File file1 = (File) ofile1;
        File file2 = (File) ofile2;

        // Taking the sign, instead of casting the long difference to int, keeps large gaps from
        // truncating. Oldest files sort first.
        long lastModifiedDiff = file1.lastModified() - file2.lastModified();
        return lastModifiedDiff > 0 ? 1 : (lastModifiedDiff < 0 ? -1 : 0);
    }
}
