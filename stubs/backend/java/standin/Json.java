// Backend stand-in (not part of the app): JSON through Moshi as plain maps, lists, strings, Long/Double, Boolean.
package standin;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.*;

public final class Json {
    private static final JsonAdapter<Object> ADAPTER = new Moshi.Builder().build().adapter(Object.class).serializeNulls();

    private Json() {
    }

    /** Parses JSON; whole numbers come back as Long, objects as mutable LinkedHashMaps. */
    public static Object parse(String s) {
        try {
            return normalize(ADAPTER.fromJson(s));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String write(Object o) {
        return ADAPTER.toJson(o);
    }

    /** A value as text: strings as they are, whole numbers without ".0", the rest as JSON. */
    public static String text(Object v) {
        if (v instanceof String) return (String) v;
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        return write(v);
    }

    /** A deep copy (rows handed out by routes must not alias the store's rows). */
    public static Object copy(Object o) {
        return normalize(o);
    }

    @SuppressWarnings("unchecked")
    private static Object normalize(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<String, Object>) o).forEach((k, v) -> m.put(k, normalize(v)));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object v : (List<Object>) o) l.add(normalize(v));
            return l;
        }
        if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15) {
            return ((Double) o).longValue();
        }
        return o;
    }
}
