/*
 * Filename filter, shared through INSTANCE, that accepts only names ending in "_core.obb", with
 * case-sensitive matching. The directory is ignored and a null name is rejected.
 */
package com.belrebex.framework;

import java.io.File;
import java.io.FilenameFilter;

public final class ObbFileFilter implements FilenameFilter
{
    public static final ObbFileFilter INSTANCE = new ObbFileFilter();

    @Override
    public final boolean accept(File directory, String filename)
    {
        final boolean result;

        result = filename != null && filename.endsWith("_core.obb");

        return result;
    }
}
