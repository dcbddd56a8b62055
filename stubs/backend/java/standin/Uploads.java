// Backend stand-in (not part of the app): uploads (multipart, every file part is stored) and downloads of stored
// files; media hosts (cdn.*, img.*, files.*) are served from the store by path in Routes' fallback. Also the
// app's exception reports (platform/exceptionInfo/save), kept in table "exceptionReports".
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Uploads {
    private Uploads() {
    }

    static void register(Routes r) {
        // Only the first file part is stored and its path returned; any further parts are dropped.
        r.open("/upload", (q, s) -> q.files.isEmpty() ? Res.fail(500, "没有文件") : s.putFile(q.files.get(0).getKey(), q.files.get(0).getValue()));
        r.open("/upload-many", (q, s) -> {
            List<String> paths = new ArrayList<>();
            for (Map.Entry<String, byte[]> f : q.files) paths.add(s.putFile(f.getKey(), f.getValue()));
            return paths.isEmpty() ? Res.fail(500, "没有文件") : paths;
        });
        Routes.Handler download = (q, s) -> {
            String path = q.str("fileUrl");
            byte[] file = s.file(path);
            return file == null ? Res.notFound(path) : Res.bytes(file, Media.type(path));
        };
        r.open("/platform/exceptionInfo/save", (q, s) -> {
            s.insert("exceptionReports", "id", new java.util.LinkedHashMap<>(q.json));
            return null;
        });
        r.open("/file/download", download);
        r.open("/haip-file/download", download);
    }
}
