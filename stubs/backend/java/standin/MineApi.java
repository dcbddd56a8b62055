// Backend stand-in (not part of the app): the Mine tab's endpoints: the student record (info, update, contract
// signing), binding a class, the account's schools/majors/classes and its default class, learning data computed
// from the watch logs (days, times, analyses, situation, report, path), and the account's security calls (codes to
// the old and new phone, change phone or password, drop tokens, remove account, modify user). Seed: seed/mine.json.
package standin;

import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Registers each endpoint on Routes as a lambda over the request and the Store, answering from and
 * writing straight into the seeded rows rather than any real service. Reads return copies made by
 * CourseApi.copy, while update, bind, setDefault and the security calls change the stored maps in
 * place. Learning figures are recomputed on every call from the account's watch logs, grouped by
 * day in days(), so they reflect only what the seed and earlier calls put there.
 */
final class MineApi {
    private MineApi() {
    }

    static void register(Routes r) {
        Routes.Handler info = (q, s) -> s.student(q.user) == null ? null : student(s, s.student(q.user));
        r.login("/haip-biz/student/info", info);
        Routes.Handler pram = (q, s) -> {
            Map<String, Object> st = s.find("students", "studentNo", q.str("studentNo"));
            return st == null || q.str("studentNo").isEmpty() ? Res.fail(500, "未找到学生信息") : student(s, st);
        };
        r.login("/haip-biz/student/info-pram", pram);
        r.login("/biz/student/info-pram", pram);
        // By studentId: the account's record or a pre-registered one it is about to bind; none or 0: the account's.
        r.login("/haip-biz/student/update", (q, s) -> {
            Map<String, Object> st = q.integer("studentId", 0) == 0 ? s.student(q.user) : s.find("students", "studentId", q.str("studentId"));
            if (st != null && st.get("userId") != null && !Json.text(st.get("userId")).equals(Json.text(q.user.get("userId")))) st = null;
            if (st == null) return Res.fail(500, "未找到学生信息");
            Map<String, Object> f = q.fields();
            for (String k : new String[]{"studentId", "userId", "classId", "studentNo", "isSign", "contractPdf"}) f.remove(k);
            st.putAll(f);
            return Res.ok(null, "保存成功");
        });
        r.login("/haip-biz/student/contractSign", (q, s) -> {
            Map<String, Object> st = s.student(q.user);
            if (st == null) return Res.fail(500, "未找到学生信息");
            if (q.str("signPic").isEmpty() || s.file(q.str("signPic")) == null) return Res.fail(500, "请先上传签名");
            // The contract is not the signed document: a one-page PDF naming the student number is
            // generated, and the signature picture is only checked to exist, then stored by name.
            String pdf = s.putFile("contract.pdf", Media.make("pdf", "contract " + st.get("studentNo") + " signed"));
            st.put("signPic", q.str("signPic"));
            st.put("contractPdf", pdf);
            st.put("isSign", 1);
            return Res.ok(pdf, "签署成功");
        });
        // Binding: the school's pre-registered student record (no account yet) by its number, else by ID card and name.
        r.login("/haip-biz/user-student/bind", (q, s) -> {
            if (s.student(q.user) != null) return Res.fail(500, "已绑定班级");
            Map<String, Object> st = !q.str("studentNo").isEmpty() ? s.find("students", "studentNo", q.str("studentNo"))
                    : s.find("students", "idCard", q.str("idCard"), "studentName", q.str("studentName"));
            if (st == null || st.get("userId") != null) return Res.fail(500, "未找到学生信息，请核对姓名和证件号");
            st.put("userId", q.user.get("userId"));
            st.put("mobile", q.user.get("mobile"));
            st.put("tempMajor", q.str("tempMajor"));
            return Res.ok(null, "绑定成功");
        });

        // The account's schools, majors and classes (as many as its class memberships), code 2001 without a class.
        r.login("/haip-biz/classes/list", (q, s) -> memberships(q, s, "classes", "classId", "className"));
        r.login("/haip-biz/major/list", (q, s) -> memberships(q, s, "majors", "majorId", "majorName"));
        r.login("/haip-biz/school/list", (q, s) -> memberships(q, s, "schools", "schoolId", "schoolName"));
        r.login("/haip-biz/class-student/setDefault", (q, s) -> {
            Map<String, Object> st = s.student(q.user);
            Map<String, Object> m = st == null ? null : s.find("classStudents", "studentId", st.get("studentId"), "classId", q.str("classId"));
            if (m == null) return Res.fail(500, "不在该班级");
            for (Map<String, Object> o : s.where("classStudents", "studentId", st.get("studentId"))) o.put("isDefault", o == m ? 1 : 0);
            Map<String, Object> c = s.find("classes", "classId", m.get("classId"));
            for (String k : new String[]{"classId", "majorId", "schoolId", "className"}) st.put(k, c.get(k));
            return Res.ok(null, "设置成功");
        });
        r.open("/haip-biz/classes/info", (q, s) -> CourseApi.copy(s.find("classes", "classId", q.str("classId"))));
        r.open("/haip-biz/major/info", (q, s) -> CourseApi.copy(s.find("majors", "majorId", q.str("majorId"))));
        r.open("/haip-biz/school/info", (q, s) -> CourseApi.copy(s.find("schools", "schoolId", q.str("schoolId"))));

        // Learning data, all from the account's watch logs.
        r.login("/haip-biz/app/learn/info", (q, s) -> {
            Set<Object> courses = new HashSet<>(), videos = new HashSet<>();
            for (Map<String, Object> w : s.of("watchLogs", q.user)) {
                courses.add(Json.text(w.get("courseId")));
                videos.add(Json.text(w.get("courseVideoId")));
            }
            return Map.of("videoNoteCount", s.of("videoNotes", q.user).size(), "learnCourseNum", courses.size(),
                    "learnVideoNum", videos.size(), "learnDays", days(s, q.user).size());
        });
        r.login("/haip-biz/course-video-log/study-log", (q, s) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            days(s, q.user).forEach((day, time) -> {
                if (day.compareTo(q.str("beginDate")) >= 0 && (q.str("endDate").isEmpty() || day.compareTo(q.str("endDate")) <= 0)) {
                    list.add(Map.of("stateDate", day, "watchTime", time));
                }
            });
            return Map.of("learnDays", days(s, q.user).size(), "dateList", list);
        });
        r.login("/haip-biz/app/achievement/info", (q, s) -> {
            long total = 0;
            for (long t : days(s, q.user).values()) total += t;
            int certs = 0;
            for (Map<String, Object> c : Objects.requireNonNullElse(CourseApi.mine(s, q.user), List.<Map<String, Object>>of())) {
                if (CourseApi.finished(c) && Json.text(c.get("cert")).equals("1")) certs++;
            }
            return Map.of("certNum", certs, "totalLearnTime", total);
        });
        r.login("/haip-biz/app/learnSituation/timeData", (q, s) -> {
            TreeMap<String, Long> days = days(s, q.user);
            long total = 0, day = 24L * 3600 * 1000, now = System.currentTimeMillis();
            for (long t : days.values()) total += t;
            int streak = 0;
            for (long d = days.containsKey(Store.day(now)) ? now : now - day; days.containsKey(Store.day(d)); d -= day) streak++;
            int finished = 0, bx = 0, bxDone = 0, xxDone = 0;
            for (Map<String, Object> c : Objects.requireNonNullElse(CourseApi.mine(s, q.user), List.<Map<String, Object>>of())) {
                String type = Json.text(c.get("courseType"));
                boolean done = CourseApi.finished(c);
                if (done) finished++;
                if (type.equals("1")) bx++;
                if (done && type.equals("1")) bxDone++;
                if (done && type.equals("3")) xxDone++;
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("todayLearnTime", days.getOrDefault(Store.day(now), 0L));
            d.put("totalLearnTime", total);
            d.put("continuousLearnDays", streak);
            d.put("learnTotalDays", days.size());
            d.put("watchLiveTimes", liveWatches(s, q.user).size());
            d.put("finishCourseNum", finished);
            d.put("finishBXCourseNum", bxDone);
            d.put("finishXXCourseNum", xxDone);
            d.put("bxFinishRate", bx == 0 ? 0.0 : Math.round(bxDone * 10000.0 / bx) / 10000.0);
            return d;
        });
        analysis(r, "watchTimeAanalysis", "totalWatchTime", (s, u) -> s.of("watchLogs", u), "watchTime");
        analysis(r, "learnDaysAanalysis", "days", (s, u) -> s.of("watchLogs", u), null);
        analysis(r, "watchLiveTimesAanalysis", "times", MineApi::liveWatches, "");
        analysis(r, "finishNumAanalysis", "finishNum", (s, u) -> {
            List<Map<String, Object>> done = new ArrayList<>();
            for (Map<String, Object> l : s.of("videoLogs", u)) {
                if (l.get("finishTime") != null) done.add(Map.of("time", l.get("finishTime")));
            }
            return done;
        }, "");
        r.login("/haip-biz/app/learnReport/getSemester", (q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> rep : s.of("learnReports", q.user)) out.add(Map.of("halfYear", rep.get("halfYear")));
            return out;
        });
        r.login("/haip-biz/app/learnReport", (q, s) -> {
            Map<String, Object> rep = s.find("learnReports", "userId", q.user.get("userId"), "halfYear", q.str("halfYear"));
            if (rep == null) return null;
            Map<String, Object> d = CourseApi.copy(rep);
            List<Map<String, Object>> ranks = new ArrayList<>();
            for (Map<String, Object> o : s.of("learnReports", q.user)) {
                ranks.add(Map.of("halfYear", o.get("halfYear"), "classRank", ((Map<?, ?>) o.get("studentEvaluate")).get("classRank")));
            }
            d.put("ranksList", ranks);
            return d;
        });
        r.login("/haip-biz/app/learnPath", (q, s) -> {
            List<Map<String, Object>> path = CourseApi.mine(s, q.user);
            if (path == null) return Res.fail(2001, "未分配班级");
            path.sort(Comparator.comparing(c -> ((Number) c.get("beginTime")).longValue()));
            return path;
        });

