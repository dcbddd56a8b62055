// Backend stand-in (not part of the app): an HTTP answer. Most routes return data that Routes wraps as
// {code, message, data}; Res builds the other answers (business errors, raw OAuth JSON, files).
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Res {
    /** The wrapper's success code. */
    public static final int OK = 200;

    final int status;
    final String type;
    final byte[] body;

    Res(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** {code: 200, message, data}. */
    public static Res ok(Object data, String message) {
        return wrap(OK, message, data);
    }

    /** A business failure: HTTP 200 with {code, message, data: null}. */
    public static Res fail(int code, String message) {
        return wrap(code, message, null);
    }

    static Res wrap(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return json(200, m);
    }

    /** Any JSON value as the whole body (e.g. the raw OAuth token answer). */
    public static Res json(int status, Object body) {
        return new Res(status, "application/json;charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    /** An OAuth/Spring-Security style error: {error, error_description}. */
    public static Res oauthError(int status, String error, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", error);
        m.put("error_description", description);
        return json(status, m);
    }

    public static Res unauthorized() {
        return oauthError(401, "unauthorized", "Full authentication is required to access this resource");
    }

    public static Res bytes(byte[] body, String type) {
        return new Res(200, type, body);
    }

    public static Res notFound(String what) {
        Res r = wrap(404, "not found: " + what, null);
        return new Res(404, r.type, r.body);
    }

    void write(OutputStream out, Req req) throws IOException {
        int status = this.status, from = 0, to = body.length;
        String range = req.headers.get("range");
        if (status == 200 && range != null && range.matches("bytes=\\d*-\\d*") && body.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            from = r[0].isEmpty() ? Math.max(0, body.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
            to = r[0].isEmpty() || r[1].isEmpty() ? body.length : Math.min(body.length, Integer.parseInt(r[1]) + 1);
            status = 206;
        }
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(status == 206 ? " Partial Content"
                : status < 300 ? " OK" : " Error").append("\r\nContent-Type: ").append(type)
                .append("\r\nContent-Length: ").append(to - from).append("\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
        if (status == 206) h.append("Content-Range: bytes ").append(from).append('-').append(to - 1).append('/').append(body.length).append("\r\n");
        out.write(h.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!req.method.equals("HEAD")) out.write(body, from, to - from);
        out.flush();
    }
}
