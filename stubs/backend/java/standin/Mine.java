// Backend stand-in (not part of the app): the endpoints of the Mine tab's screens: account security (change phone,
// password, remove account), class binding, dictionaries and areas, the student application (record, check,
// declaration, contract signing and its education/language/honour/training/work lists), certificates, learning
// data/report/situation/path, school/major/class lists, and the thesis defence. Seed data: seed/mine.json.
package standin;

import java.text.SimpleDateFormat;
import java.util.*;

final class Mine {
    private Mine() {
    }

    /** The application's list tables: path prefix, table, id key, delete path suffix. */
    private static final String[][] SECTIONS = {
            {"/haip-biz/student-education/", "studentEducations", "studentEducationId", "del"},
            {"/haip-biz/student-lan/", "studentLans", "studentLanId", "del"},
            {"/haip-biz/student-honor/", "studentHonors", "studentHonorId", "del"},
            {"/haip-biz/studentTrainingCert/", "studentTrainingCerts", "studentTrainingCertId", "delete"},
            {"/haip-biz/student-work/", "studentWorks", "studentWorkId", "del"},
    };

    static void register(Routes r) {
        // ---- account security
        r.login("/haip-auth-server/sms/send-mmobile-code", (q, s) -> q.str("mobile").equals(q.user.get("mobile"))
                ? sent(s, q.str("mobile"), "change phone, old") : Res.fail(500, "手机号与当前账号不一致"));
        r.login("/haip-auth-server/sms/send-identity-code", (q, s) -> {
            String mobile = q.str("mobile");
            if (!mobile.matches("1\\d{10}")) return Res.fail(500, "手机号格式不正确");
            if (Accounts.account(s, mobile) != null) return Res.fail(500, "该手机号已注册");
            return sent(s, mobile, "change phone, new");
        });
        r.login("/haip-auth-server/oapi/update-mobile", (q, s) -> {
            if (!q.str("account").equals(q.user.get("mobile"))) return Res.fail(500, "账号不一致");
            if (!s.useSms(q.str("mobile"), q.str("mobileCode"))) return Res.fail(500, "验证码错误");
            q.user.put("mobile", q.str("mobile"));
            return Res.ok(null, "手机号修改成功");
        });
        r.login("/haip-auth-server/oapi/update-password", (q, s) -> {
            if (!q.str("oldPassword").equals(q.user.get("password"))) return Res.fail(500, "原密码错误");
            if (!q.str("password").equals(q.str("password1"))) return Res.fail(500, "两次输入的密码不一致");
            if (q.str("password").length() < 6) return Res.fail(500, "密码至少6位");
            q.user.put("password", q.str("password"));
            return Res.ok(null, "修改成功");
        });
        r.login("/haip-auth-server/oapi/delToken", (q, s) -> null);
        r.login("/haip-auth-server/sms/send-removeaccount-code", (q, s) -> q.str("mobile").equals(q.user.get("mobile"))
                ? sent(s, q.str("mobile"), "remove account") : Res.fail(500, "手机号与当前账号不一致"));
        r.login("/haip-auth-server/oapi/remove-account", (q, s) -> {
            if (!q.str("account").equals(q.user.get("mobile"))) return Res.fail(500, "账号不一致");
            if (!s.useSms(q.str("account"), q.str("mobileCode"))) return Res.fail(500, "验证码错误");
            s.table("accounts").remove(q.user);
            return Res.ok(null, "注销成功");
        });

        // ---- dictionaries, areas, binding
        r.login("/haip-biz/dict/list", (q, s) -> page(q, s.where("dicts", "dictType", q.str("dictType"))));
        r.login("/haip-biz/area/list", (q, s) -> page(q, s.where("areas", "parentId", q.str("parentId"))));
        r.login("/haip-biz/user-student/bind", (q, s) -> {
            Map<String, Object> st = s.find("students", "idCard", q.str("idCard"));
            if (st == null || !q.str("studentName").equals(st.get("studentName"))) return Res.fail(500, "未找到该学员信息");
            if (st.get("userId") != null && !Json.text(st.get("userId")).equals(Json.text(q.user.get("userId")))) {
                return Res.fail(500, "该学员已被其他账号绑定");
            }
            st.put("userId", Json.text(q.user.get("userId")));
            if (!q.str("tempMajor").isEmpty()) st.put("tempMajor", q.str("tempMajor"));
            return Res.ok(null, "绑定成功");
        });

        // ---- the student application
        r.login("/haip-biz/student/info", (q, s) -> copy(student(q, s)));
        r.login("/biz/student/info-pram", (q, s) -> {
            Map<String, Object> st = s.find("students", "studentNo", q.str("studentNo"));
            return st == null ? Res.fail(500, "未找到该学员") : copy(st);
        });
        r.login("/haip-biz/student/insert", (q, s) -> {
            if (student(q, s) != null) return Res.fail(500, "学员信息已存在");
            Map<String, Object> row = new LinkedHashMap<>(q.json);
            row.remove("studentId");
            row.put("userId", Json.text(q.user.get("userId")));
            s.insert("students", "studentId", row);
            return Res.ok(null, "保存成功");
        });
        r.login("/haip-biz/student/update", (q, s) -> {
            Map<String, Object> st = q.str("studentId").isEmpty() ? student(q, s) : s.find("students", "studentId", q.str("studentId"));
            if (st == null) return Res.fail(500, "未找到学员信息");
            q.json.forEach((k, v) -> {
                if (!k.equals("studentId") && !k.equals("userId")) st.put(k, k.equals("statementDate") ? date(v) : v);
            });
            return Res.ok(null, "保存成功");
        });
        r.login("/haip-biz/student/checkInfo", (q, s) -> {
            Map<String, Object> st = s.find("students", "studentId", q.str("studentId"));
            if (st == null) return Res.fail(500, "未找到学员信息");
            List<Map<String, Object>> missing = new ArrayList<>();
            for (Map<String, Object> req : s.table("applicationRequired")) {
                Object v = st.get(Json.text(req.get("field")));
                if (v == null || Json.text(v).isEmpty() || Json.text(v).equals("0")) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("title", req.get("title"));
                    item.put("content", "请填写" + req.get("title"));
                    missing.add(item);
                }
            }
            if (!missing.isEmpty()) return Res.wrap(2000, "请完善以下信息", missing);
            st.put("submitted", 1);
            return Res.wrap(1000, "信息已提交，请等待审核", null);
        });
        r.login("/haip-biz/student/contractSign", (q, s) -> {
            Map<String, Object> st = student(q, s);
            if (st == null) return Res.fail(500, "未找到学员信息");
            if (s.file(q.str("signPic")) == null) return Res.fail(500, "签名图片不存在");
            String pdf = s.putFile("contract.pdf", Media.make("pdf", "contract.pdf"));
            st.put("signPic", q.str("signPic"));
            st.put("contractPdf", pdf);
            st.put("isSign", 1);
            return Res.ok(pdf, "签署成功");
        });
        for (String[] sec : SECTIONS) {
            String table = sec[1], id = sec[2];
            r.login(sec[0] + "list", (q, s) -> page(q, s.where(table, "studentId", q.str("studentId"))));
            r.login(sec[0] + "insert", (q, s) -> {
                if (s.find("students", "studentId", q.str("studentId")) == null) return Res.fail(500, "未找到学员信息");
                Map<String, Object> row = new LinkedHashMap<>(q.json);
                row.put(id, null);
                s.insert(table, id, row);
                return Res.ok(null, "保存成功");
            });
            r.login(sec[0] + "update", (q, s) -> {
                Map<String, Object> row = s.find(table, id, q.str(id));
                if (row == null) return Res.fail(500, "记录不存在");
                q.json.forEach((k, v) -> {
                    if (!k.equals(id) && !k.equals("studentId")) row.put(k, v);
                });
                return Res.ok(null, "修改成功");
            });
            r.login(sec[0] + sec[3], (q, s) -> s.table(table).removeIf(x -> Json.text(x.get(id)).equals(q.str(id)))
                    ? Res.ok(null, "删除成功") : Res.fail(500, "记录不存在"));
        }