        // Security. The old phone gets send-mmobile-code, the new one send-identity-code.
        r.login("/haip-auth-server/sms/send-mmobile-code", (q, s) -> q.str("mobile").equals(q.user.get("mobile"))
                ? Accounts.sent(s, q.str("mobile"), "old-mobile") : Res.fail(500, "不是当前账号的手机号"));
        r.login("/haip-auth-server/sms/send-identity-code", (q, s) -> !q.str("mobile").matches("1\\d{10}") ? Res.fail(500, "手机号格式不正确")
                : Accounts.account(s, q.str("mobile")) != null ? Res.fail(500, "该手机号已注册") : Accounts.sent(s, q.str("mobile"), "new-mobile"));
        r.login("/haip-auth-server/oapi/update-mobile", (q, s) -> {
            if (!q.str("account").equals(q.user.get("mobile")) || !s.verifiedMobiles.remove(q.str("account"))) return Res.fail(500, "请先验证原手机号");
            if (Accounts.account(s, q.str("mobile")) != null) return Res.fail(500, "该手机号已注册");
            if (!s.useSms(q.str("mobile"), q.str("mobileCode"))) return Res.fail(500, "验证码错误");
            q.user.put("mobile", q.str("mobile"));
            Map<String, Object> st = s.student(q.user);
            if (st != null) st.put("mobile", q.str("mobile"));
            return Res.ok(null, "手机号修改成功");
        });
        r.login("/haip-auth-server/oapi/update-password", (q, s) -> {
            if (!q.str("oldPassword").equals(q.user.get("password"))) return Res.fail(500, "原密码错误");
            if (!q.str("password").equals(q.str("password1"))) return Res.fail(500, "两次输入的密码不一致");
            if (q.str("password").length() < 6) return Res.fail(500, "密码至少6位");
            q.user.put("password", q.str("password"));
            return Res.ok(null, "密码修改成功");
        });
        r.login("/haip-auth-server/oapi/delToken", (q, s) -> {
            Map<String, Object> a = Accounts.account(s, q.str("mobile"));
            if (a != q.user) return Res.fail(500, "不是当前账号");
            s.revoke(a);
            return null;
        });
        r.login("/haip-auth-server/sms/send-removeaccount-code", (q, s) -> q.str("mobile").equals(q.user.get("mobile"))
                ? Accounts.sent(s, q.str("mobile"), "remove-account") : Res.fail(500, "不是当前账号的手机号"));
        r.login("/haip-auth-server/oapi/remove-account", (q, s) -> {
            if (Accounts.account(s, q.str("account")) != q.user) return Res.fail(500, "不是当前账号");
            if (!s.useSms(Json.text(q.user.get("mobile")), q.str("mobileCode"))) return Res.fail(500, "验证码错误");
            Map<String, Object> st = s.student(q.user);
            if (st != null) st.put("userId", null);
            s.table("accounts").remove(q.user);
            s.revoke(q.user);
            return Res.ok(null, "账号已注销");
        });
        r.login("/haip-auth-server/oapi/modify-user", (q, s) -> {
            // Only headPic is taken; any other field sent is ignored, and the call reports success
            // even when nothing changed.
            if (!q.str("headPic").isEmpty()) q.user.put("headPic", q.str("headPic"));
            return Res.ok(null, "修改成功");
        });
    }

    /** A student record as the app reads it: with its class name and account's phone. */
    private static Map<String, Object> student(Store s, Map<String, Object> st) {
        Map<String, Object> m = CourseApi.copy(st), c = s.find("classes", "classId", st.get("classId"));
        Map<String, Object> a = s.find("accounts", "userId", st.get("userId"));
        m.put("className", c == null ? null : c.get("className"));
        if (a != null) m.put("mobile", a.get("mobile"));
        return m;
    }

    /** The distinct schools/majors/classes of the account's classes as {id, title, ...row}, default class first. */
    private static Object memberships(Req q, Store s, String table, String idKey, String nameKey) {
        Map<String, Object> st = s.student(q.user);
        if (st == null || st.get("classId") == null) return Res.fail(2001, "未分配班级");
        List<Map<String, Object>> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<Map<String, Object>> ms = new ArrayList<>(s.where("classStudents", "studentId", st.get("studentId")));
        ms.sort(Comparator.comparing(m -> -((Number) m.get("isDefault")).longValue()));
        for (Map<String, Object> m : ms) {
            Map<String, Object> c = s.find("classes", "classId", m.get("classId"));
            Map<String, Object> row = s.find(table, idKey, c.get(idKey));
            if (row == null || !seen.add(Json.text(row.get(idKey)))) continue;
            Map<String, Object> out = CourseApi.copy(row);
            out.put("id", row.get(idKey));
            out.put("title", row.get(nameKey));
            out.put("isDefault", m.get("isDefault"));
            if (table.equals("classes")) out.put("majorName", s.find("majors", "majorId", c.get("majorId")).get("majorName"));
            rows.add(out);
        }
        return Res.page(q, rows);
    }

    /** The account's learning days (yyyy-MM-dd, ascending) with the watch time of each. */
    private static TreeMap<String, Long> days(Store s, Map<String, Object> user) {
        TreeMap<String, Long> m = new TreeMap<>();
        for (Map<String, Object> w : s.of("watchLogs", user)) m.merge(Json.text(w.get("date")), ((Number) w.get("watchTime")).longValue(), Long::sum);
        return m;
    }

    private static List<Map<String, Object>> liveWatches(Store s, Map<String, Object> user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : s.of("watchLogs", user)) {
            Map<String, Object> c = s.find("courses", "courseId", w.get("courseId"));
            if (c != null && Json.text(c.get("courseSource")).equals("1")) out.add(w);
        }
        return out;
    }

    interface Rows {
        List<Map<String, Object>> of(Store s, Map<String, Object> user);
    }

    /**
     * app/{name} {type: daily (last 7 days) | monthly (last 12 months) | yearly (last 5 years)} -> [{date, key}]:
     * per period the sum of `sum` (a field), the number of distinct days (sum null) or the number of rows ("").
     */
    private static void analysis(Routes r, String name, String key, Rows rows, String sum) {
        r.login("/haip-biz/app/" + name, (q, s) -> {
            String type = q.str("type").isEmpty() ? "daily" : q.str("type");
            String fmt = type.equals("yearly") ? "yyyy" : type.equals("monthly") ? "yyyy-MM" : "yyyy-MM-dd";
            int n = type.equals("yearly") ? 5 : type.equals("monthly") ? 12 : 7, field = type.equals("yearly") ? Calendar.YEAR
                    : type.equals("monthly") ? Calendar.MONTH : Calendar.DATE;
            SimpleDateFormat f = new SimpleDateFormat(fmt);
            Map<String, Object> buckets = new LinkedHashMap<>();
            Calendar cal = Calendar.getInstance();
            cal.add(field, -(n - 1));
            for (int i = 0; i < n; i++, cal.add(field, 1)) buckets.put(f.format(cal.getTime()), sum == null ? new HashSet<String>() : 0L);
            for (Map<String, Object> w : rows.of(s, q.user)) {
                String b = f.format(new Date(((Number) w.get("time")).longValue()));
                Object v = buckets.get(b);
                if (v instanceof Set) ((Set<String>) v).add(Json.text(w.get("date")));
                else if (v != null) buckets.put(b, (Long) v + (sum.isEmpty() ? 1 : ((Number) w.get(sum)).longValue()));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            buckets.forEach((date, v) -> out.add(Map.of("date", date, key, v instanceof Set ? ((Set<?>) v).size() : v)));
            return out;
        });
    }
}
