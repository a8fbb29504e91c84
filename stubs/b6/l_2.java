// Stands for an R8-merged AndroidX core class; here its WindowInsetsControllerCompat part (the base of
// f0.b0_2 / f0.a0_2): y() hides the system bars, r() lets a swipe show them for a while. Also holds the
// licensing library's (LVL) URIQueryDecoder, static b(URI, Map), merged under the same name.
package b6;

public abstract class l_2
{
    /** Hides the status and navigation bars. */
    public abstract void y();

    /** Lets a swipe from the edge show the hidden bars for a while. */
    public abstract void r();

    /**
     * The licensing library's URIQueryDecoder part: splits the URI's query into name/value pairs,
     * URL-decoded as UTF-8; a name with no '=' gets the empty value.
     */
    public static void b(java.net.URI uri, java.util.Map<String, String> params)
    {
        final String query = uri.getRawQuery();
        if (query == null || query.isEmpty())
        {
            return;
        }
        for (String pair : query.split("&"))
        {
            final int eq = pair.indexOf('=');
            final String name = (eq < 0) ? pair : pair.substring(0, eq);
            final String value = (eq < 0) ? "" : pair.substring(eq + 1);
            params.put(java.net.URLDecoder.decode(name, java.nio.charset.StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(value, java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
