// Part of the engine stand-in (the native library is not rebuilt): the record of every call that reaches
// the engine. Each Robolectric shadow of a project class with native methods adds its calls here, and
// each call is printed, so that a run shows what reached the engine and a test can read it.
package com.belrebex.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class EngineCalls
{
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private EngineCalls()
    {
    }

    /** Records and prints one call, as "name(arg, arg, ...)"; arrays are written out element by element. */
    public static void record(String name, Object... args)
    {
        final StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
        {
            if (i > 0)
            {
                line.append(", ");
            }
            final Object arg = args[i];
            line.append(arg instanceof Object[] ? Arrays.deepToString((Object[]) arg)
                    : arg != null && arg.getClass().isArray() ? Arrays.deepToString(new Object[] { arg }).replaceAll("^\\[|\\]$", "")
                    : String.valueOf(arg));
        }
        final String call = line.append(')').toString();
        calls.add(call);
        System.out.println("engine <- " + call);
    }

    /** The recorded calls to the named native method, oldest first. */
    public static List<String> named(String name)
    {
        final List<String> result = new ArrayList<>();
        synchronized (calls)
        {
            for (String call : calls)
            {
                if (call.startsWith(name + "("))
                {
                    result.add(call);
                }
            }
        }
        return result;
    }

    public static void clear()
    {
        calls.clear();
    }
}
