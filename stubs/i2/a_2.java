// Stand-in for Play services' Logger (i2.a_2), which no registry serves: debug lines under one tag.
package i2;

import android.util.Log;

public final class a_2
{
    private final String tag;

    public a_2(String logTag)
    {
        tag = logTag;
    }

    public void a(String format, Object... args)
    {
        Log.d(tag, (args.length == 0) ? format : String.format(format, args));
    }
}
