/*
 * The backend stand-in's settings and profile endpoints (area "Settings"): profile edit, notification switches,
 * feedback, mobile and password changes, account deletion requests, PC (QR) login, and /api/im/sendMsg, which
 * hands a notice to the IM stand-in as the backend's "admin" account does.
 */
package backend;

import com.google.gson.JsonObject;
import com.tencent.imsdk.IMBackend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

public final class SettingsRoutes {

    /** Feedback texts per userId, oldest first. */
    public static final Map<Integer, List<String>> feedback = new ConcurrentHashMap<>();
    /** The PC session per userId: the randstr of the QR code the user approved. */
    public static final Map<Integer, String> pcLogins = new ConcurrentHashMap<>();
    private static final Set<String> usedQr = new HashSet<>();

    private SettingsRoutes() {
    }

    static void install(final BackendServer s) {
        s.files.put("app.apk", releaseApk());
        s.route("/api/user/profile/edit", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            String name = r.get("name");
            if (name == null || name.trim().isEmpty()) return fail("昵称不可为空");
            if (name.contains("传联")) return fail("昵称不可包含传联等关键字");
            long birthday = u.birthday;
            if (u.isValiated != 1 && r.get("birthday") != null) {
                try {
                    // posted as yyyy-MM-dd, read back as epoch seconds
                    birthday = new SimpleDateFormat("yyyy-MM-dd").parse(r.get("birthday")).getTime() / 1000;
                } catch (ParseException e) {
                    return fail("生日格式不正确");
                }
            }
            u.birthday = birthday;
            if (u.isValiated != 1 && r.get("sex") != null) u.sex = r.getInt("sex", 1) == 2 ? 2 : 1;
            u.name = name;
            if (r.get("petName") != null) u.petName = r.get("petName");
            if (r.get("placeAddress") != null) u.placeAddress = r.get("placeAddress");
            if (r.get("introduction") != null) u.introduction = r.get("introduction");
            if (r.get("birthAddress") != null) u.birthAddress = r.get("birthAddress");
            if (r.get("headImgUrl") != null) u.headImgUrl = r.get("headImgUrl");
            if (r.get("thumbHeadImg") != null) u.thumbHeadImg = r.get("thumbHeadImg");
            return ok("保存成功");
        });
        s.route("/api/user/message/setting", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            int value = r.getInt("value", -1);
            if (value != 0 && value != 1) return fail("参数错误");
            String field = r.get("field");
            if ("voice".equals(field)) u.voice = value;
            else if ("vibration".equals(field)) u.vibration = value;
            else if ("messageNotice".equals(field)) u.disturb = value; // read back as "disturb"
            else return fail("参数错误");
            return ok("设置成功");
        });
        s.route("/api/agreement", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            String text = r.get("agreement");
            if (text == null || text.trim().length() < 10) return fail("不可为空或少于10字");
            feedback.computeIfAbsent(u.userId, k -> new ArrayList<>()).add(text);
            return ok("提交成功");
        });
        s.route("/api/user/change/mobile", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            String mobile = r.get("mobile");
            String code = mobile == null ? null : s.codes.get(mobile + "|1");
            if (code == null || !code.equals(r.get("code"))) return fail("验证码错误");
            if (s.byMobile(mobile) != null) return fail("该手机号已注册");
            s.codes.remove(mobile + "|1");
            u.mobile = mobile;
            return ok("更换成功");
        });
        s.route("/api/user/set/new/password", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            if (u.password == null || !u.password.equals(r.get("oldPassword"))) return fail("原密码错误");
            String error = s.passwordError(r.get("password"), r.get("notpassword"), 6, 12);
            if (error != null) return fail(error);
            u.password = r.get("password");
            return ok("密码修改成功");
        });
        s.route("/api/user/apply/logout", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            if (r.getInt("action", -1) == 1) {
                if (s.checked.remove(u.mobile + "|2") == null) return fail("请先验证手机号");
                u.applyLogout = 1;
                return ok("申请已提交");
            }
            if (u.applyLogout != 1) return fail("没有注销申请");
            u.applyLogout = 0;
            return ok("申请已撤回");
        });
        s.route("/api/user/scan/qrcode", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            String qr = r.get("randstr");
            if (qr == null || qr.isEmpty() || !usedQr.add(qr)) return fail("二维码已失效");
            pcLogins.put(u.userId, qr);
            IMBackend.sendCustom("admin", String.valueOf(u.userId), false, "502", "{}", "电脑登录通知");
            return ok("登录成功");
        });
        s.route("/api/im/sendMsg", r -> {
            BackendServer.User u = s.user(r);
            if (u == null) return fail("登录已失效");
            BackendServer.User to = s.users.get(r.getInt("userId", -1));
            if (to == null) return fail("用户不存在");
            String type = r.get("msgType");
            if (type == null || !type.matches("[0-9]+")) return fail("消息类型错误");
            // the readers (SystemNotificationActivity, the PC client) take data = type and ext = JSON
            JsonObject ext = new JsonObject();
            ext.addProperty("title", r.get("title"));
            ext.addProperty("content", r.get("content"));
            ext.addProperty("fromUserId", u.userId);
            // 168 to oneself: the PC client, which hears it, logs out
            if ("168".equals(type) && to == u) pcLogins.remove(u.userId);
            IMBackend.sendCustom("admin", String.valueOf(to.userId), false, type, ext.toString(), r.get("title"));
            return ok("发送成功");
        });
    }

    /** The published release the version check names (served under /files/app.apk). */
    private static byte[] releaseApk() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // The archive holds only a manifest entry written as plain-text XML, unlike a real
            // Android APK, whose AndroidManifest.xml is compiled binary XML and which also carries
            // compiled code and a signing block, so this file passes a zip check but not an
            // Android package parser.
            zip.write("<manifest package=\"com.elnero.cloud\"/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
