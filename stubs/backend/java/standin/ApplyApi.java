// Backend stand-in (not part of the app): the student application (new student record, the check before the
// declaration, areas) with its five record lists (education, languages, honours, training certificates, work),
// and the thesis defence (the account's defence enrolment, a thesis per stage, information, review).
// Seed: seed/apply.json.
package standin;

import java.util.*;

final class ApplyApi {
    private static final String[] STAGES = {"选题", "提纲", "初稿", "终稿", "查重报告"};

    private ApplyApi() {
    }

    static void register(Routes r) {
        r.login("/haip-biz/student/insert", (q, s) -> {
            if (s.student(q.user) != null) return Res.fail(500, "学生信息已存在");
            Map<String, Object> st = q.fields();
            st.remove("studentId");
            st.put("userId", q.user.get("userId"));
            st.put("mobile", q.user.get("mobile"));
            st.put("classId", null);
            st.put("isSign", 0);
            s.insert("students", "studentId", st).put("studentNo", "A" + (100000 + ((Number) st.get("studentId")).longValue()));
            return Res.ok(null, "保存成功");
        });
        // Code 2000 with the parts of the application still missing (the app lists them), else 1000 (message).
        r.login("/haip-biz/student/checkInfo", (q, s) -> {
            Map<String, Object> st = s.find("students", "studentId", q.str("studentId"));
            if (st == null || !Objects.equals(Json.text(st.get("userId")), Json.text(q.user.get("userId")))) return Res.fail(500, "未找到学生信息");
            List<Map<String, Object>> missing = new ArrayList<>();
            for (String[] k : new String[][]{{"idCardFront", "证件照片", "未上传"}, {"studentPic", "个人照片", "未上传"}, {"email", "个人信息", "邮箱未填写"}}) {
                if (st.get(k[0]) == null || Json.text(st.get(k[0])).isEmpty()) missing.add(Map.of("title", k[1], "content", k[2]));
            }
            if (s.where("studentEducations", "studentId", st.get("studentId")).isEmpty()) missing.add(Map.of("title", "教育经历", "content", "至少填写一条"));
            return missing.isEmpty() ? Res.wrap(1000, "申请信息已完善", null) : Res.wrap(2000, "以下信息尚未完善", missing);
        });
        r.open("/haip-biz/area/list", (q, s) -> Res.page(q, s.where("areas", "parentId", q.str("parentId").isEmpty() ? "0" : q.str("parentId"))));
        records(r, "student-education", "studentEducations", "studentEducationId", "del");
        records(r, "student-lan", "studentLans", "studentLanId", "del");
        records(r, "student-honor", "studentHonors", "studentHonorId", "del");
        records(r, "studentTrainingCert", "studentTrainingCerts", "studentTrainingCertId", "delete");
        records(r, "student-work", "studentWorks", "studentWorkId", "del");

        // Thesis defence: a thesis may be handed in for the account's current stage or an earlier one not yet passed.
        // The enrolment's ratingStatus is its revision mark (2: no revision needed), not a stage's rating: at stage 4
        // it opens the review state while the stage's own thesis is still rated on its own.
        r.login("/haip-activity/thesisDefense/getStudentInfoByXyUserId", (q, s) -> {
            Map<String, Object> t = s.find("thesisStudents", "userId", q.user.get("userId"));
            if (t == null) return Res.fail(500, "未报名论文答辩");
            Map<String, Object> d = CourseApi.copy(t), cur = thesis(s, q.user, t.get("stage"));
            d.put("userId", Long.parseLong(Json.text(t.get("userId"))));
            d.put("thesisDefenseId", cur == null ? 0 : cur.get("id"));
            return d;
        });
        r.login("/haip-activity/thesisDefense/myThesis", (q, s) -> {
            Map<String, Object> t = s.find("thesisStudents", "userId", q.user.get("userId")), th = thesis(s, q.user, q.str("stage"));
            if (t == null) return Res.fail(500, "未报名论文答辩");
            if (th == null) return Res.fail(500, "该阶段暂未提交论文");
            return view(t, th);
        });
        r.login("/haip-activity/thesisDefense/info", (q, s) -> {
            Map<String, Object> th = s.find("theses", "id", q.str("id"), "userId", q.user.get("userId"));
            return th == null ? Res.fail(500, "论文不存在") : view(s.find("thesisStudents", "userId", q.user.get("userId")), th);
        });
        r.login("/haip-activity/thesisDefense/insert", (q, s) -> {
            Map<String, Object> t = s.find("thesisStudents", "userId", q.user.get("userId"));
            if (t == null) return Res.fail(500, "未报名论文答辩");
            int stage = (int) q.integer("stage", -1);
            if (stage < 0 || stage >= STAGES.length || stage > ((Number) t.get("stage")).intValue()) return Res.fail(500, "当前阶段不能提交");
            if (q.str("thesisUrl").isEmpty() && q.str("thesisReport").isEmpty() && q.integer("skip", 0) != 1) return Res.fail(500, "请上传论文");
            Map<String, Object> th = thesis(s, q.user, stage);
            if (th != null && ((Number) th.get("ratingStatus")).intValue() == 2) return Res.fail(500, "该阶段已通过");
            if (th == null) {
                th = new LinkedHashMap<>(Map.of("userId", q.user.get("userId"), "stage", stage, "teacher", t.get("teacher"), "feedbackList", new ArrayList<>()));
                s.insert("theses", "id", th);
            }
            for (String k : new String[]{"thesisUrl", "thesisFileName", "thesisReport", "thesisReportFileName"}) th.put(k, q.str(k));
            th.put("skip", q.json.get("skip"));
            th.put("ratingStatus", 1);
            th.put("createTime", Store.day(System.currentTimeMillis()));
            return Res.ok(null, "提交成功");
        });
        r.login("/haip-activity/thesisDefense/commitInformation", (q, s) -> {
            Map<String, Object> t = s.find("thesisStudents", "userId", q.user.get("userId"));
            if (t == null) return Res.fail(500, "未报名论文答辩");
            for (String k : new String[]{"majorEnName", "graduateDate", "studentName", "studentNo", "thesisTitleEn"}) {
                if (q.str(k).isBlank()) return Res.fail(500, "请填写完整信息");
                t.put(k, q.str(k));
            }
            t.put("enName", q.str("studentEnName"));
            t.put("isCommitInformation", 1);
            return Res.ok(null, "提交成功");
        });
    }

