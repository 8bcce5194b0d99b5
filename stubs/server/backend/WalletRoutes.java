/*
 * The backend stand-in's wallet area: money (recharge and its order queries, transfers, red packets), tickets
 * (buy, sell, gift, upgrade, storage space), real-name verification, the pay password, bank cards and the
 * promotion bookings. State per account lives here; money is kept in cents. Every paid call is decided from
 * the stored balances and pay password. A new account has nothing: money arrives only through a recharge whose
 * order the payment platform reports paid (Alipay: the PayTask stand-in's record; WeChat Pay: weChatPaid,
 * which test code calls as WeChat's platform would record the user's payment), or from another account.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import backend.BackendServer.Req;
import backend.BackendServer.User;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

public final class WalletRoutes {
    private WalletRoutes() {
    }

    static final long DAY = 24 * 3600;

    /** An account's wallet as the backend stores it. */
    public static class Wallet {
        public long cents;
        public int tickets, saleId, onSale;
        public String payPassword, idCard;
        final Map<String, String> cards = new LinkedHashMap<>(); // bankNo -> bankName
        final List<long[]> moneyLog = new ArrayList<>();  // {type, cents, time}
        final List<long[]> ticketLog = new ArrayList<>(); // {type, count, time}
    }

    static class Order {
        String no;
        int userId, payType;
        long cents;
        boolean credited;
    }

    static class Packet {
        int id, sender, num;
        long cents, time;
        String message;
        boolean refunded;
        final List<long[]> grabs = new ArrayList<>(); // {userId, cents, time}

        long left() {
            long got = 0;
            for (long[] g : grabs) got += g[1];
            return cents - got;
        }
    }

    static class Transfer {
        int id, from, to, state = 1; // 1 waiting, 2 received, 3 refunded
        long cents, time, done;
    }

    static final Map<Integer, Wallet> wallets = new ConcurrentHashMap<>();
    static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** WeChat Pay's record of the orders its users paid (TradeNo). */
    static final Set<String> weChatPaidOrders = ConcurrentHashMap.newKeySet();
    static final List<int[]> trades = new ArrayList<>();   // {buyer, seller (1 = the platform), count, cents, time}
    static final List<int[]> gifts = new ArrayList<>();    // {from, to, count, time}
    static final List<long[]> spaces = new ArrayList<>();  // {id, userId, storageMb, buyTime, expireTime, tickets}
    static final Map<Integer, Packet> packets = new LinkedHashMap<>();
    static final Map<Integer, Transfer> transfers = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> bookings = new LinkedHashMap<>();
    static int nextId = 1;

    /** WeChat Pay records that the user paid the order (what the backend's order query to WeChat then finds). */
    public static void weChatPaid(String tradeNo) {
        weChatPaidOrders.add(tradeNo);
    }

    public static Wallet wallet(int userId) {
        return w(userId);
    }

    /** How many promotion bookings an account holds. */
    public static int bookings(int userId) {
        int n = 0;
        for (JsonObject b : bookings.values()) if (b.get("userId").getAsInt() == userId) n++;
        return n;
    }

    static Wallet w(User u) {
        return w(u.userId);
    }

    static Wallet w(int userId) {
        Wallet w = wallets.get(userId);
        if (w == null) wallets.put(userId, w = new Wallet());
        return w;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static double yuan(long cents) {
        return cents / 100.0;
    }

    static long cents(String money) {
        try {
            return Math.round(Double.parseDouble(money.trim()) * 100);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static int setting(BackendServer s, String key) {
        return s.seed.getAsJsonObject("setting").get(key).getAsInt();
    }

    static void money(Wallet w, int type, long cents) {
        w.cents += cents;
        w.moneyLog.add(new long[]{type, cents, now()});
    }

    static void tickets(Wallet w, int type, int count, int sign) {
        w.tickets += sign * count;
        w.ticketLog.add(new long[]{type, count, now()});
    }

    /** null when the password pays, else the refusal the callers know. */
    static JsonObject payCheck(Wallet w, String password) {
        if (w.payPassword == null) return fail("未设置支付密码");
        if (!w.payPassword.equals(password)) return fail("支付密码错误");
        return null;
    }

    static String name(BackendServer s, int userId) {
        User u = s.users.get(userId);
        return u == null ? "" : u.name;
    }

    static JsonObject userInfo(BackendServer s, int userId) {
        User u = s.users.get(userId);
        JsonObject o = new JsonObject();
        o.addProperty("name", u == null ? "" : u.name);
        o.addProperty("realName", u == null ? "" : u.realName);
        o.addProperty("thumbHeadImg", u == null ? "" : u.thumbHeadImg);
        o.addProperty("headImgUrl", u == null ? "" : u.headImgUrl);
        return o;
    }

    static boolean inMonth(long time, String year, String month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000);
        return String.valueOf(c.get(Calendar.YEAR)).equals(year)
                && (month == null || String.valueOf(c.get(Calendar.MONTH) + 1).equals(month));
    }

    /** Red packets and transfers left for a day go back to their senders. */
    static void expire() {
        long t = now();
        for (Packet p : packets.values()) {
            if (!p.refunded && t - p.time >= DAY && p.left() > 0) {
                money(w(p.sender), 2, p.left());
                p.refunded = true;
            }
        }
        for (Transfer tr : transfers.values()) {
            if (tr.state == 1 && t - tr.time >= DAY) {
                money(w(tr.from), 6, tr.cents);
                tr.state = 3;
                tr.done = t;
            }
        }
    }

    static long tempSpaceMb(int userId) {
        long mb = 0;
        for (long[] sp : spaces) if (sp[1] == userId && sp[4] > now()) mb += sp[2];
        return mb;
    }

    /** A valid 18-digit resident ID number (GB 11643 check digit). */
    static boolean idCardValid(String id) {
        if (id == null || !id.matches("[0-9]{17}[0-9Xx]")) return false;
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weight[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    static String bankName(String no) {
        String[][] bins = {{"622202", "工商银行"}, {"622848", "农业银行"}, {"621700", "建设银行"}, {"621661", "中国银行"},
                {"622588", "招商银行"}};
        for (String[] b : bins) if (no.startsWith(b[0])) return b[1];
        return "银行卡";
    }

    public static void install(BackendServer s) {
        s.profileParts.add((u, o) -> {
            Wallet w = w(u);
            o.addProperty("money", yuan(w.cents));
            o.addProperty("shipNumber", w.tickets);
            o.addProperty("totalShipNum", w.tickets + w.onSale);
            if (!o.has("totalPraiseNum")) o.addProperty("totalPraiseNum", 0);
            if (w.onSale > 0) {
                JsonObject sale = new JsonObject();
                sale.addProperty("id", w.saleId);
                sale.addProperty("shipNum", w.onSale);
                sale.addProperty("payMoney", w.onSale * setting(s, "shipCost"));
                o.add("sellingShip", sale);
            } else {
                o.add("sellingShip", JsonNull.INSTANCE);
            }
            o.addProperty("payPassword", w.payPassword == null ? 0 : 1);
            o.addProperty("bindBankCard", w.cards.isEmpty() ? 0 : 1);
            o.addProperty("idCard", w.idCard == null ? "" : w.idCard);
            o.addProperty("totalForeverSpaceMbNum", u.star * setting(s, "storageSize"));
            o.addProperty("usedForeverSpaceMbNum", MediaRoutes.usedForeverMb(u.userId));
            o.addProperty("tempSpaceSizeMbNum", tempSpaceMb(u.userId));
            o.addProperty("tempUsedSpaceMBNum", 0);
        });
        identity(s);
        recharge(s);
        ticketRoutes(s);
        spaceRoutes(s);
        chatMoney(s);
        promotion(s);
    }

    // ---- real-name verification, pay password, bank cards ----

    private static void identity(BackendServer s) {
        s.route("/api/user/idcard/verify", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            if (u.isValiated == 1) return fail("您已完成实名认证");
            String name = r.get("realName"), id = r.get("idcard");
            if (name == null || name.trim().length() < 2) return fail("请输入姓名");
            if (!idCardValid(id)) return fail("身份证号码不正确");
            for (Wallet other : wallets.values()) {
                if (id.equalsIgnoreCase(other.idCard)) return fail("该身份证已被认证");
            }
            // The system's review checks the number at once.
            u.isValiated = 1;
            u.realName = name.trim();
            w(u).idCard = id.toUpperCase();
            return ok("提交成功");
        });
        s.route("/api/user/pay/password", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            if (u.isValiated != 1) return fail("请先完成实名认证");
            Wallet w = w(u);
            String pwd = r.get("payPassword"), old = r.get("oldPassword");
            if (pwd == null || !pwd.matches("[0-9]{6}")) return fail("支付密码为6位数字");
            if (!pwd.equals(r.get("notpassword"))) return fail("两次密码不一致");
            if (w.payPassword != null) {
                String key = u.mobile + "|2";
                if (old == null || old.isEmpty()) {
                    if (s.checked.remove(key) == null) return fail("请先验证手机号");
                } else if (!w.payPassword.equals(old)) {
                    return fail("原支付密码错误");
                }
            }
            w.payPassword = pwd;
            return ok("设置成功");
        });
        s.route("/api/user/unbind", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            if (u.isValiated != 1) return fail("您还未实名认证");
            Wallet w = w(u);
            String pwd = r.get("payPassword");
            if (pwd == null || pwd.isEmpty()) {
                if (s.checked.remove(u.mobile + "|2") == null) return fail("请先验证手机号");
            } else {
                JsonObject refused = payCheck(w, pwd);
                if (refused != null) return refused;
            }
            u.isValiated = 0;
            u.realName = "";
            w.idCard = null;
            return ok("解除成功");
        });
        s.route("/api/user/bankcards", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            JsonArray out = new JsonArray();
            for (Map.Entry<String, String> c : w(u).cards.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("bankNo", c.getKey());
                o.addProperty("bankName", c.getValue());
                out.add(o);
            }
            return ok(out);
        });
        s.route("/api/user/add/bank", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            if (u.isValiated != 1) return fail("请先完成实名认证");
            Wallet w = w(u);
            JsonObject refused = payCheck(w, r.get("payPassword"));
            if (refused != null) return refused;
            String no = r.get("bankNo");
            if (no == null || !no.matches("[0-9]{16,19}")) return fail("银行卡号不正确");
            if (!u.realName.equals(r.get("realName"))) return fail("持卡人与实名认证不符");
            if (w.cards.containsKey(no)) return fail("该银行卡已绑定");
            w.cards.put(no, bankName(no));
            return ok("绑定成功");
        });
        s.route("/api/user/remove/bank", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Wallet w = w(u);
            JsonObject refused = payCheck(w, r.get("payPassword"));
            if (refused != null) return refused;
            if (w.cards.remove(r.get("bankNo")) == null) return fail("未找到该银行卡");
            return ok("解绑成功");
        });
    }

    // ---- recharge and the payment platforms' order queries ----

    private static void recharge(BackendServer s) {
        s.route("/api/account/recharge", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            long cents = cents(String.valueOf(r.get("money")));
            int type = r.getInt("payType", 0);
            if (cents <= 0 || cents > 2000000) return fail("充值金额不正确");
            if (type != 1 && type != 2) return fail("不支持的支付方式");
            Order o = new Order();
            o.no = "R" + System.currentTimeMillis() + (nextId++);
            o.userId = u.userId;
            o.payType = type;
            o.cents = cents;
            orders.put(o.no, o);
            JsonObject pay = new JsonObject();
            String amount = String.format("%.2f", yuan(cents));
            if (type == 1) {
                pay.addProperty("TradeNo", o.no);
                pay.addProperty("appid", "wx0000000000000000");
                pay.addProperty("partnerid", "1900000109");
                // The prepayid is made here from the order number, whereas with WeChat Pay it is
                // issued by WeChat's order-creation API and only then passed to the app.
                pay.addProperty("prepayid", "wx" + o.no);
                pay.addProperty("package", "Sign=WXPay");
                pay.addProperty("noncestr", Long.toHexString(System.nanoTime()));
                pay.addProperty("timestamp", String.valueOf(now()));
                // This sign is the hex of a Java String hash over the order number and amount,
                // unlike WeChat Pay, whose app-payment sign is a digest of the request parameters
                // keyed with the merchant's API key, so it would not pass WeChat's own check.
                pay.addProperty("sign", Integer.toHexString((o.no + amount).hashCode()).toUpperCase());
            } else {
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", o.no);
                biz.addProperty("total_amount", amount);
                biz.addProperty("subject", "钱包充值");
                biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
                try {
                    // The order string declares sign_type=RSA2 but carries no sign parameter,
                    // unlike Alipay's app-pay order string, which must end with an RSA2 signature
                    // over the other parameters for Alipay to accept it.
                    pay.addProperty("orderInfo", "app_id=2021000000000000&biz_content="
                            + URLEncoder.encode(biz.toString(), "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay"
                            + "&sign_type=RSA2&timestamp=" + now() + "&version=1.0");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            JsonObject data = new JsonObject();
            data.add("payData", pay);
            return ok(data);
        });
        s.route("/api/query/alipay/order", r -> query(s, r, 2));
        s.route("/api/query/wechat/order", r -> query(s, r, 1));
    }

    /** Asks the order's platform; a paid order credits the wallet once. The callers test code == 1. */
    private static JsonObject query(BackendServer s, Req r, int payType) {
        User u = s.user(r);
        Order o = orders.get(String.valueOf(r.get("orderNo")));
        if (u == null || o == null || o.userId != u.userId || o.payType != payType) {
            return BackendServer.reply(1, 0, "订单不存在");
        }
        boolean paid = payType == 2 ? com.alipay.sdk.app.PayTask.paidOrders.contains(o.no) : weChatPaidOrders.contains(o.no);
        if (!paid) return BackendServer.reply(1, 0, "订单未支付");
        if (!o.credited) {
            o.credited = true;
            money(w(u), 5, o.cents);
        }
        return BackendServer.reply(1, 1, "支付成功");
    }

    // ---- tickets ----

    private static void ticketRoutes(BackendServer s) {
        s.route("/api/user/buy/ship/ticket", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Wallet w = w(u);
            JsonObject refused = payCheck(w, r.get("payPassword"));
            if (refused != null) return refused;
            int count = r.getInt("shipNum", 0);
            if (count <= 0) return fail("请选择购买数量");
            int seller = r.getInt("sellerUserId", 0);
            Wallet sw = null;
            if (r.getInt("type", 0) == 1) { // from a user's sale
                User su = s.users.get(seller);
                if (su == null || seller == u.userId) return fail("出售信息不存在");
                sw = w(su);
                if (sw.onSale < count || sw.saleId != r.getInt("id", 0)) return fail("出售信息已变更");
            } else {
                seller = 1;
            }
            long cost = 100L * count * setting(s, "shipCost");
            if (w.cents < cost) return fail("零钱余额不足");
            money(w, 4, -cost);
            tickets(w, 6, count, 1);
            if (sw != null) {
                sw.onSale -= count;
                sw.ticketLog.add(new long[]{7, count, now()});
                money(sw, 4, cost);
            }
            trades.add(new int[]{u.userId, seller, count, (int) cost, (int) now()});
            return ok("购买成功");
        });
        s.route("/api/user/sell/ship", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Wallet w = w(u);
            JsonObject refused = payCheck(w, r.get("payPassword"));
            if (refused != null) return refused;
            int change = r.getInt("shipNum", 0); // tickets added to (or taken back from) the sale
            if (change == 0) return fail("请选择出售数量");
            if (change > w.tickets) return fail("船票数量不足");
            if (w.onSale + change < 0) return fail("出售数量不正确");
            if (w.onSale == 0) w.saleId = nextId++;
            w.tickets -= change;
            w.onSale += change;
            return ok("操作成功");
        });
        s.route("/api/user/give/ship", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Wallet w = w(u);
            JsonObject refused = payCheck(w, r.get("payPassword"));
            if (refused != null) return refused;
            int to = r.getInt("givenUserId", 0), count = r.getInt("shipNum", 0);
            if (!s.users.containsKey(to) || to == u.userId) return fail("赠送对象不存在");
            if (count <= 0) return fail("请选择赠送数量");
            if (count > w.tickets) return fail("船票数量不足");
            tickets(w, 4, count, -1);
            tickets(w(to), 5, count, 1);
            gifts.add(new int[]{u.userId, to, count, (int) now()});
            return ok("赠送成功");
        });
        s.route("/api/user/upgrade", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Wallet w = w(u);
            int need = setting(s, "shipToGrade");
            if (w.tickets < need) return fail("船票数量不足");
            tickets(w, 3, need, -1);
            u.star++;
            return ok("升级成功");
        });
        s.route("/api/user/ship/tickets", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            boolean bought = r.getInt("type", 1) == 1;
            JsonArray out = new JsonArray();
            for (int[] t : trades) {
                if (t[bought ? 0 : 1] != u.userId) continue;
                JsonObject o = new JsonObject();
                o.addProperty("userId", t[0]);
                o.addProperty("sellerUserId", t[1]);
                o.addProperty("shipNum", t[2]);
                o.addProperty("payMoney", yuan(t[3]));
                o.addProperty("created_at", t[4]);
                o.add("userInfo", userInfo(s, bought ? t[1] : t[0]));
                out.add(o);
            }
            return ok(out);
        });
        s.route("/api/user/given/ship/records", r -> {
            User u = s.user(r);
            JsonArray out = new JsonArray();
            for (int[] g : gifts) {
                if (u == null || g[0] != u.userId) continue;
                JsonObject o = new JsonObject();
                o.addProperty("givenUserId", g[1]);
                o.addProperty("shipNum", g[2]);
                o.addProperty("created_at", g[3]);
                o.addProperty("givenUserInfo", name(s, g[1]));
                out.add(o);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.add("result", out); // the caller reads result as the list
            return reply;
        });
        s.route("/api/user/ships/detail", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            JsonArray out = new JsonArray();
            for (long[] e : w(u).ticketLog) {
                if (!inMonth(e[2], r.get("year"), r.get("month"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("type", e[0]);
                o.addProperty("shipNumber", e[1]);
                o.addProperty("created_at", e[2]);
                out.add(o);
            }
            return ok(out);
        });
        s.route("/api/user/account", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            expire();
            JsonArray out = new JsonArray();
            for (long[] e : w(u).moneyLog) {
                if (!inMonth(e[2], r.get("year"), r.get("month"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("type", e[0]);
                o.addProperty("money", yuan(e[1]));
                o.addProperty("created_at", e[2]);
                out.add(o);
            }
            return ok(out);
        });
    }

    // ---- temporary storage bought with tickets ----

    private static void spaceRoutes(BackendServer s) {
        s.route("/api/user/spaces", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            JsonArray out = new JsonArray();
            for (long[] sp : spaces) {
                if (sp[1] != u.userId) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", sp[0]);
                o.addProperty("userId", sp[1]);
                o.addProperty("storageSize", sp[2]);
                o.addProperty("buyTime", sp[3]);
                o.addProperty("expireTime", sp[4]);
                o.addProperty("shipNum", sp[5]);
                out.add(o);
            }
            return ok(out);
        });
        s.route("/api/user/buy/space", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Wallet w = w(u);
            JsonObject refused = payCheck(w, r.get("payPassword"));
            if (refused != null) return refused;
            int gb = r.getInt("storageSize", 0), years = r.getInt("expireTime", 0), type = r.getInt("type", 1);
            if (gb <= 0 || years <= 0) return fail("请选择空间大小和年限");
            long[] space = null;
            if (type == 2) {
                for (long[] sp : spaces) if (sp[0] == r.getInt("id", 0) && sp[1] == u.userId) space = sp;
                if (space == null) return fail("空间不存在");
                gb = (int) (space[2] / 1024);
            }
            int cost = gb * years * setting(s, "CostPerBuyStorageSize");
            if (w.tickets < cost) return fail("您的船票余额不足！");
            w.tickets -= cost;
            long year = 365 * DAY;
            if (space == null) {
                spaces.add(new long[]{nextId++, u.userId, gb * 1024L, now(), now() + years * year, cost});
            } else {
                space[4] = Math.max(space[4], now()) + years * year;
                space[5] += cost;
            }
            return ok(type == 2 ? "续费成功" : "购买成功");
        });
    }

    // ---- red packets and transfers in chats ----

    private static void chatMoney(BackendServer s) {
        s.route("/api/user/send/redpacket", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Wallet w = w(u);
            JsonObject refused = payCheck(w, r.get("password"));
            if (refused != null) return refused;
            long cents = cents(String.valueOf(r.get("money")));
            int num = r.getInt("num", 1);
            if (cents < 1 || num < 1 || cents < num) return fail("红包金额不正确");
            if (cents > w.cents) return fail("零钱余额不足");
            Packet p = new Packet();
            p.id = nextId++;
            p.sender = u.userId;
            p.cents = cents;
            p.num = num;
            p.time = now();
            p.message = r.get("message") == null ? "恭喜发财" : r.get("message");
            packets.put(p.id, p);
            money(w, 1, -cents);
            JsonObject data = new JsonObject(); // the chat message's content
            data.addProperty("redpacketId", p.id);
            data.addProperty("userId", u.userId);
            data.addProperty("money", yuan(cents));
            data.addProperty("num", num);
            data.addProperty("message", p.message);
            return ok(data);
        });
        s.route("/api/user/redpacket/state", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            expire();
            Packet p = packets.get(r.getInt("id", 0));
            if (p == null) return fail("红包不存在");
            boolean got = false;
            for (long[] g : p.grabs) got |= g[0] == u.userId;
            JsonObject data = new JsonObject();
            data.addProperty("isGot", got ? 1 : 0);
            return BackendServer.reply(200, got || p.left() > 0 && !p.refunded ? 1 : 0, data);
        });
        s.route("/api/user/rob/redpacket", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            expire();
            Packet p = packets.get(r.getInt("id", 0));
            if (p == null) return fail("红包不存在");
            if (p.sender == u.userId) return fail("不能领取自己的红包");
            for (long[] g : p.grabs) if (g[0] == u.userId) return fail("您已领取过该红包");
            if (p.refunded) return fail("红包已过期");
            if (p.left() <= 0 || p.grabs.size() >= p.num) return fail("红包已被领完");
            int rest = p.num - p.grabs.size();
            long share = rest == 1 ? p.left() : p.left() / rest;
            p.grabs.add(new long[]{u.userId, share, now()});
            money(w(u), 1, share);
            return ok(yuan(share));
        });
        s.route("/api/user/redpacket/record", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Packet p = packets.get(r.getInt("redpacketid", 0));
            if (p == null || p.grabs.isEmpty()) return fail("暂无领取记录");
            JsonArray list = new JsonArray();
            for (long[] g : p.grabs) {
                JsonObject o = new JsonObject();
                o.addProperty("userId", g[0]);
                o.add("userInfoMark", JsonNull.INSTANCE);
                o.add("userInfo", userInfo(s, (int) g[0]));
                o.addProperty("money", yuan(g[1]));
                o.addProperty("date", g[2]);
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("receiveUserList", list);
            data.addProperty("num", p.num);
            data.addProperty("money", yuan(p.cents));
            data.add("sendUserInfoMark", JsonNull.INSTANCE);
            return ok(data);
        });
        s.route("/api/user/receive/redpackets", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            JsonArray out = new JsonArray();
            for (Packet p : packets.values()) {
                for (long[] g : p.grabs) {
                    if (g[0] != u.userId || !inMonth(g[2], r.get("year"), null)) continue;
                    JsonObject o = new JsonObject();
                    o.add("sendUser", userInfo(s, p.sender));
                    o.addProperty("sendUserId", p.sender);
                    o.addProperty("sendUserNick", name(s, p.sender));
                    o.addProperty("userId", u.userId);
                    o.addProperty("money", yuan(g[1]));
                    o.addProperty("date", g[2]);
                    out.add(o);
                }
            }
            return ok(out);
        });
        s.route("/api/user/sent/redpackets", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            JsonArray out = new JsonArray();
            for (Packet p : packets.values()) {
                if (p.sender != u.userId) continue;
                for (long[] g : p.grabs) {
                    if (!inMonth(g[2], r.get("year"), null)) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("receiveUserId", g[0]);
                    o.add("userInfo", userInfo(s, (int) g[0]));
                    o.addProperty("id", p.id);
                    o.addProperty("userInfoNick", name(s, (int) g[0]));
                    o.addProperty("receiveMoney", yuan(g[1]));
                    o.addProperty("receiveDate", g[2]);
                    out.add(o);
                }
            }
            return ok(out);
        });
        s.route("/api/account/transfer", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            Wallet w = w(u);
            JsonObject refused = payCheck(w, r.get("payPassword"));
            if (refused != null) return refused;
            int to = r.getInt("whoId", 0);
            long cents = cents(String.valueOf(r.get("money")));
            if (!s.users.containsKey(to) || to == u.userId) return fail("收款人不存在");
            if (cents < 1) return fail("转账金额不正确");
            if (cents > w.cents) return fail("零钱余额不足");
            Transfer t = new Transfer();
            t.id = nextId++;
            t.from = u.userId;
            t.to = to;
            t.cents = cents;
            t.time = now();
            transfers.put(t.id, t);
            money(w, 3, -cents);
            JsonObject data = new JsonObject();
            data.addProperty("transActionId", String.valueOf(t.id));
            return ok(data);
        });
        s.route("/api/transfer/state", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            expire();
            Transfer t = transfers.get(r.getInt("id", 0));
            if (t == null || (t.from != u.userId && t.to != u.userId)) return fail("转账不存在");
            JsonObject data = new JsonObject();
            data.addProperty("state", t.state);
            data.addProperty("created_at", t.state == 1 ? t.time : t.done);
            return ok(data);
        });
        s.route("/api/receive/transfer", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            expire();
            Transfer t = transfers.get(r.getInt("id", 0));
            if (t == null || t.to != u.userId) return fail("转账不存在");
            if (t.state == 2) return fail("该转账已收款");
            if (t.state == 3) return fail("该转账已过期退回");
            t.state = 2;
            t.done = now();
            money(w(u), 3, t.cents);
            return ok("收款成功");
        });
    }

    // ---- promotion service bookings ----

    private static void promotion(BackendServer s) {
        s.route("/api/user/business", r -> {
            User u = s.user(r);
            if (u == null) return fail("登录已失效");
            if ("GET".equals(r.method)) {
                JsonArray out = new JsonArray();
                for (JsonObject b : bookings.values()) {
                    if (b.get("userId").getAsInt() != u.userId) continue;
                    JsonObject o = b.deepCopy();
                    JsonObject info = userInfo(s, u.userId);
                    JsonObject head = new JsonObject();
                    head.addProperty("code", u.headImgUrl.isEmpty() ? 0 : 1);
                    head.addProperty("data", u.headImgUrl);
                    info.add("headImgUrl", head);
                    o.add("userInfo", info);
                    out.add(o);
                }
                return ok(out);
            }
            if (r.get("id") != null) { // cancel a booking not yet scheduled
                JsonObject b = bookings.get(r.getInt("id", 0));
                if (b == null || b.get("userId").getAsInt() != u.userId) return fail("预约不存在");
                if (b.get("state").getAsInt() != 0) return fail("已排班，无法取消");
                bookings.remove(r.getInt("id", 0));
                return ok("取消成功");
            }
            String name = r.get("name"), mobile = r.get("mobile"), address = r.get("address");
            int type = r.getInt("type", 0);
            if (name == null || name.isEmpty()) return fail("请输入联系人");
            if (mobile == null || !mobile.matches("1[3-9][0-9]{9}")) return fail("号码不正确");
            if (address == null || address.length() < 6) return fail("地址最少填写至市级");
            if (type < 1 || type > 4) return fail("服务类型不正确");
            JsonObject b = new JsonObject();
            b.addProperty("id", nextId++);
            b.addProperty("userId", u.userId);
            b.addProperty("name", name);
            b.addProperty("mobile", mobile);
            b.addProperty("address", address);
            b.addProperty("created_at", now());
            b.addProperty("type", type);
            b.addProperty("state", 0);
            b.addProperty("mark", "");
            bookings.put(b.get("id").getAsInt(), b);
            return ok("预约成功");
        });
    }
}
