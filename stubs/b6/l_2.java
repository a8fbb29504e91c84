// Stands for the licensing library's (LVL) URIQueryDecoder: static b(URI, Map) decodes a URI's query.
package b6;

public abstract class l_2
{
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
