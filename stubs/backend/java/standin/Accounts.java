// Backend stand-in (not part of the app): account endpoints of the auth server and the account calls the app
// makes around login: captcha, SMS codes, register, password and SMS login (raw OAuth token JSON), user detail,
// platform report, class binding check, login log.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Accounts {
    private Accounts() {
    }

    static void register(Routes r) {
        Routes.Handler token = Accounts::token;
        r.open("/haip-auth-server/oauth/token", token);
        r.open("/haip-auth-server/sms-login", token);
        r.open("/haip-auth-server/sms/send-login-code", (q, s) -> account(s, q.str("mobile")) == null
                ? Res.fail(500, "该手机号未注册") : sent(s, q.str("mobile"), "login"));
        r.open("/haip-auth-server/sms/send-register-code", (q, s) -> registerCode(q, s));
        r.open("/haip-auth-server/sms/send-register-code-cv", (q, s) -> solved(s, q.str("captchaCode"))
                ? registerCode(q, s) : Res.fail(500, "请先完成滑块验证"));
        r.open("/haip-auth-server/sms/verify-code", (q, s) -> {
            if (!s.useSms(q.str("mobile"), q.str("mobileCode"))) return Res.fail(500, "验证码错误");
            s.verifiedMobiles.add(q.str("mobile"));
            return Res.ok(null, "验证成功");
        });
        r.open("/haip-auth-server/register", (q, s) -> {
            String mobile = q.str("mobile"), username = q.str("username");
            if (!s.verifiedMobiles.remove(mobile)) return Res.fail(500, "请先验证手机号");
            if (account(s, mobile) != null || account(s, username) != null) return Res.fail(500, "该手机号已注册");
            if (q.str("password").length() < 6) return Res.fail(500, "密码至少6位");
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("userId", null);
            a.put("username", username);
            a.put("password", q.str("password"));
            a.put("mobile", mobile);
            a.put("headPic", "");
            a.put("platform", q.str("platform"));
            a.put("registrationId", "");
            a.put("xyUserId", null);
            s.insert("accounts", "userId", a).put("userId", Json.text(a.get("userId")));
            return Res.ok(null, "注册成功");
        });
        r.open("/haip-auth-server/captcha/get", (q, s) -> captcha(q, s));
        r.open("/haip-auth-server/captcha/check", (q, s) -> check(q, s));

        r.login("/haip-auth-server/oapi/user-detail", (q, s) -> {
            Map<String, Object> d = new LinkedHashMap<>();
            for (String k : new String[]{"userId", "username", "mobile", "headPic", "platform", "registrationId"}) {
                d.put(k, q.user.get(k) == null ? "" : Json.text(q.user.get(k)));
            }
            return d;
        });
        r.login("/haip-biz/user-student/updatePlatform", (q, s) -> {
            boolean in = !q.str("type").equals("logout");
            q.user.put("platform", in ? q.str("platform") : "");
            q.user.put("registrationId", in ? q.str("registrationId") : "");
            return null;
        });
        r.login("/haip-activity/users/selectUsersByMobile", (q, s) -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("xyUserId", q.user.get("xyUserId") == null ? null : Json.text(q.user.get("xyUserId")));
            d.put("mobile", q.user.get("mobile"));
            return d;
        });
        r.login("/haip-biz/user-student/is-bind", (q, s) -> {
            Map<String, Object> st = s.find("students", "userId", q.user.get("userId"));
            boolean bound = st != null && st.get("classId") != null;
            return Res.ok(bound ? "1" : "0", bound ? "已绑定班级" : "未绑定班级");
        });
        r.login("/haip-biz/userLoginLog/insert", (q, s) -> {
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("userId", q.user.get("userId"));
            log.put("terminalType", q.str("terminalType"));
            log.put("remark", q.json.get("remark"));
            log.put("createTime", System.currentTimeMillis());
            s.insert("loginLogs", "logId", log);
            return null;
        });
    }

    /** An account by user name or mobile. */
    static Map<String, Object> account(Store s, String name) {
        if (name.isEmpty()) return null;
        Map<String, Object> a = s.find("accounts", "username", name);
        return a != null ? a : s.find("accounts", "mobile", name);
    }

    /** oauth/token and sms-login: grant "password" (username, password) or "mobile" (mobile, mobileCode). */
    private static Object token(Req q, Store s) {
        switch (q.str("grant_type")) {
            case "password": {
                Map<String, Object> a = account(s, q.str("username"));
                if (a == null || !q.str("password").equals(a.get("password"))) {
                    return Res.oauthError(400, "invalid_grant", "用户名或密码错误");
                }
                return Res.json(200, s.issueToken(a));
            }
            case "mobile": {
                Map<String, Object> a = s.find("accounts", "mobile", q.str("mobile"));
                if (a == null) return Res.oauthError(400, "invalid_grant", "该手机号未注册");
                if (!s.useSms(q.str("mobile"), q.str("mobileCode"))) return Res.oauthError(400, "invalid_grant", "验证码错误");
                return Res.json(200, s.issueToken(a));
            }
            default:
                return Res.oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + q.str("grant_type"));
        }
    }

    private static Object registerCode(Req q, Store s) {
        String mobile = q.str("mobile");
        if (!mobile.matches("1\\d{10}")) return Res.fail(500, "手机号格式不正确");
        if (account(s, mobile) != null) return Res.fail(500, "该手机号已注册");
        return sent(s, mobile, "register");
    }

    private static Res sent(Store s, String mobile, String purpose) {
        s.sendSms(mobile, purpose);
        return Res.ok(null, "验证码已发送");
    }

    // Slider captcha, in the {repCode, repData, success, error} form of com.yz.captcha.model.Input: a 310x155
    // background with a dark hole at (x, y) and a 47x155 strip holding the piece at height y. The check takes
    // pointJson {"x","y"} as plain JSON or AES/ECB-encrypted with the secretKey (Base64), within 5 px of x.
    private static final int W = 310, H = 155, P = 47;

    private static Object captcha(Req q, Store s) {
        int x = 60 + s.random.nextInt(W - P - 70), y = 5 + s.random.nextInt(H - P - 10);
        int[] bg = new int[W * H], piece = new int[P * H];
        for (int i = 0; i < bg.length; i++) bg[i] = 0x5b8fd6 + ((i % W) / 31 % 2) * 0x101010;
        Arrays.fill(piece, 0xffffff);
        for (int j = 0; j < P; j++) {
            for (int i = 0; i < P; i++) {
                piece[(y + j) * P + i] = bg[(y + j) * W + x + i];
                bg[(y + j) * W + x + i] = 0x303030;
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String key = Long.toHexString(s.random.nextLong() | Long.MIN_VALUE).substring(0, 16);
        s.captchas.put(token, new Object[]{x, key, false});
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("originalImageBase64", Base64.getEncoder().encodeToString(Media.png(bg, W, H)));
        d.put("jigsawImageBase64", Base64.getEncoder().encodeToString(Media.png(piece, P, H)));
        d.put("token", token);
        d.put("secretKey", key);
        d.put("result", false);
        d.put("opAdmin", false);
        return captchaAnswer(true, d);
    }

    @SuppressWarnings("unchecked")
    private static Object check(Req q, Store s) {
        Object[] c = s.captchas.get(q.str("token"));
        boolean ok = false;
        if (c != null && !(boolean) c[2]) {
            String point = decrypt(q.str("pointJson"), (String) c[1]);
            try {
                Map<String, Object> p = (Map<String, Object>) Json.parse(point);
                ok = Math.abs(Double.parseDouble(Json.text(p.get("x"))) - (int) c[0]) <= 5;
            } catch (RuntimeException ignored) {
            }
            if (ok) c[2] = true; else s.captchas.remove(q.str("token"));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("captchaType", q.str("captchaType"));
        d.put("token", q.str("token"));
        d.put("result", ok);
        d.put("opAdmin", false);
        return captchaAnswer(ok, d);
    }

    /** captchaCode from a solved captcha: its token, or "token---pointJson" plain or encrypted with its key. */
    private static boolean solved(Store s, String code) {
        for (Iterator<Map.Entry<String, Object[]>> it = s.captchas.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object[]> e = it.next();
            String plain = decrypt(code, (String) e.getValue()[1]);
            if ((boolean) e.getValue()[2] && (plain.equals(e.getKey()) || plain.startsWith(e.getKey() + "---"))) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static Res captchaAnswer(boolean ok, Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("repCode", ok ? "0000" : "6111");
        m.put("repMsg", ok ? null : "验证失败");
        m.put("repData", data);
        m.put("success", ok);
        m.put("error", !ok);
        return Res.json(200, m);
    }

    /** Text as sent, or AES/ECB/PKCS5-decrypted from Base64 with the key when it is not plain. */
    private static String decrypt(String text, String key) {
        if (text.startsWith("{") || text.contains("---") || text.matches("[0-9a-f]{32}")) return text;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }
}
