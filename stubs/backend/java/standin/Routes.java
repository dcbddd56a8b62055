// Backend stand-in (not part of the app): the route table. A route is a path (host and query ignored: the app
// names many placeholder hosts for one service) and a handler; `login` routes answer 401 in Spring-Security form
// without a valid token. A handler returns a Res, or data that goes out as {code: 200, message, data}.
// To add endpoints: a class with `static void register(Routes r)` holding lines like
//     r.login("/haip-biz/notice/getUnReadNumber", (q, s) -> ...);
// and one line for it in the constructor below.
package standin;

import java.util.HashMap;
import java.util.Map;

public final class Routes {
    public interface Handler {
        Object handle(Req req, Store store) throws Exception;
    }

    private final Map<String, Handler> open = new HashMap<>(), login = new HashMap<>();

    Routes() {
        Accounts.register(this);
        Uploads.register(this);
        CourseRoutes.register(this);
    }

    /** A route anyone may call. */
    public void open(String path, Handler h) {
        open.put(path, h);
    }

    /** A route that needs a logged-in account (req.user). */
    public void login(String path, Handler h) {
        login.put(path, h);
    }

    Res dispatch(Req req, Store store) throws Exception {
        synchronized (store) {
            req.user = store.account(req.headers.get("authorization"));
            Handler h = open.get(req.path);
            if (h == null && (h = login.get(req.path)) != null && req.user == null) return Res.unauthorized();
            if (h == null) {
                byte[] file = store.file(req.path);
                return file != null ? Res.bytes(file, Media.type(req.path)) : Res.notFound(req.path);
            }
            Object out = h.handle(req, store);
            return out instanceof Res ? (Res) out : Res.ok(out, "操作成功");
        }
    }
}
