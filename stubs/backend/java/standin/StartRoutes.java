// Backend stand-in (not part of the app): endpoints of the start area's screens: password reset, notices (list with
// paging and read marks, details, read, unread count), news (cms list/details), hot search words, the user's
// courses (search, learning plan, home, course-knowledge tab), the week's recent courses, rich-text info pages.
package standin;

import java.util.*;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(Routes r) {
        r.open("/haip-auth-server/sms/send-find-password-code", (q, s) -> Accounts.account(s, q.str("mobile")) == null
                ? Res.fail(500, "该手机号未注册") : sendCode(s, q.str("mobile")));
        r.open("/haip-auth-server/boss/forgetPwd", (q, s) -> {
            Map<String, Object> a = Accounts.account(s, q.str("mobile"));
            if (a == null) return Res.fail(500, "该手机号未注册");
            if (q.str("password").length() < 6) return Res.fail(500, "密码至少6位");
            if (!s.useSms(q.str("mobile"), q.str("mobileCode"))) return Res.fail(500, "验证码错误");
            a.put("password", q.str("password"));
            return Res.ok(null, "密码修改成功");
        });

        r.login("/haip-biz/notice/mylist", (q, s) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : s.table("notices")) out.add(withRead(s, q, n));
            out.sort((a, b) -> Long.compare(num(b.get("createTime")), num(a.get("createTime"))));
            return page(out, q);
        });
        r.login("/haip-biz/notice/info", (q, s) -> {
            Map<String, Object> n = s.find("notices", "noticeId", q.str("noticeId"));
            return n == null ? Res.fail(500, "通知不存在") : withRead(s, q, n);
        });
        r.login("/haip-biz/notice/read", (q, s) -> {
            if (!isRead(s, q, q.str("noticeId"))) {
                Map<String, Object> read = new LinkedHashMap<>();
                read.put("userId", q.user.get("userId"));
                read.put("noticeId", q.str("noticeId"));
                s.insert("noticeReads", "readId", read);
            }
            return null;
        });
        r.login("/haip-biz/notice/getUnReadNumber", (q, s) -> {
            int unread = 0;
            for (Map<String, Object> n : s.table("notices")) if (!isRead(s, q, n.get("noticeId"))) unread++;
            return String.valueOf(unread);
        });

        Routes.Handler cmsList = (q, s) -> {
            String category = q.str("cmsCategory");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.table("cms")) {
                if (category.isEmpty() || Arrays.asList(category.split(",")).contains(Json.text(c.get("cmsCategory")))) out.add(c);
            }
            return page(out, q);
        };
        Routes.Handler cmsInfo = (q, s) -> {
            Map<String, Object> c = s.find("cms", "cmsId", q.str("cmsId"));
            if (c == null) return Res.fail(500, "资讯不存在");
            c.put("clicks", num(c.get("clicks")) + 1);
            return c;
        };
        for (String prefix : new String[]{"/biz", "/haip-biz"}) {
            r.open(prefix + "/cms/list", cmsList);
            r.open(prefix + "/cms/info", cmsInfo);
        }

        r.login("/haip-biz/searchWord/wordList", (q, s) -> s.table("searchWords"));
        r.login("/haip-biz/mycourse/list", (q, s) -> {
            String name = q.str("courseName"), status = q.str("status"), source = q.str("courseSource");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : s.where("myCourses", "userId", q.user.get("userId"))) {
                if (!name.isEmpty() && !Json.text(c.get("courseName")).contains(name)) continue;
                if (!status.isEmpty() && !status.equals(Json.text(c.get("status")))) continue;
                if (!source.isEmpty() && !source.equals(Json.text(c.get("courseSource")))) continue;
                out.add(c);
            }
            return page(out, q);
        });
        r.login("/haip-biz/app/getWeekLatelyCourses", (q, s) -> {
            List<Map<String, Object>> week = new ArrayList<>();
            for (Map<String, Object> c : s.where("myCourses", "userId", q.user.get("userId"))) {
                if (Boolean.TRUE.equals(c.get("studiedThisWeek"))) week.add(c);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("weekLatelyCourses", page(week, q).get("content"));
            d.put("weekLatelyCourseCount", week.size());
            return d;
        });

        r.login("/haip-biz/major/info", (q, s) -> s.find("majors", "majorId", q.str("majorId")));
        r.login("/haip-biz/classes/info", (q, s) -> s.find("classes", "classId", q.str("classId")));
        r.login("/haip-biz/school/info", (q, s) -> s.find("schools", "schoolId", q.str("schoolId")));
        r.open("/haip-activity/businessPics/info", (q, s) -> s.find("businessPics", "id", q.str("id")));
    }

    private static Res sendCode(Store s, String mobile) {
        s.sendSms(mobile, "reset");
        return Res.ok(null, "验证码已发送");
    }

    private static boolean isRead(Store s, Req q, Object noticeId) {
        for (Map<String, Object> r : s.where("noticeReads", "userId", q.user.get("userId"))) {
            if (Json.text(r.get("noticeId")).equals(Json.text(noticeId))) return true;
        }
        return false;
    }

    private static Map<String, Object> withRead(Store s, Req q, Map<String, Object> notice) {
        Map<String, Object> n = new LinkedHashMap<>(notice);
        n.put("isRead", isRead(s, q, notice.get("noticeId")) ? "1" : "0");
        return n;
    }

    /** One page of rows (pageNum from 1, pageSize default 20) as PageInfo {content, totalCount, totalPages}. */
    static Map<String, Object> page(List<Map<String, Object>> rows, Req q) {
        int size = (int) Math.max(1, q.integer("pageSize", 20)), num = (int) Math.max(1, q.integer("pageNum", 1));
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
}
