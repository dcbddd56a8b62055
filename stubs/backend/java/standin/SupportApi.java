// Backend stand-in (not part of the app): what the support packages call: the version check (the newest version
// row of the app type) and the popups: the festival ad and the festival of today (rows with a date range).
// Seed: seed/support.json. (Push goes through the push SDK stand-in, exception reports are in Uploads.)
package standin;

import java.util.*;

final class SupportApi {
    private SupportApi() {
    }

    static void register(Routes r) {
        r.open("/haip-biz/app/versionverify", (q, s) -> {
            Map<String, Object> newest = null;
            for (Map<String, Object> v : s.where("appVersions", "appType", q.str("appType").isEmpty() ? "1" : q.str("appType"))) {
                if (newest == null || compare(Json.text(v.get("version")), Json.text(newest.get("version"))) > 0) newest = v;
            }
            return newest == null ? null : CourseApi.copy(newest);
        });
        r.open("/haip-biz/festivalInfo/ad", (q, s) -> today(s, "festivalAds"));
        r.open("/haip-biz/festivalInfo/now", (q, s) -> today(s, "festivals"));
    }

    /** Compares dotted versions part by part as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0 and parts compare as numbers, so 1.10 is newer than 1.9 and
            // 1.2 equals 1.2.0.
            int c = Long.compare(i < x.length ? Long.parseLong(x[i].trim()) : 0, i < y.length ? Long.parseLong(y[i].trim()) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** The first row of a table whose beginDate..endDate (yyyy-MM-dd) holds today, or null. */
    private static Map<String, Object> today(Store s, String table) {
        String day = Store.day(System.currentTimeMillis());
        for (Map<String, Object> f : s.table(table)) {
            if (day.compareTo(Json.text(f.get("beginDate"))) >= 0 && day.compareTo(Json.text(f.get("endDate"))) <= 0) return CourseApi.copy(f);
        }
        return null;
    }
}