    /** A thesis as the app reads it: with the stage name and the enrolment's information flag and teachers. */
    private static Map<String, Object> view(Map<String, Object> t, Map<String, Object> th) {
        Map<String, Object> m = CourseApi.copy(th);
        m.put("stageName", STAGES[((Number) th.get("stage")).intValue()]);
        m.put("ratingStatusStr", new String[]{"", "待审核", "通过", "未通过"}[((Number) th.get("ratingStatus")).intValue()]);
        m.put("isCommitInformation", t.get("isCommitInformation"));
        m.put("thesisTitleEn", t.getOrDefault("thesisTitleEn", th.get("thesisTitleEn")));
        m.put("buyTeacherList", Json.copy(t.get("buyTeacherList")));
        m.put("isBuyTeacher", t.get("buyTeacherList") != null && !((List<?>) t.get("buyTeacherList")).isEmpty());
        return m;
    }

    private static Map<String, Object> thesis(Store s, Map<String, Object> user, Object stage) {
        return s.find("theses", "userId", user.get("userId"), "stage", stage);
    }

    /**
     * {path}/list {studentId}, /insert (body, studentId), /update (body with the id), /{del} (form: the id): the
     * rows of one kind of application record, each only on the account's own student record.
     */
    private static void records(Routes r, String path, String table, String idKey, String del) {
        String base = "/haip-biz/" + path + "/";
        r.login(base + "list", (q, s) -> {
            Map<String, Object> st = own(s, q.user, q.str("studentId"));
            return st == null ? Res.fail(500, "未找到学生信息") : Res.page(q, s.where(table, "studentId", st.get("studentId")));
        });
        r.login(base + "insert", (q, s) -> {
            Map<String, Object> st = own(s, q.user, q.str("studentId"));
            if (st == null) return Res.fail(500, "未找到学生信息");
            Map<String, Object> row = q.fields();
            row.remove(idKey);
            row.put("studentId", st.get("studentId"));
            s.insert(table, idKey, row);
            return Res.ok(null, "保存成功");
        });
        r.login(base + "update", (q, s) -> {
            Map<String, Object> row = record(s, q, table, idKey);
            if (row == null) return Res.fail(500, "记录不存在");
            Map<String, Object> f = q.fields();
            f.remove("studentId");
            row.putAll(f);
            return Res.ok(null, "修改成功");
        });
        r.login(base + del, (q, s) -> {
            Map<String, Object> row = record(s, q, table, idKey);
            if (row == null) return Res.fail(500, "记录不存在");
            s.table(table).remove(row);
            return Res.ok(null, "删除成功");
        });
    }

    /** The account's student record (by id when one is given). */
    private static Map<String, Object> own(Store s, Map<String, Object> user, String studentId) {
        Map<String, Object> st = s.student(user);
        return st != null && (studentId.isEmpty() || studentId.equals(Json.text(st.get("studentId")))) ? st : null;
    }

    private static Map<String, Object> record(Store s, Req q, String table, String idKey) {
        Map<String, Object> row = s.find(table, idKey, q.str(idKey)), st = s.student(q.user);
        return row != null && st != null && Json.text(row.get("studentId")).equals(Json.text(st.get("studentId"))) ? row : null;
    }
}
