// Backend stand-in (not part of the app): the start and main screens' endpoints: home page sections, ads and their
// clicks/exposures, shop banners, search words, notices (per-user read marks), news (cms, clicks), daily sign-in,
// dictionaries, business pictures, password reset. Seed: seed/main.json.
package standin;

import java.util.*;

final class MainApi {
    private MainApi() {
    }

    static void register(Routes r) {
        r.open("/haip-biz/app/index/info", (q, s) -> {
            Map<String, Object> d = new LinkedHashMap<>();
            List<Map<String, Object>> live = new ArrayList<>();
            for (Map<String, Object> c : s.where("courses", "courseSource", 1)) {
                if (!"e".equals(CourseApi.view(s, q.user, c).get("liveStatus"))) live.add(CourseApi.view(s, q.user, c));
            }
            d.put("videoOnlines", live);
            List<Map<String, Object>> week = q.user == null ? List.of() : CourseApi.weekLately(s, q.user);
            d.put("weekLatelyCourses", first(week, 3));
            d.put("weekLatelyCourseCount", week.size());
            List<Map<String, Object>> learning = new ArrayList<>();
            if (q.user != null && CourseApi.mine(s, q.user) != null) {
                for (Map<String, Object> c : CourseApi.mine(s, q.user)) if (!CourseApi.finished(c)) learning.add(c);
            }
            d.put("learningCourses", first(learning, 3));
            d.put("learningCourseCount", learning.size());
            d.put("videoAudition", first(s.table("trials"), 4));
            d.put("bbsVideos", s.table("bbsVideos"));
            d.put("news", first(sorted(s.table("cms")), 5));
            d.put("groupAds", s.table("groupAds"));
            return Json.copy(d);
        });
        r.open("/haip-biz/ad/getAdList", (q, s) -> Json.copy(s.table("ads")));
        r.open("/haip-biz/ad/addClicks", (q, s) -> {
            Map<String, Object> ad = s.find("ads", "adId", q.str("adId"));
            if (ad == null) return Res.fail(500, "广告不存在");
            ad.put("clicks", ((Number) ad.getOrDefault("clicks", 0L)).longValue() + 1);
            return null;
        });
        r.open("/custom/dynamic/v1/crm/dynamicSave", (q, s) -> {
            Map<String, Object> e = q.fields();
            e.put("schemaName", q.params.get("schemaName"));
            e.put("time", System.currentTimeMillis());
            s.insert("adExposures", "id", e);
            return null;
        });
        r.open("/api/front/index/banners", (q, s) -> Json.copy(s.table("shopBanners")));
        r.open("/haip-biz/searchWord/wordList", (q, s) -> {
            List<Map<String, Object>> w = new ArrayList<>(s.table("searchWords"));
            w.sort(Comparator.comparing(m -> ((Number) m.get("sort")).longValue()));
            return Json.copy(w);
        });
        r.open("/haip-activity/businessPics/info", (q, s) -> {
            Map<String, Object> b = s.find("businessPics", "id", q.str("id"));
            return b == null ? Res.fail(500, "内容不存在") : Json.copy(b);
        });

        // Notices: all notices are for every account; read marks are per account.
        r.login("/haip-biz/notice/mylist", (q, s) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : sorted(s.table("notices"))) rows.add(notice(s, q.user, n));
            return Res.page(q, rows);
        });
        r.login("/haip-biz/notice/info", (q, s) -> {
            Map<String, Object> n = s.find("notices", "noticeId", q.str("noticeId"));
            if (n == null) return Res.fail(500, "通知不存在");
            n.put("clicks", ((Number) n.getOrDefault("clicks", 0L)).longValue() + 1);
            return notice(s, q.user, n);
        });
        r.login("/haip-biz/notice/read", (q, s) -> {
            Map<String, Object> n = s.find("notices", "noticeId", q.str("noticeId"));
            if (n == null) return Res.fail(500, "通知不存在");
            if (!read(s, q.user, n)) s.table("noticeReads").add(new LinkedHashMap<>(Map.of("noticeId", n.get("noticeId"), "userId", q.user.get("userId"))));
            return null;
        });
        r.login("/haip-biz/notice/getUnReadNumber", (q, s) -> {
            int n = 0;
            for (Map<String, Object> m : s.table("notices")) if (!read(s, q.user, m)) n++;
            return String.valueOf(n);
        });

        // News: cmsType/cmsCategory filters take comma lists.
        Routes.Handler cmsList = (q, s) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : sorted(s.table("cms"))) {
                if (in(q.str("cmsType"), c.get("cmsType")) && in(q.str("cmsCategory"), c.get("cmsCategory"))) rows.add(c);
            }
            return Res.page(q, rows);
        };
        Routes.Handler cmsInfo = (q, s) -> {
            Map<String, Object> c = s.find("cms", "cmsId", q.str("cmsId"));
            if (c == null) return Res.fail(500, "资讯不存在");
            c.put("clicks", ((Number) c.getOrDefault("clicks", 0L)).longValue() + 1);
            return Json.copy(c);
        };
        for (String base : new String[]{"/biz/cms/", "/haip-biz/cms/"}) {
            r.open(base + "list", cmsList);
            r.open(base + "info", cmsInfo);
        }

        // Daily sign-in: num = days signed, status 1 once signed today.
        r.login("/haip-biz/sign/info", (q, s) -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("num", s.of("signins", q.user).size());
            d.put("status", signedToday(s, q.user) ? 1 : 0);
            return d;
        });
        r.login("/haip-biz/sign/signin", (q, s) -> {
            if (signedToday(s, q.user)) return Res.fail(500, "今天已签到");
            s.table("signins").add(new LinkedHashMap<>(Map.of("userId", q.user.get("userId"), "date", Store.day(System.currentTimeMillis()))));
            return "签到成功";
        });

        // Dictionaries: dict/list pages the entries of a dictType (content, and rows for the callers reading
        // rows); dict/data/{dictCode} pages the values of an entry.
        r.open("/haip-biz/dict/list", (q, s) -> withRows(Res.page(q, s.where("dicts", "dictType", q.str("dictType")))));
        r.open("/haip-biz/dict/data/", (q, s) -> withRows(Res.page(q, s.where("dictData", "dictCode", q.path.substring(q.path.lastIndexOf('/') + 1)))));

        r.open("/haip-auth-server/boss/forgetPwd", (q, s) -> {
            Map<String, Object> a = s.find("accounts", "mobile", q.str("mobile"));
            if (a == null) return Res.fail(500, "该手机号未注册");
            if (q.str("password").length() < 6) return Res.fail(500, "密码至少6位");
            if (!s.useSms(q.str("mobile"), q.str("mobileCode"))) return Res.fail(500, "验证码错误");
            a.put("password", q.str("password"));
            s.revoke(a);
            return Res.ok(null, "密码已重置");
        });
        r.open("/haip-auth-server/sms/send-find-password-code", (q, s) -> Accounts.account(s, q.str("mobile")) == null
                ? Res.fail(500, "该手机号未注册") : Accounts.sent(s, q.str("mobile"), "find-password"));
    }

    private static Map<String, Object> withRows(Map<String, Object> page) {
        page.put("rows", page.get("content"));
        return page;
    }

    static List<Map<String, Object>> first(List<Map<String, Object>> rows, int n) {
        return new ArrayList<>(rows.subList(0, Math.min(n, rows.size())));
    }

    /** Newest first (by createTime). */
    static List<Map<String, Object>> sorted(List<Map<String, Object>> rows) {
        List<Map<String, Object>> l = new ArrayList<>(rows);
        l.sort(Comparator.comparing((Map<String, Object> m) -> ((Number) m.getOrDefault("createTime", 0L)).longValue()).reversed());
        return l;
    }

    /** True when the comma list is empty or holds the value. */
    static boolean in(String list, Object value) {
        return list.isEmpty() || Arrays.asList(list.split(",")).contains(value == null ? "" : Json.text(value));
    }

    private static boolean read(Store s, Map<String, Object> user, Map<String, Object> n) {
        return s.find("noticeReads", "noticeId", n.get("noticeId"), "userId", user.get("userId")) != null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> notice(Store s, Map<String, Object> user, Map<String, Object> n) {
        Map<String, Object> m = (Map<String, Object>) Json.copy(n);
        m.put("isRead", read(s, user, n) ? "1" : "0");
        return m;
    }

    private static boolean signedToday(Store s, Map<String, Object> user) {
        return s.find("signins", "userId", user.get("userId"), "date", Store.day(System.currentTimeMillis())) != null;
    }
}
