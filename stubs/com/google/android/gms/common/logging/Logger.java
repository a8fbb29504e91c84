// Stand-in for Play services' Logger (com.google.android.gms.common.logging), which no registry serves: debug
// lines under one tag.
package com.google.android.gms.common.logging;

import android.util.Log;

public final class Logger
{
    private final String tag;

    public Logger(String logTag)
    {
        tag = logTag;
    }

    public void d(String format, Object... args)
    {
        // Logs unconditionally, unlike Play services' level-checked Logger.
        Log.d(tag, (args.length == 0) ? format : String.format(format, args));
    }
}
