// Backend stand-in (not part of the app): course details and their video progress, operation logs, homework and
// answers, trial lessons, lectures and their comments, live course follow, events (activities) and the dict
// lookup. Tables come from seed/courses.json; per-user rows carry "userId".
package standin;

import java.util.*;

final class CourseRoutes {
    private CourseRoutes() {
    }

    static void register(Routes r) {
        // ---- course details, videos and progress
        r.open("/haip-biz/course/info_v1", (q, s) -> courseInfo(q, s));
        r.open("/haip-biz/course/info", (q, s) -> courseInfo(q, s));
        r.open("/haip-biz/course-video/list_v1", (q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> v : s.where("courseVideos", "courseId", q.str("courseId"))) {
                if (q.str("videoType").isEmpty() || q.str("videoType").equals(Json.text(v.get("videoType")))) out.add(v);
            }
            return page(out, q);
        });
        r.login("/haip-biz/course-video-log/insert", (q, s) -> {
            Map<String, Object> video = s.find("courseVideos", "courseVideoId", q.str("courseVideoId"));
            if (video == null) return Res.fail(500, "视频不存在");
            Map<String, Object> log = videoLog(q, s, q.str("courseVideoId"));
            if (log == null) {
                log = new LinkedHashMap<>();
                log.put("userId", q.user.get("userId"));
                log.put("courseId", video.get("courseId"));
                log.put("courseVideoId", video.get("courseVideoId"));
                log.put("currentTime", 0);
                log.put("viewRatio", 0.0);
                log.put("watchTime", 0);
                s.insert("videoLogs", "id", log);
            }
            long current = q.integer("currentTime", 0), total = q.integer("totalTime", 0);
            log.put("lastCurrentTime", num(log.get("currentTime")));
            log.put("currentTime", current);
            log.put("totalTime", total);
            double ratio = total > 0 ? Math.min(1.0, (double) current / total) : 0;
            log.put("viewRatio", Math.max(ratio, dbl(log.get("viewRatio"))));
            log.put("watchTime", num(log.get("watchTime")) + q.integer("watchTime", 0));
            log.put("source", q.str("source"));
            log.put("lmt", System.currentTimeMillis());
            return null;
        });
        r.login("/haip-biz/course-video-log/list", (q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : q.str("courseVideoIds").split(",")) {
                Map<String, Object> log = id.isEmpty() ? null : videoLog(q, s, id);
                if (log == null) continue;
                Map<String, Object> p = new LinkedHashMap<>();
                for (String k : new String[]{"currentTime", "totalTime", "lastCurrentTime", "viewRatio", "courseVideoId"}) p.put(k, log.get(k));
                out.add(p);
            }
            return out;
        });
        r.login("/haip-biz/courseVideoOperateLog/insert", (q, s) -> {
            Map<String, Object> row = new LinkedHashMap<>(q.json);
            row.put("userId", q.user.get("userId"));
            s.insert("videoOperateLogs", "id", row);
            return null;
        });

        // ---- homework
        r.login("/haip-biz/homework/mylist", (q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> h : s.where("homeworks", "courseId", q.str("courseId"))) {
                Map<String, Object> row = new LinkedHashMap<>(h);
                Map<String, Object> answer = answer(q, s, Json.text(h.get("homeworkId")));
                row.put("answerState", answer == null ? 0 : 1);
                row.put("answerId", answer == null ? 0 : answer.get("answerId"));
                out.add(row);
            }
            return page(out, q);
        });
        r.login("/haip-biz/homeworkanswer/info", (q, s) -> {
            Map<String, Object> a = s.find("homeworkAnswers", "answerId", q.str("homeworkAnswerId"));
            return a != null && Json.text(a.get("userId")).equals(Json.text(q.user.get("userId"))) ? a : null;
        });
        r.login("/haip-biz/homeworkanswer/insert", (q, s) -> {
            if (s.find("homeworks", "homeworkId", q.str("homeworkId")) == null) return Res.fail(500, "作业不存在");
            if (answer(q, s, q.str("homeworkId")) != null) return Res.fail(500, "作业已提交");
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("answerId", null);
            a.put("userId", q.user.get("userId"));
            a.put("homeworkId", q.integer("homeworkId", 0));
            s.insert("homeworkAnswers", "answerId", fillAnswer(a, q));
            return Res.ok(null, "提交成功");
        });
        r.login("/haip-biz/homeworkanswer/update", (q, s) -> {
            Map<String, Object> a = s.find("homeworkAnswers", "answerId", q.str("answerId"));
            if (a == null || !Json.text(a.get("userId")).equals(Json.text(q.user.get("userId")))) return Res.fail(500, "答案不存在");
            fillAnswer(a, q);
            a.put("score", "");
            a.put("evaluate", "");
            return Res.ok(null, "修改成功");
        });

        // ---- live course follow
        r.login("/haip-biz/course/setFocus", (q, s) -> {
            Map<String, Object> c = s.find("courses", "courseId", q.str("courseId"));
            if (c == null) return Res.fail(500, "课程不存在");
            if (!followed(q, s, q.str("courseId"))) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("userId", q.user.get("userId"));
                f.put("courseId", c.get("courseId"));
                s.table("courseFollows").add(f);
                c.put("focus", num(c.get("focus")) + 1);
            }
            for (Map<String, Object> m : s.where("myCourses", "courseId", q.str("courseId"))) {
                if (Json.text(m.get("userId")).equals(Json.text(q.user.get("userId")))) m.put("focus", 1);
            }
            return Res.ok("", "关注成功");
        });

        // ---- trial lessons
        r.open("/haip-biz/videoOnlineTrial/list", (q, s) -> page(q.str("lineType").isEmpty() ? s.table("trials")
                : s.where("trials", "lineType", q.str("lineType")), q));
        r.open("/haip-biz/videoOnlineTrial/info", (q, s) -> s.find("trials", "trialId", q.str("trialId")));
        r.open("/haip-biz/video-online/videolist", (q, s) -> page(s.where("trialVideos", "trialId", q.str("trialId")), q));

        // ---- lectures and comments
        r.open("/haip-biz/videoLecture/list", (q, s) -> page(s.table("lectures"), q));
        r.open("/haip-biz/videoLecture/info", (q, s) -> s.find("lectures", "lectureId", q.str("lectureId")));
        r.open("/haip-biz/videoLectureComment/commentList", (q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.where("lectureComments", "lectureId", q.str("lectureId"))) {
                if (num(c.get("parentId")) != 0) continue;
                Map<String, Object> row = comment(q, s, c);
                List<Map<String, Object>> replies = new ArrayList<>();
                for (Map<String, Object> reply : s.where("lectureComments", "parentId", c.get("commentId"))) replies.add(comment(q, s, reply));
                row.put("replyList", replies);
                out.add(row);
            }
            return out;
        });
        r.login("/haip-biz/videoLectureComment/review", (q, s) -> {
            if (q.str("content").isEmpty()) return Res.fail(500, "评论内容不能为空");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("commentId", null);
            c.put("lectureId", q.integer("lectureId", 0));
            c.put("userId", q.user.get("userId"));
            c.put("content", q.str("content"));
            c.put("parentId", q.integer("parentId", 0));
            c.put("replyUserId", q.str("replyUserId"));
            c.put("createTime", System.currentTimeMillis());
            s.insert("lectureComments", "commentId", c);
            return "";
        });
        r.login("/haip-biz/videoLectureComment/digg", (q, s) -> {
            if (s.find("lectureComments", "commentId", q.str("commentId")) == null) return Res.fail(500, "评论不存在");
            if (!digged(q, s, q.str("commentId"))) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("userId", q.user.get("userId"));
                d.put("commentId", q.integer("commentId", 0));
                s.table("commentDiggs").add(d);
            }
            return "";
        });
        r.login("/haip-biz/videoLectureComment/delete", (q, s) -> {
            Map<String, Object> c = s.find("lectureComments", "commentId", q.str("commentId"));
            if (c == null || !Json.text(c.get("userId")).equals(Json.text(q.user.get("userId")))) return Res.fail(500, "只能删除自己的评论");
            s.table("lectureComments").removeIf(x -> x == c || Json.text(x.get("parentId")).equals(Json.text(c.get("commentId"))));
            return "";
        });

        // ---- events and dict
        r.open("/haip-activity/activity/list", (q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : s.table("activities")) {
                if (!q.str("activityName").isEmpty() && !Json.text(a.get("activityName")).contains(q.str("activityName"))) continue;
                if (!q.str("hot").isEmpty() && !q.str("hot").equals(Json.text(a.get("hot")))) continue;
                out.add(a);
            }
            return page(out, q);
        });
        r.open("/haip-activity/activity/getActivityDetail", (q, s) -> {
            Map<String, Object> a = s.find("activities", "id", q.str("activityId"));
            if (a == null) return null;
            a.put("visitNum", num(a.get("visitNum")) + 1);
            Map<String, Object> out = new LinkedHashMap<>(a);
            List<Map<String, Object>> enrolls = s.where("activityEnrolls", "activityId", a.get("id"));
            boolean enrolled = false;
            for (Map<String, Object> e : enrolls) {
                enrolled |= q.user != null && Json.text(e.get("userId")).equals(Json.text(q.user.get("userId")));
            }
            out.put("enroll", enrolled);
            out.put("activityEnrollDOS", enrolls);
            return out;
        });
        r.open("/haip-biz/dict/list", (q, s) -> page(s.where("dicts", "dictType", q.str("dictType")), q));
    }

    /** Course info; for a logged-in user with progress and the last watched video, and whether it is followed. */
    private static Object courseInfo(Req q, Store s) {
        Map<String, Object> c = s.find("courses", "courseId", q.str("courseId"));
        if (c == null) return Res.fail(500, "课程不存在");
        Map<String, Object> out = new LinkedHashMap<>(c);
        out.put("isFocus", q.user != null && followed(q, s, q.str("courseId")) ? 1 : 0);
        if (q.user == null) return out;
        List<Map<String, Object>> videos = s.where("courseVideos", "courseId", c.get("courseId"));
        Map<String, Object> last = null;
        long sum = 0, finishTime = 0;
        int finished = 0;
        for (Map<String, Object> v : videos) {
            Map<String, Object> log = videoLog(q, s, Json.text(v.get("courseVideoId")));
            if (log == null) continue;
            sum += num(log.get("watchTime"));
            if (dbl(log.get("viewRatio")) >= 1.0) {
                finished++;
                finishTime = Math.max(finishTime, num(log.get("lmt")));
            }
            if (last == null || num(log.get("lmt")) > num(last.get("lmt"))) last = log;
        }
        Map<String, Object> progress = new LinkedHashMap<>();
        progress.put("finish_count", finished);
        progress.put("total_count", videos.size());
        progress.put("sum_time", sum);
        progress.put("finish_time", finished > 0 && finished == videos.size() ? finishTime : 0);
        out.put("progressData", progress);
        if (last != null) out.put("lastWatchInfo", Map.of("courseVideoId", last.get("courseVideoId")));
        return out;
    }

    private static Map<String, Object> videoLog(Req q, Store s, String courseVideoId) {
        for (Map<String, Object> log : s.where("videoLogs", "courseVideoId", courseVideoId)) {
            if (Json.text(log.get("userId")).equals(Json.text(q.user.get("userId")))) return log;
        }
        return null;
    }

    private static Map<String, Object> answer(Req q, Store s, String homeworkId) {
        for (Map<String, Object> a : s.where("homeworkAnswers", "homeworkId", homeworkId)) {
            if (Json.text(a.get("userId")).equals(Json.text(q.user.get("userId")))) return a;
        }
        return null;
    }

    private static Map<String, Object> fillAnswer(Map<String, Object> a, Req q) {
        a.put("answerDetail", q.str("answerDetail"));
        a.put("answerUrl", q.str("answerUrl"));
        a.put("lmt", System.currentTimeMillis());
        a.putIfAbsent("score", "");
        a.putIfAbsent("evaluate", "");
        return a;
    }

    private static boolean followed(Req q, Store s, String courseId) {
        for (Map<String, Object> f : s.where("courseFollows", "courseId", courseId)) {
            if (Json.text(f.get("userId")).equals(Json.text(q.user.get("userId")))) return true;
        }
        return false;
    }

    private static boolean digged(Req q, Store s, Object commentId) {
        if (q.user == null) return false;
        for (Map<String, Object> d : s.where("commentDiggs", "commentId", commentId)) {
            if (Json.text(d.get("userId")).equals(Json.text(q.user.get("userId")))) return true;
        }
        return false;
    }

    /** A comment with its writer's name and picture, its like count, and whether this user liked it. */
    private static Map<String, Object> comment(Req q, Store s, Map<String, Object> c) {
        Map<String, Object> row = new LinkedHashMap<>(c);
        row.put("studentName", name(s, c.get("userId")));
        Map<String, Object> account = s.find("accounts", "userId", c.get("userId"));
        row.put("headPic", account == null ? "" : account.get("headPic"));
        row.put("replyStudentName", Json.text(c.get("replyUserId")).isEmpty() ? "" : name(s, c.get("replyUserId")));
        row.put("diggs", s.where("commentDiggs", "commentId", c.get("commentId")).size());
        row.put("digg", digged(q, s, c.get("commentId")) ? 1 : 0);
        return row;
    }

    private static String name(Store s, Object userId) {
        Map<String, Object> st = s.find("students", "userId", userId);
        if (st != null) return Json.text(st.get("studentName"));
        Map<String, Object> a = s.find("accounts", "userId", userId);
        return a == null ? "" : Json.text(a.get("username"));
    }

    /** One page of rows (pageNum from 1; pageSize 0 means all) as PageInfo {content, totalCount, totalPages}. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, Req q) {
        int size = (int) q.integer("pageSize", 20), num = (int) Math.max(1, q.integer("pageNum", 1));
        if (size <= 0) size = Math.max(1, rows.size());
        int from = Math.min(rows.size(), (num - 1) * size), to = Math.min(rows.size(), from + size);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("content", new ArrayList<>(rows.subList(from, to)));
        p.put("totalCount", rows.size());
        p.put("totalPages", (rows.size() + size - 1) / size);
        return p;
    }

    private static long num(Object o) {
        try {
            return o == null ? 0 : (long) Double.parseDouble(Json.text(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(Object o) {
        try {
            return o == null ? 0 : Double.parseDouble(Json.text(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
