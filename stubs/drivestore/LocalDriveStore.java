// Stands for the Google Drive v3 service (a server that can't be had here): an in-memory Drive-like store on
// 127.0.0.1 that answers the requests the real Drive client sends (list, folder create, resumable upload, ranged
// download, update with addParents/removeParents, delete, about) so that folder sync and the free-space query run.
package drivestore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class LocalDriveStore
{
    /** The system property DriveStorage reads to point the Drive client at a root URL. */
    public static final String ROOT_URL_PROPERTY = "com.belrebex.drive.rootUrl";
    public static final String FOLDER_MIME = "application/vnd.google-apps.folder";

    /** One stored file or folder. */
    public static final class Node
    {
        public String id;
        public String name;
        public String mimeType;
        public List<String> parents = new ArrayList<>();
        public Map<String, String> appProperties;
        public byte[] content = new byte[0];
    }

    private static final String LITERAL = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern IN_PARENTS = Pattern.compile(LITERAL + " in parents");
    private static final Pattern FIELD_EQ = Pattern.compile("(name|mimeType) (=|!=) " + LITERAL);
    private static final Pattern APP_PROP = Pattern.compile("appProperties has \\{ key=" + LITERAL + " and value=" + LITERAL + "\\}");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Map<String, Node> uploads = new HashMap<>();
    private int nextId = 1;

    /** The storage limit about.get reports; null means no limit. Usage is the stored content size. */
    public Long quotaLimit = 15_000_000_000L;
    /** The most items one list page holds (Drive may return fewer than pageSize). */
    public int pageLimit = 100;
    /** Every request as "METHOD path?query", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private LocalDriveStore() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a store on an ephemeral port and points the Drive client at it through the system property. */
    public static LocalDriveStore start() throws IOException
    {
        final LocalDriveStore store = new LocalDriveStore();
        System.setProperty(ROOT_URL_PROPERTY, store.rootUrl());
        return store;
    }

    public String rootUrl()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    /** Adds a folder under the parent id ("root" for the top level) and returns its id. */
    public synchronized String addFolder(String name, String parentId)
    {
        return add(name, FOLDER_MIME, parentId, null, new byte[0]).id;
    }

    /** Adds a file with its app properties and content and returns its id. */
    public synchronized String addFile(String name, String parentId, Map<String, String> appProperties, byte[] content)
    {
        return add(name, "application/zip", parentId, appProperties, content).id;
    }

    /** The nodes with this name, in creation order. */
    public synchronized List<Node> named(String name)
    {
        final List<Node> found = new ArrayList<>();
        for (Node node : nodes.values())
        {
            if (node.name != null && node.name.equals(name))
            {
                found.add(node);
            }
        }
        return found;
    }

    /** The children of a folder id, in creation order. */
    public synchronized List<Node> children(String parentId)
    {
        final List<Node> found = new ArrayList<>();
        for (Node node : nodes.values())
        {
            if (node.parents.contains(parentId))
            {
                found.add(node);
            }
        }
        return found;
    }

    /** Removes a node and its descendants, as another device deleting it would. */
    public synchronized void remove(String id)
    {
        for (Node child : children(id))
        {
            remove(child.id);
        }
        nodes.remove(id);
    }

    private Node add(String name, String mimeType, String parentId, Map<String, String> appProperties, byte[] content)
    {
        final Node node = new Node();
        node.id = "id" + nextId++;
        node.name = name;
        node.mimeType = mimeType;
        if (parentId != null)
        {
            node.parents.add(parentId);
        }
        node.appProperties = appProperties;
        node.content = content;
        nodes.put(node.id, node);
        return node;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            final String path = exchange.getRequestURI().getRawPath();
            final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            final String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null)
            {
                method = override;
            }
            requests.add(method + " " + path + (query.isEmpty() ? "" : "?" + exchange.getRequestURI().getQuery()));
            final byte[] body = readBody(exchange);
            if (path.equals("/drive/v3/about") && method.equals("GET"))
            {
                // Answers even without a fields parameter, which Drive v3 requires for about.get
                // and rejects when missing.
                about(exchange);
            }
            else if (path.equals("/drive/v3/files") && method.equals("GET"))
            {
                list(exchange, query);
            }
            else if (path.equals("/drive/v3/files") && method.equals("POST"))
            {
                final Node node = fromJson(body);
                // A create naming no parents gets none here, where Drive would place the file in
                // the user's root folder.
                sendJson(exchange, 200, toJson(add(node.name, node.mimeType, null, node.appProperties, new byte[0]), node.parents));
            }
            else if (path.equals("/upload/drive/v3/files") && method.equals("POST") && "resumable".equals(query.get("uploadType")))
            {
                final String session = String.valueOf(nextId++);
                uploads.put(session, fromJson(body));
                exchange.getResponseHeaders().add("Location", rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + session);
                send(exchange, 200, "application/json", new byte[0]);
            }
            else if (path.equals("/upload/drive/v3/files") && method.equals("PUT") && uploads.containsKey(query.get("upload_id")))
            {
                final Node meta = uploads.remove(query.get("upload_id"));
                // An upload naming no MIME type is stored as application/zip, where Drive would
                // detect one from the content.
                final Node node = add(meta.name, meta.mimeType != null ? meta.mimeType : "application/zip", null, meta.appProperties, body);
                sendJson(exchange, 200, toJson(node, meta.parents));
            }
            else if (path.startsWith("/drive/v3/files/"))
            {
                final Node node = nodes.get(URLDecoder.decode(path.substring("/drive/v3/files/".length()), StandardCharsets.UTF_8));
                if (node == null)
                {
                    error(exchange, 404, "File not found: " + path);
                }
                else if (method.equals("GET") && "media".equals(query.get("alt")))
                {
                    download(exchange, node);
                }
                else if (method.equals("GET"))
                {
                    sendJson(exchange, 200, toJson(node, null));
                }
                else if (method.equals("PATCH"))
                {
                    update(exchange, node, fromJson(body), query);
                }
                else if (method.equals("DELETE"))
                {
                    remove(node.id);
                    send(exchange, 204, null, null);
                }
                else
                {
                    error(exchange, 405, "Unsupported method " + method);
                }
            }
            else
            {
                error(exchange, 404, "Unknown request " + method + " " + path);
            }
        }
        catch (IllegalArgumentException e)
        {
            error(exchange, 400, e.getMessage());
        }
        finally
        {
            exchange.close();
        }
    }

    private void about(HttpExchange exchange) throws IOException
    {
        long usage = 0;
        for (Node node : nodes.values())
        {
            usage += node.content.length;
        }
        final JsonObject quota = new JsonObject();
        if (quotaLimit != null)
        {
            quota.addProperty("limit", String.valueOf(quotaLimit));
        }
        quota.addProperty("usage", String.valueOf(usage));
        final JsonObject about = new JsonObject();
        about.add("storageQuota", quota);
        sendJson(exchange, 200, about);
    }

    // Answers files.list for exactly the query terms the client uses, a page at a time.
    private void list(HttpExchange exchange, Map<String, String> query) throws IOException
    {
        final List<Node> matches = new ArrayList<>();
        final List<String> terms = splitTerms(query.getOrDefault("q", ""));
        // Matches come in creation order and orderBy is ignored, where Drive sorts as orderBy
        // asks.
        for (Node node : nodes.values())
        {
            boolean match = true;
            for (String term : terms)
            {
                match &= matches(node, term);
            }
            if (match)
            {
                matches.add(node);
            }
        }
        final int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        final int size = Math.min(pageLimit, query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : 100);
        final int end = Math.min(matches.size(), start + size);
        final JsonObject result = new JsonObject();
        final com.google.gson.JsonArray files = new com.google.gson.JsonArray();
        for (Node node : matches.subList(start, end))
        {
            files.add(toJson(node, null));
        }
        result.add("files", files);
        // As on Drive, a field mask that leaves out nextPageToken leaves it out of the answer.
        final String fields = query.get("fields");
        if (end < matches.size() && (fields == null || fields.contains("nextPageToken")))
        {
            // The page token is a plain start index into the current matches, unlike Drive's
            // opaque tokens, so a change between pages shifts what the next page holds.
            result.addProperty("nextPageToken", String.valueOf(end));
        }
        sendJson(exchange, 200, result);
    }

    // Splits "(a) and (b) and c" into its terms, minding quoted literals.
    private static List<String> splitTerms(String q)
    {
        final List<String> terms = new ArrayList<>();
        for (String part : q.split(" and (?=\\(|')"))
        {
            String term = part.trim();
            if (term.startsWith("(") && term.endsWith(")"))
            {
                term = term.substring(1, term.length() - 1);
            }
            if (!term.isEmpty())
            {
                terms.add(term);
            }
        }
        return terms;
    }

    private static boolean matches(Node node, String term)
    {
        Matcher m;
        if (term.equals("trashed = false"))
        {
            // No trash exists here, so this term matches every node; Drive filters out trashed
            // files with it.
            return true;
        }
        if ((m = IN_PARENTS.matcher(term)).matches())
        {
            return node.parents.contains(unescape(m.group(1)));
        }
        if ((m = FIELD_EQ.matcher(term)).matches())
        {
            final String value = m.group(1).equals("name") ? node.name : node.mimeType;
            final boolean equal = unescape(m.group(3)).equals(value);
            return m.group(2).equals("=") == equal;
        }
        if ((m = APP_PROP.matcher(term)).matches())
        {
            return node.appProperties != null && unescape(m.group(2)).equals(node.appProperties.get(unescape(m.group(1))));
        }
        // Any term beyond these few, such as a contains or an or, fails here with a 400, though
        // Drive accepts such terms.
        throw new IllegalArgumentException("Invalid query term: " + term);
    }

    // Undoes the query-literal escapes: \' gives ' and \\ gives \.
    private static String unescape(String literal)
    {
        return literal.replaceAll("\\\\(.)", "$1");
    }

    private void download(HttpExchange exchange, Node node) throws IOException
    {
        final String range = exchange.getRequestHeaders().getFirst("Range");
        final Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches() && node.content.length > 0)
        {
            final int from = Integer.parseInt(m.group(1));
            final int to = m.group(2).isEmpty() ? node.content.length - 1 : Math.min(node.content.length - 1, Integer.parseInt(m.group(2)));
            final byte[] part = java.util.Arrays.copyOfRange(node.content, from, to + 1);
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + node.content.length);
            send(exchange, 206, "application/octet-stream", part);
        }
        else
        {
            send(exchange, 200, "application/octet-stream", node.content);
        }
    }

    private void update(HttpExchange exchange, Node node, Node change, Map<String, String> query) throws IOException
    {
        if (change.name != null)
        {
            node.name = change.name;
        }
        if (change.appProperties != null)
        {
            // App properties are replaced whole, so keys missing from the change are dropped;
            // Drive merges them key by key and removes a key sent as null.
            node.appProperties = change.appProperties;
        }
        if (query.containsKey("removeParents"))
        {
            node.parents.removeAll(List.of(query.get("removeParents").split(",")));
        }
        if (query.containsKey("addParents"))
        {
            node.parents.addAll(List.of(query.get("addParents").split(",")));
        }
        sendJson(exchange, 200, toJson(node, null));
    }

    private Node fromJson(byte[] body)
    {
        final Node node = gson.fromJson(new String(body, StandardCharsets.UTF_8), Node.class);
        if (node == null)
        {
            throw new IllegalArgumentException("Missing metadata");
        }
        if (node.parents == null)
        {
            node.parents = new ArrayList<>();
        }
        return node;
    }

    // Writes the node as Drive's File JSON; parents given here are attached to the node first.
    private JsonObject toJson(Node node, List<String> parents)
    {
        if (parents != null)
        {
            node.parents.addAll(parents);
        }
        // Only these fields are written, whatever the fields mask asks, so parents never come
        // back, while Drive returns each field the mask names.
        final JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", node.id);
        json.addProperty("name", node.name);
        json.addProperty("mimeType", node.mimeType);
        if (node.appProperties != null)
        {
            json.add("appProperties", gson.toJsonTree(node.appProperties, new TypeToken<Map<String, String>>() {}.getType()));
        }
        return json;
    }

    private static Map<String, String> parseQuery(String raw)
    {
        final Map<String, String> query = new HashMap<>();
        if (raw != null)
        {
            for (String pair : raw.split("&"))
            {
                final int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")))
        {
            in = new GZIPInputStream(in);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException
    {
        final JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        final JsonObject json = new JsonObject();
        json.add("error", error);
        sendJson(exchange, code, json);
    }

    private void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException
    {
        send(exchange, code, "application/json; charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
    {
        if (type != null)
        {
            exchange.getResponseHeaders().add("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0)
        {
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
    }
}
