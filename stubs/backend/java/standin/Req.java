// Backend stand-in (not part of the app): one HTTP request as the stand-in read it. Query, form and JSON-object
// fields are merged into one parameter view (str/integer); multipart files are in `files`.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class Req {
    public final String method, scheme, host, path, query;
    public final Map<String, String> headers;
    public final byte[] body;
    /** Query and form fields. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** The body when it is a JSON object, else empty. */
    public final Map<String, Object> json;
    /** Multipart file parts: file name and bytes, in order. */
    public final List<Map.Entry<String, byte[]>> files = new ArrayList<>();
    /** The logged-in account (a row of table "accounts") when the request carries a valid token. */
    public Map<String, Object> user;

    Req(String method, String scheme, String host, String target, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.scheme = scheme;
        this.host = host;
        int q = target.indexOf('?');
        this.path = q < 0 ? target : target.substring(0, q);
        this.query = q < 0 ? "" : target.substring(q + 1);
        this.headers = headers;
        this.body = body;
        parseForm(query);
        String type = headers.getOrDefault("content-type", "").toLowerCase(Locale.ROOT);
        Object parsed = null;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            parseMultipart(headers.get("content-type").replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0 && new String(body, StandardCharsets.UTF_8).trim().startsWith("{")) {
            parsed = Json.parse(new String(body, StandardCharsets.UTF_8));
        }
        @SuppressWarnings("unchecked") Map<String, Object> j = parsed instanceof Map ? (Map<String, Object>) parsed : Map.of();
        this.json = j;
    }

    /** A field from the JSON body, the form or the query, as text ("" when absent). */
    public String str(String name) {
        Object v = json.containsKey(name) ? json.get(name) : params.get(name);
        return v == null ? "" : Json.text(v);
    }

    /** A numeric field, or `def` when absent or not a number. */
    public long integer(String name, long def) {
        try {
            return str(name).isEmpty() ? def : (long) Double.parseDouble(str(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void parseForm(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                files.add(Map.entry(head.replaceFirst("(?is).*filename=\"([^\"]*)\".*", "$1"), content));
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
