// Backend stand-in (not part of the app): its whole state, in memory. Tables are lists of rows (maps) loaded from
// stubs/backend/seed/*.json: every top-level array becomes (or extends) the table of that name; the object "files"
// maps stored paths to generated content kinds (png, pdf, mp4). Also holds sent SMS codes, tokens and captchas.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;

public final class Store {
    final SecureRandom random = new SecureRandom();
    private final File dir;
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, Object[]> tokens = new HashMap<>();
    /** Captchas by token: the puzzle's x, its secret key and whether it was solved. */
    final Map<String, Object[]> captchas = new HashMap<>();
    /** Phones whose SMS code passed sms/verify-code, until they register. */
    final Set<String> verifiedMobiles = new HashSet<>();

    Store(File dir) {
        this.dir = dir;
        load();
    }

    @SuppressWarnings("unchecked")
    synchronized void load() {
        tables.clear();
        files.clear();
        sms.clear();
        tokens.clear();
        captchas.clear();
        verifiedMobiles.clear();
        File[] seeds = new File(dir, "seed").listFiles((d, n) -> n.endsWith(".json"));
        if (seeds == null) throw new IllegalStateException("no seed data in " + dir.getAbsolutePath());
        Arrays.sort(seeds);
        for (File f : seeds) {
            try {
                Map<String, Object> seed = (Map<String, Object>) Json.parse(Files.readString(f.toPath(), StandardCharsets.UTF_8));
                seed.forEach((name, value) -> {
                    if (name.equals("files")) {
                        ((Map<String, Object>) value).forEach((path, kind) -> files.put(path, Media.make((String) kind, path)));
                    } else if (value instanceof List) {
                        for (Object row : (List<Object>) value) table(name).add((Map<String, Object>) row);
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The rows of a table (created empty when unknown); change it under `synchronized (store)`. */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows whose `key` has the value `value` (compared as text). */
    public synchronized List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        String v = value == null ? null : Json.text(value);
        for (Map<String, Object> row : table(table)) {
            Object x = row.get(key);
            if (Objects.equals(x == null ? null : Json.text(x), v)) out.add(row);
        }
        return out;
    }

    public synchronized Map<String, Object> find(String table, String key, Object value) {
        List<Map<String, Object>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row, giving it `idKey` = the largest existing id + 1 when it has none. */
    public synchronized Map<String, Object> insert(String table, String idKey, Map<String, Object> row) {
        if (row.get(idKey) == null) {
            long max = 0;
            for (Map<String, Object> r : table(table)) {
                try {
                    max = Math.max(max, Long.parseLong(Json.text(r.get(idKey))));
                } catch (RuntimeException ignored) {
                }
            }
            row.put(idKey, max + 1);
        }
        table(table).add(row);
        return row;
    }

    /** Stores an uploaded file under a new path and returns the path. */
    public synchronized String putFile(String name, byte[] content) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String path = "upload/" + UUID.randomUUID().toString().replace("-", "") + ext;
        files.put(path, content);
        return path;
    }

    /** A stored file by path (leading "/" ignored), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path.startsWith("/") ? path.substring(1) : path);
    }

    /** "Sends" an SMS code: records it as the phone's last code and prints it to the log. */
    public synchronized String sendSms(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        sms.put(mobile, code);
        StandIn.log("SMS to " + mobile + " (" + purpose + "): " + code);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public synchronized String lastSms(String mobile) {
        return sms.get(mobile);
    }

    /** True when `code` is the last code sent to the phone; a matching code is used up. */
    public synchronized boolean useSms(String mobile, String code) {
        if (mobile.isEmpty() || code.isEmpty() || !code.equals(sms.get(mobile))) return false;
        sms.remove(mobile);
        return true;
    }

    /** Issues an access token for an account: the raw OAuth token answer. */
    public synchronized Map<String, Object> issueToken(Map<String, Object> account) {
        long seconds = 43199;
        String access = UUID.randomUUID().toString();
        tokens.put(access, new Object[]{account, System.currentTimeMillis() + seconds * 1000});
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("access_token", access);
        t.put("token_type", "bearer");
        t.put("refresh_token", UUID.randomUUID().toString());
        t.put("expires_in", seconds);
        t.put("scope", "read");
        return t;
    }

    /** The account of a valid, unexpired token from an Authorization header ("bearer <token>"), or null. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> account(String authorization) {
        if (authorization == null) return null;
        Object[] t = tokens.get(authorization.trim().replaceFirst("(?i)^bearer\\s+", ""));
        if (t == null || (long) t[1] < System.currentTimeMillis()) return null;
        return (Map<String, Object>) t[0];
    }
}