        // ---- certificates and learning
        r.login("/haip-biz/app/cert/list", (q, s) -> page(q, mine(q, s, "certs")));
        r.login("/haip-biz/app/learn/info", (q, s) -> copy(s.find("learnInfo", "userId", q.user.get("userId"))));
        r.login("/haip-biz/app/achievement/info", (q, s) -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("certNum", mine(q, s, "certs").size());
            long total = 0;
            for (Map<String, Object> l : mine(q, s, "studyLogs")) total += num(l.get("watchTime"));
            d.put("totalLearnTime", total);
            return d;
        });
        r.login("/haip-biz/course-video-log/study-log", (q, s) -> {
            String from = q.str("beginDate"), to = q.str("endDate");
            List<Object> days = new ArrayList<>();
            for (Map<String, Object> l : mine(q, s, "studyLogs")) {
                String d = day(l);
                if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                    Map<String, Object> x = copy(l);
                    x.put("stateDate", d);
                    days.add(x);
                }
            }
            Map<String, Object> info = s.find("learnInfo", "userId", q.user.get("userId"));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("learnDays", info == null ? 0 : info.get("learnDays"));
            d.put("dateList", days);
            return d;
        });
        r.login("/haip-biz/app/learnSituation/timeData", (q, s) -> copy(s.find("learnSituation", "userId", q.user.get("userId"))));
        for (String kind : new String[]{"watchTimeAanalysis", "learnDaysAanalysis", "watchLiveTimesAanalysis", "finishNumAanalysis"}) {
            r.login("/haip-biz/app/" + kind, (q, s) -> {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> a : mine(q, s, "learnAnalysis")) {
                    if (kind.equals(a.get("kind")) && q.str("type").equals(a.get("type"))) out.add(copy(a));
                }
                return out;
            });
        }
        r.login("/haip-biz/app/learnReport/getSemester", (q, s) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> rep : mine(q, s, "learnReports")) out.add(Map.of("halfYear", rep.get("halfYear")));
            return out;
        });
        r.login("/haip-biz/app/learnReport", (q, s) -> {
            for (Map<String, Object> rep : mine(q, s, "learnReports")) {
                if (q.str("halfYear").equals(rep.get("halfYear"))) return copy(rep);
            }
            return Res.fail(500, "该学期暂无学习报告");
        });
        r.login("/haip-biz/app/learnPath", (q, s) -> copy(mine(q, s, "learnPath")));

        // ---- school, major, class (code 2001: the account has no class)
        r.login("/haip-biz/classes/list", (q, s) -> {
            Map<String, Object> st = student(q, s);
            if (st == null || st.get("classId") == null) return Res.fail(2001, "暂无班级");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> cs : s.where("classStudents", "studentId", st.get("studentId"))) {
                Map<String, Object> c = copy(s.find("classes", "classId", cs.get("classId")));
                Map<String, Object> m = s.find("majors", "majorId", c.get("majorId"));
                c.put("id", c.get("classId"));
                c.put("title", c.get("className"));
                c.put("majorName", m == null ? "" : m.get("majorName"));
                c.put("isDefault", Json.text(c.get("classId")).equals(Json.text(st.get("classId"))) ? 1 : 0);
                out.add(c);
            }
            return page(q, out);
        });
        r.login("/haip-biz/class-student/setDefault", (q, s) -> {
            Map<String, Object> st = s.find("students", "studentId", q.str("studentId"));
            if (st == null || s.where("classStudents", "studentId", st.get("studentId")).stream()
                    .noneMatch(cs -> Json.text(cs.get("classId")).equals(q.str("classId")))) {
                return Res.fail(500, "不在该班级中");
            }
            Map<String, Object> c = s.find("classes", "classId", q.str("classId"));
            st.put("classId", c.get("classId"));
            st.put("className", c.get("className"));
            st.put("majorId", c.get("majorId"));
            st.put("schoolId", c.get("schoolId"));
            return Res.ok(null, "切换成功");
        });
        r.login("/haip-biz/major/list", (q, s) -> related(q, s, "majors", "majorId", "majorName"));
        r.login("/haip-biz/school/list", (q, s) -> related(q, s, "schools", "schoolId", "schoolName"));

        // ---- thesis defence
        r.login("/haip-activity/thesisDefense/getStudentInfoByXyUserId", (q, s) -> {
            Map<String, Object> t = s.find("thesisStudents", "userId", q.user.get("xyUserId"));
            return t == null ? Res.fail(500, "暂无答辩信息") : copy(t);
        });
        r.login("/haip-activity/thesisDefense/myThesis", (q, s) -> {
            Map<String, Object> t = thesis(q, s, (int) q.integer("stage", 0));
            return t == null ? Res.fail(500, "暂无论文") : copy(t);
        });
        r.login("/haip-activity/thesisDefense/info", (q, s) -> {
            Map<String, Object> t = s.find("theses", "id", q.str("id"));
            return t == null ? Res.fail(500, "暂无论文") : copy(t);
        });
        r.login("/haip-activity/thesisDefense/commitInformation", (q, s) -> {
            Map<String, Object> row = new LinkedHashMap<>(q.json);
            row.put("userId", q.user.get("xyUserId"));
            s.insert("thesisCommitInfos", "id", row);
            for (Map<String, Object> t : s.where("theses", "userId", q.user.get("xyUserId"))) t.put("isCommitInformation", 1);
            return Res.ok(null, "提交成功");
        });
        r.login("/haip-activity/thesisDefense/insert", (q, s) -> {
            Map<String, Object> info = s.find("thesisStudents", "userId", q.user.get("xyUserId"));
            if (info == null || !q.str("userId").equals(Json.text(q.user.get("xyUserId")))) return Res.fail(500, "暂无答辩信息");
            int stage = (int) q.integer("stage", -1);
            long current = num(info.get("stage"));
            if (stage < 0 || stage > current + 1 || (stage > current && q.str("skip").isEmpty())) return Res.fail(500, "请先完成前面的阶段");
            Map<String, Object> t = thesis(q, s, stage);
            if (t == null) {
                t = new LinkedHashMap<>();
                t.put("id", null);
                t.put("userId", q.user.get("xyUserId"));
                t.put("stage", stage);
                s.insert("theses", "id", t);
            }
            for (String k : new String[]{"thesisUrl", "thesisFileName", "thesisReport", "thesisReportFileName"}) {
                if (q.json.get(k) != null) t.put(k, q.json.get(k));
            }
            t.put("ratingStatus", 1);
            info.put("stage", Math.max(current, stage));
            info.put("ratingStatus", 1);
            return Res.ok(null, "提交成功");
        });
        r.login("/haip-activity/businessPics/info", (q, s) -> {
            Map<String, Object> p = s.find("businessPics", "id", q.str("id"));
            return p == null ? Res.fail(500, "内容不存在") : copy(p);
        });
    }

    private static Res sent(Store s, String mobile, String purpose) {
        s.sendSms(mobile, purpose);
        return Res.ok(null, "验证码已发送");
    }

    /** The student record of the logged-in account, or null. */
    private static Map<String, Object> student(Req q, Store s) {
        return s.find("students", "userId", q.user.get("userId"));
    }

    /** The rows of a table that belong to the logged-in account (by userId). */
    private static List<Map<String, Object>> mine(Req q, Store s, String table) {
        return s.where(table, "userId", q.user.get("userId"));
    }

    /** The account's thesis row of one stage (by the account's xyUserId), or null. */
    private static Map<String, Object> thesis(Req q, Store s, int stage) {
        for (Map<String, Object> t : s.where("theses", "userId", q.user.get("xyUserId"))) {
            if (num(t.get("stage")) == stage) return t;
        }
        return null;
    }

    /** The schools or majors of the account's classes, with the id/title the list screens read. */
    private static Object related(Req q, Store s, String table, String key, String name) {
        Map<String, Object> st = student(q, s);
        if (st == null || st.get("classId") == null) return Res.fail(2001, "暂无班级");
        Set<String> seen = new LinkedHashSet<>();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> cs : s.where("classStudents", "studentId", st.get("studentId"))) {
            Map<String, Object> c = s.find("classes", "classId", cs.get("classId"));
            Map<String, Object> row = c == null ? null : s.find(table, key, c.get(key));
            if (row == null || !seen.add(Json.text(row.get(key)))) continue;
            Map<String, Object> x = copy(row);
            x.put("id", row.get(key));
            x.put("title", row.get(name));
            out.add(x);
        }
        return page(q, out);
    }

    /** PageInfo {content, totalCount, totalPages} of pageNum/pageSize (pageSize 0: everything). */
    private static Map<String, Object> page(Req q, List<Map<String, Object>> rows) {
        int num = (int) Math.max(1, q.integer("pageNum", 1)), size = (int) q.integer("pageSize", 0);
        int from = size <= 0 ? 0 : Math.min(rows.size(), (num - 1) * size);
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("content", Json.copy(new ArrayList<>(rows.subList(from, to))));
        p.put("totalCount", rows.size());
        p.put("totalPages", size <= 0 ? 1 : (rows.size() + size - 1) / size);
        return p;
    }

    /** A stored statementDate: the sent timestamp, or a "yyyy-MM-dd" text read as one. */
    private static Object date(Object v) {
        String t = v == null ? "" : Json.text(v);
        if (t.matches("\\d+")) return Long.parseLong(t);
        for (String f : new String[]{"yyyy-MM-dd", "yyyy年MM月dd日"}) {
            try {
                return new SimpleDateFormat(f, Locale.CHINA).parse(t).getTime();
            } catch (Exception ignored) {
            }
        }
        return v;
    }

    /** A study log's day: its stateDate, or today minus its daysAgo (seed rows stay recent). */
    private static String day(Map<String, Object> log) {
        if (log.get("stateDate") != null) return Json.text(log.get("stateDate"));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, (int) -num(log.get("daysAgo")));
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private static long num(Object v) {
        try {
            return v == null ? 0 : (long) Double.parseDouble(Json.text(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T o) {
        return (T) Json.copy(o);
    }
}
