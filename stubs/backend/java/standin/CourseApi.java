// Backend stand-in (not part of the app): courses and what hangs on them: my courses (a student's class courses
// plus live courses; no class: code 2001), details with the account's progress, videos and watch logs, operation
// logs, homework and answers, live follows, trial lessons and their videos, lectures and comments (digg, reply,
// delete), events (enrolments, visits), certificates. Seed: seed/courses.json.
package standin;

import java.util.*;

final class CourseApi {
    /** A video counts as watched once the furthest position reaches this share of its length. */
    private static final double DONE = 0.95;

    private CourseApi() {
    }

    static void register(Routes r) {
        r.login("/haip-biz/mycourse/list", (q, s) -> {
            boolean live = q.str("courseSource").equals("1");
            List<Map<String, Object>> all = live ? null : mine(s, q.user);
            if (all == null && !live) return Res.fail(2001, "未分配班级");
            if (live) {
                all = new ArrayList<>();
                for (Map<String, Object> c : s.where("courses", "courseSource", 1)) all.add(view(s, q.user, c));
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : all) {
                if (!q.str("courseSource").isEmpty() && !q.str("courseSource").equals(Json.text(c.get("courseSource")))) continue;
                if (!q.str("status").isEmpty() && !q.str("status").equals(finished(c) ? "1" : "0")) continue;
                if (!Json.text(c.get("courseName")).contains(q.str("courseName"))) continue;
                c.put("focus", c.get("isFocus"));
                rows.add(c);
            }
            return Res.page(q, rows);
        });
        r.login("/haip-biz/app/getWeekLatelyCourses", (q, s) -> {
            List<Map<String, Object>> week = weekLately(s, q.user);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("weekLatelyCourses", Res.page(q, week).get("content"));
            d.put("weekLatelyCourseCount", week.size());
            return d;
        });
        Routes.Handler info = (q, s) -> {
            Map<String, Object> c = s.find("courses", "courseId", q.str("courseId"));
            return c == null ? Res.fail(500, "课程不存在") : view(s, q.user, c);
        };
        r.login("/haip-biz/course/info_v1", info);
        r.login("/haip-biz/course/info", info);
        r.login("/haip-biz/course/setFocus", (q, s) -> {
            Map<String, Object> c = s.find("courses", "courseId", q.str("courseId"));
            if (c == null) return Res.fail(500, "课程不存在");
            if (s.find("courseFollows", "courseId", c.get("courseId"), "userId", q.user.get("userId")) != null) return Res.ok("1", "已关注");
            s.table("courseFollows").add(new LinkedHashMap<>(Map.of("courseId", c.get("courseId"), "userId", q.user.get("userId"))));
            return Res.ok("1", "关注成功");
        });

        // Videos and progress.
        r.login("/haip-biz/course-video/list_v1", (q, s) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> v : s.where("courseVideos", "courseId", q.str("courseId"))) {
                if (q.str("videoType").isEmpty() || q.str("videoType").equals(Json.text(v.get("videoType")))) rows.add(position(s, q.user, v));
            }
            return Res.page(q, rows);
        });
        r.login("/haip-biz/course-video-log/list", (q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : q.str("courseVideoIds").split(",")) {
                Map<String, Object> v = s.find("courseVideos", "courseVideoId", id);
                if (v != null) out.add(position(s, q.user, v));
            }
            return out;
        });
        r.login("/haip-biz/course-video-log/insert", (q, s) -> {
            Map<String, Object> v = s.find("courseVideos", "courseVideoId", q.str("courseVideoId"));
            if (v == null) return Res.fail(500, "视频不存在");
            long now = System.currentTimeMillis(), at = q.integer("currentTime", 0), watch = Math.max(0, q.integer("watchTime", 0));
            long total = q.integer("totalTime", 0) > 0 ? q.integer("totalTime", 0) : ((Number) v.get("totalTime")).longValue();
            Map<String, Object> log = log(s, q.user, v);
            log.put("currentTime", Math.min(total, Math.max(((Number) log.get("currentTime")).longValue(), at)));
            log.put("lastCurrentTime", Math.min(total, at));
            log.put("totalTime", total);
            log.put("watchTime", ((Number) log.get("watchTime")).longValue() + watch);
            log.put("updateTime", now);
            if (((Number) log.get("currentTime")).longValue() >= total * DONE && log.get("finishTime") == null) log.put("finishTime", now);
            Map<String, Object> w = new LinkedHashMap<>(Map.of("userId", q.user.get("userId"), "courseId", v.get("courseId"),
                    "courseVideoId", v.get("courseVideoId"), "watchTime", watch, "date", Store.day(now), "time", now));
            w.put("source", q.str("source"));
            s.insert("watchLogs", "id", w);
            return null;
        });
        r.login("/haip-biz/courseVideoOperateLog/insert", (q, s) -> {
            Map<String, Object> l = q.fields();
            l.put("userId", q.user.get("userId"));
            l.put("createTime", System.currentTimeMillis());
            s.insert("videoOperateLogs", "id", l);
            return null;
        });

        // Homework: answerState 1 once the account answered; answers keep the teacher's score/evaluate.
        r.login("/haip-biz/homework/mylist", (q, s) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> h : s.where("homeworks", "courseId", q.str("courseId"))) {
                Map<String, Object> m = copy(h), a = s.find("homeworkAnswers", "homeworkId", h.get("homeworkId"), "userId", q.user.get("userId"));
                m.put("answerState", a == null ? 0 : 1);
                m.put("answerId", a == null ? 0 : a.get("answerId"));
                rows.add(m);
            }
            return Res.page(q, rows);
        });
        r.login("/haip-biz/homeworkanswer/info", (q, s) -> {
            Map<String, Object> a = s.find("homeworkAnswers", "answerId", q.str("homeworkAnswerId"), "userId", q.user.get("userId"));
            return a == null ? null : copy(a);
        });
        r.login("/haip-biz/homeworkanswer/insert", (q, s) -> {
            if (s.find("homeworks", "homeworkId", q.str("homeworkId")) == null) return Res.fail(500, "作业不存在");
            if (s.find("homeworkAnswers", "homeworkId", q.str("homeworkId"), "userId", q.user.get("userId")) != null) return Res.fail(500, "作业已提交");
            Map<String, Object> a = new LinkedHashMap<>(Map.of("homeworkId", q.integer("homeworkId", 0), "userId", q.user.get("userId"), "score", "", "evaluate", ""));
            s.insert("homeworkAnswers", "answerId", answer(q, a));
            return Res.ok(null, "提交成功");
        });
        r.login("/haip-biz/homeworkanswer/update", (q, s) -> {
            Map<String, Object> a = s.find("homeworkAnswers", "answerId", q.str("answerId"), "userId", q.user.get("userId"));
            if (a == null) return Res.fail(500, "作业答案不存在");
            answer(q, a).put("score", "");
            return Res.ok(null, "修改成功");
        });

        // Trial lessons.
        r.open("/haip-biz/videoOnlineTrial/list", (q, s) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> t : s.table("trials")) if (MainApi.in(q.str("lineType"), t.get("lineType"))) rows.add(t);
            return Res.page(q, rows);
        });
        r.open("/haip-biz/videoOnlineTrial/info", (q, s) -> copy(s.find("trials", "trialId", q.str("trialId"))));
        r.open("/haip-biz/video-online/videolist", (q, s) -> Res.page(q, s.where("trialVideos", "trialId", q.str("trialId"))));

        // Lectures and comments (top-level comments with their replies; digg = the account's like).
        r.open("/haip-biz/videoLecture/list", (q, s) -> Res.page(q, s.table("lectures")));
        r.open("/haip-biz/videoLecture/info", (q, s) -> copy(s.find("lectures", "lectureId", q.str("lectureId"))));
        r.login("/haip-biz/videoLectureComment/commentList", (q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : MainApi.sorted(s.where("lectureComments", "lectureId", q.str("lectureId")))) {
                if (((Number) c.get("parentId")).longValue() != 0) continue;
                Map<String, Object> m = comment(s, q.user, c);
                List<Map<String, Object>> replies = new ArrayList<>();
                for (Map<String, Object> rep : s.where("lectureComments", "parentId", c.get("commentId"))) replies.add(comment(s, q.user, rep));
                m.put("replyList", replies);
                out.add(m);
            }
            return out;
        });
        r.login("/haip-biz/videoLectureComment/digg", (q, s) -> {
            Map<String, Object> c = s.find("lectureComments", "commentId", q.str("commentId"));
            if (c == null) return Res.fail(500, "评论不存在");
            Map<String, Object> d = s.find("commentDiggs", "commentId", c.get("commentId"), "userId", q.user.get("userId"));
            if (d != null) s.table("commentDiggs").remove(d);
            else s.table("commentDiggs").add(new LinkedHashMap<>(Map.of("commentId", c.get("commentId"), "userId", q.user.get("userId"))));
            return d == null ? "点赞成功" : "已取消点赞";
        });
        r.login("/haip-biz/videoLectureComment/delete", (q, s) -> {
            Map<String, Object> c = s.find("lectureComments", "commentId", q.str("commentId"));
            if (c == null) return Res.fail(500, "评论不存在");
            if (!Json.text(c.get("userId")).equals(Json.text(q.user.get("userId")))) return Res.fail(500, "只能删除自己的评论");
            s.remove("lectureComments", "parentId", c.get("commentId"));
            s.table("lectureComments").remove(c);
            return "删除成功";
        });
        r.login("/haip-biz/videoLectureComment/review", (q, s) -> {
            if (s.find("lectures", "lectureId", q.str("lectureId")) == null) return Res.fail(500, "讲座不存在");
            if (q.str("content").isBlank()) return Res.fail(500, "评论内容不能为空");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("lectureId", q.integer("lectureId", 0));
            c.put("userId", q.user.get("userId"));
            c.put("content", q.str("content"));
            c.put("parentId", q.integer("parentId", 0));
            c.put("replyUserId", q.str("replyUserId").isEmpty() ? null : q.str("replyUserId"));
            c.put("createTime", System.currentTimeMillis());
            s.insert("lectureComments", "commentId", c);
            return "评论成功";
        });

        // Events: hot 1 enrolling, 2 enrolment closed, 3 under way, 4 ended, 5 full.
        r.open("/haip-activity/activity/list", (q, s) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : s.table("activities")) {
                Map<String, Object> m = activity(s, q.user, a);
                if (!Json.text(m.get("activityName")).contains(q.str("activityName"))) continue;
                if (q.str("hot").isEmpty() || q.str("hot").equals(Json.text(m.get("hot")))) rows.add(m);
            }
            return Res.page(q, rows);
        });
        r.open("/haip-activity/activity/getActivityDetail", (q, s) -> {
            Map<String, Object> a = s.find("activities", "id", q.str("activityId"));
            if (a == null) return Res.fail(500, "活动不存在");
            a.put("visitNum", ((Number) a.getOrDefault("visitNum", 0L)).longValue() + 1);
            return activity(s, q.user, a);
        });

        // Certificates: the account's finished courses that give one.
        r.login("/haip-biz/app/cert/list", (q, s) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : Objects.requireNonNullElse(mine(s, q.user), List.<Map<String, Object>>of())) {
                if (finished(c) && Json.text(c.get("cert")).equals("1")) rows.add(c);
            }
            return Res.page(q, rows);
        });
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copy(Map<String, Object> row) {
        return (Map<String, Object>) Json.copy(row);
    }

    /** The account's courses (views), or null when it is not a student in a class. */
    static List<Map<String, Object>> mine(Store s, Map<String, Object> user) {
        Map<String, Object> st = s.student(user);
        if (st == null || st.get("classId") == null) return null;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : s.table("courses")) {
            if (c.get("classId") == null || Json.text(c.get("classId")).equals(Json.text(st.get("classId")))) out.add(view(s, user, c));
        }
        return out;
    }

    /** The account's courses watched in the last 7 days, latest first. */
    static List<Map<String, Object>> weekLately(Store s, Map<String, Object> user) {
        long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
        List<Map<String, Object>> out = new ArrayList<>(), all = Objects.requireNonNullElse(mine(s, user), List.of());
        List<Map<String, Object>> logs = new ArrayList<>(s.of("videoLogs", user));
        logs.sort(Comparator.comparing((Map<String, Object> m) -> ((Number) m.get("updateTime")).longValue()).reversed());
        for (Map<String, Object> l : logs) {
            if (((Number) l.get("updateTime")).longValue() < since) continue;
            for (Map<String, Object> c : all) {
                if (Json.text(c.get("courseId")).equals(Json.text(l.get("courseId"))) && !out.contains(c)) out.add(c);
            }
        }
        return out;
    }

    static boolean finished(Map<String, Object> view) {
        Map<?, ?> p = (Map<?, ?>) view.get("progressData");
        return p != null && ((Number) p.get("finish_time")).longValue() > 0;
    }

    /** A course as the account sees it: start, live state, follows, progress and last watched video. */
    static Map<String, Object> view(Store s, Map<String, Object> user, Map<String, Object> course) {
        Map<String, Object> c = copy(course);
        long now = System.currentTimeMillis(), begin = ((Number) c.getOrDefault("beginTime", 0L)).longValue();
        c.put("begin_enable", begin <= now ? 1 : 0);
        c.put("begin_month", new java.text.SimpleDateFormat("yyyy-MM").format(new Date(begin)));
        if (Json.text(c.get("courseSource")).equals("1")) {
            long end = ((Number) c.getOrDefault("endTime", Long.MAX_VALUE)).longValue();
            c.put("liveStatus", now < begin ? "w" : now < end ? "o" : "e");
        }
        c.put("focus", s.where("courseFollows", "courseId", c.get("courseId")).size());
        c.put("isFocus", user != null && s.find("courseFollows", "courseId", c.get("courseId"), "userId", user.get("userId")) != null ? 1 : 0);
        List<Map<String, Object>> videos = s.where("courseVideos", "courseId", c.get("courseId"));
        c.put("hasHomeWork", s.where("homeworks", "courseId", c.get("courseId")).isEmpty() ? "0" : "1");
        if (user == null) return c;
        int done = 0;
        long finish = 0, sum = 0, last = 0;
        Map<String, Object> lastLog = null;
        for (Map<String, Object> v : videos) {
            Map<String, Object> l = s.find("videoLogs", "courseVideoId", v.get("courseVideoId"), "userId", user.get("userId"));
            if (l == null) continue;
            sum += ((Number) l.get("watchTime")).longValue();
            if (l.get("finishTime") != null) {
                done++;
                finish = Math.max(finish, ((Number) l.get("finishTime")).longValue());
            }
            if (((Number) l.get("updateTime")).longValue() >= last) {
                last = ((Number) l.get("updateTime")).longValue();
                lastLog = l;
            }
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("courseVideoId", lastLog == null ? 0 : lastLog.get("courseVideoId"));
        p.put("finish_time", done > 0 && done == videos.size() ? finish : 0);
        p.put("finish_count", done);
        p.put("total_count", videos.size());
        p.put("sum_time", sum);
        c.put("progressData", p);
        c.put("lastWatchInfo", lastLog == null ? null : Map.of("courseVideoId", lastLog.get("courseVideoId")));
        return c;
    }

    /** The account's watch record of a video (created empty). */
    private static Map<String, Object> log(Store s, Map<String, Object> user, Map<String, Object> v) {
        Map<String, Object> l = s.find("videoLogs", "courseVideoId", v.get("courseVideoId"), "userId", user.get("userId"));
        if (l != null) return l;
        l = new LinkedHashMap<>(Map.of("userId", user.get("userId"), "courseId", v.get("courseId"), "courseVideoId", v.get("courseVideoId"),
                "currentTime", 0L, "lastCurrentTime", 0L, "totalTime", v.get("totalTime"), "watchTime", 0L, "updateTime", 0L));
        s.table("videoLogs").add(l);
        return l;
    }

    /** A video with the account's positions: currentTime (furthest), lastCurrentTime (last), viewRatio (furthest share). */
    private static Map<String, Object> position(Store s, Map<String, Object> user, Map<String, Object> v) {
        Map<String, Object> m = copy(v), l = s.find("videoLogs", "courseVideoId", v.get("courseVideoId"), "userId", user.get("userId"));
        long total = ((Number) v.get("totalTime")).longValue(), at = l == null ? 0 : ((Number) l.get("currentTime")).longValue();
        m.put("currentTime", at);
        m.put("lastCurrentTime", l == null ? 0 : l.get("lastCurrentTime"));
        m.put("viewRatio", total == 0 ? 0.0 : Math.min(1.0, (double) at / total));
        return m;
    }

    private static Map<String, Object> answer(Req q, Map<String, Object> a) {
        a.put("answerDetail", q.str("answerDetail"));
        a.put("answerUrl", q.str("answerUrl"));
        a.put("lmt", System.currentTimeMillis());
        return a;
    }

    private static Map<String, Object> comment(Store s, Map<String, Object> user, Map<String, Object> c) {
        Map<String, Object> m = copy(c);
        m.put("studentName", name(s, c.get("userId")));
        Map<String, Object> a = s.find("accounts", "userId", c.get("userId"));
        m.put("headPic", a == null ? "" : a.get("headPic"));
        m.put("diggs", s.where("commentDiggs", "commentId", c.get("commentId")).size());
        m.put("digg", s.find("commentDiggs", "commentId", c.get("commentId"), "userId", user.get("userId")) == null ? 0 : 1);
        if (c.get("replyUserId") != null) m.put("replyStudentName", name(s, c.get("replyUserId")));
        return m;
    }

    /** The student name of an account, else its user name. */
    static String name(Store s, Object userId) {
        Map<String, Object> st = s.find("students", "userId", userId), a = s.find("accounts", "userId", userId);
        return st != null ? Json.text(st.get("studentName")) : a != null ? Json.text(a.get("username")) : "";
    }

    private static Map<String, Object> activity(Store s, Map<String, Object> user, Map<String, Object> a) {
        Map<String, Object> m = copy(a);
        List<Map<String, Object>> enrolls = new ArrayList<>();
        boolean enrolled = false;
        for (Map<String, Object> e : s.where("activityEnrolls", "activityId", a.get("id"))) {
            enrolls.add(new LinkedHashMap<>(Map.of("name", name(s, e.get("userId")), "createTime", e.get("createTime"))));
            enrolled |= user != null && Json.text(e.get("userId")).equals(Json.text(user.get("userId")));
        }
        long now = System.currentTimeMillis(), max = ((Number) a.get("maxPeopleNum")).longValue();
        m.put("enrollNum", enrolls.size());
        m.put("activityEnrollDOS", enrolls);
        m.put("enroll", user == null ? null : enrolled);
        // status by the dates alone (1 enrolling, 2 enrolment closed, 3 under way, 4 ended); hot also tells full (5)
        int status = now > ((Number) a.get("activityEndDate")).longValue() ? 4 : now >= ((Number) a.get("activityDate")).longValue() ? 3
                : now > ((Number) a.get("closingDate")).longValue() ? 2 : 1;
        m.put("status", status);
        m.put("hot", status < 3 && max > 0 && enrolls.size() >= max ? 5 : status);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        m.put("staerTime", f.format(new Date(((Number) a.get("activityDate")).longValue())));
        m.put("endTime", f.format(new Date(((Number) a.get("activityEndDate")).longValue())));
        return m;
    }
}
