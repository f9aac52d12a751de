package com.norlatro.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the SDK backend that com.norlatro.layout.http.ApiClient reaches, which is not
 * rebuilt here: a small HTTP server on 127.0.0.1 answering each call from the request and the
 * state that it keeps (accounts and their tokens, real-name records, vouchers, points and coins,
 * profiles; notices, agreements, adverts, the float config, feedback records and trades, which
 * its add methods publish). Replies are {"state":"0","msg":..,"data":..} on success and another
 * state on refusal.
 * Start it on port 8686 with: mvn -q compile exec:java -Dexec.mainClass=com.norlatro.backend.StandInServer
 */
public class StandInServer {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Integer> idCardUses = new HashMap<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final List<Map<String, Object>> downloadNotices = new ArrayList<>();
    private final Map<String, Integer> voucherCodes = new HashMap<>();
    private final Map<String, String> agreements = new HashMap<>();
    private final List<Map<String, Object>> adverts = new ArrayList<>();
    private final Map<String, Object> floatConfig = map("status", 0);
    private final List<Map<String, Object>> feedbackRecords = new ArrayList<>();
    private final List<Map<String, Object>> trades = new ArrayList<>();

    private static class Account {
        String name;
        String password;
        String token;
        String appId;
        String isIdVerified = "0";
        boolean userProtocolRead;
        boolean privacyRead;
        int points;
        int coins;
        final List<Map<String, Object>> vouchers = new ArrayList<>();
        final Set<String> readNotices = new HashSet<>();
        final Map<String, Object> profile = new HashMap<>();
    }

    /** A refusal: its state and message become the reply. */
    private static class Refusal extends Exception {
        final String state;

        Refusal(String state, String msg) {
            super(msg);
            this.state = state;
        }
    }

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        voucherCodes.put("NEWPLAYER", 10);
        voucherCodes.put("VIP2026", 50);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        server.addNotice("开服公告", "http://localhost:8080/notice/1", false);
        server.addAgreement("user", "用户协议：请遵守游戏规则。");
        server.addAgreement("service", "服务协议：充值后不予退款。");
        server.addAgreement("privacy", "隐私协议：仅收集登录所需的信息。");
        server.addAdvert(1, "http://localhost:8080/ad/1.png", "http://localhost:8080/ad/1");
        server.setFloatConfig(1, "账号", "礼包", "客服");
        server.addFeedbackRecord("alice", 1, 0, "充值未到账");
        server.addTrade("alice", "order1", "6.00", "2026-06-01");
        server.start();
        System.out.println("SDK backend stand-in at " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Publishes a notice; a download notice points players at a new version. */
    public synchronized void addNotice(String title, String url, boolean download) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("id", String.valueOf(notices.size() + downloadNotices.size() + 1));
        notice.put("title", title);
        notice.put("detailUrl", url);
        (download ? downloadNotices : notices).add(notice);
    }

    /** Publishes the text of an agreement: user, service or privacy. */
    public synchronized void addAgreement(String type, String content) {
        agreements.put(type, content);
    }

    /** Publishes an advert in ad slot type. */
    public synchronized void addAdvert(int type, String imageUrl, String linkUrl) {
        Map<String, Object> advert = map("type", String.valueOf(type));
        advert.put("imageUrl", imageUrl);
        advert.put("linkUrl", linkUrl);
        adverts.add(advert);
    }

    /** Status 1 shows the float ball with these menu items. */
    public synchronized void setFloatConfig(int status, String... menus) {
        floatConfig.put("status", status);
        floatConfig.put("list", menus);
    }

    /** A feedback record of the account, as its customer service keeps it. */
    public synchronized void addFeedbackRecord(String account, int type, int status, String content) {
        Map<String, Object> record = map("account", account);
        record.put("type", type);
        record.put("status", status);
        record.put("content", content);
        feedbackRecords.add(record);
    }

    /** A trade of the account on date (yyyy-MM-dd). */
    public synchronized void addTrade(String account, String orderId, String amount, String date) {
        Map<String, Object> trade = map("account", account);
        trade.put("orderId", orderId);
        trade.put("amount", amount);
        trade.put("date", date);
        trades.add(trade);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        int status = 200;
        try {
            reply.put("state", "0");
            reply.put("msg", "");
            Object data = route(exchange.getRequestURI().getPath().substring(1), params, reply);
            if (data != null) {
                reply.put("data", data);
            }
        } catch (Refusal refusal) {
            reply.clear();
            reply.put("state", refusal.state);
            reply.put("msg", refusal.getMessage());
        } catch (IllegalArgumentException unknownPath) {
            status = 404;
            reply.clear();
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String path, Map<String, String> p, Map<String, Object> reply) throws Refusal {
        switch (path) {
            case "account/register":
                return register(p, reply);
            case "account/deepLogin":
                return deepLogin(p, reply);
            case "account/password":
                Account owner = owner(p);
                require(p.get("new_password") != null && p.get("new_password").length() >= 6, "新密码长度不能少于6位");
                owner.password = p.get("new_password");
                reply.put("msg", "密码修改成功");
                return null;
            case "account/list":
                Account caller = session(p);
                List<String> names = new ArrayList<>();
                for (Account a : accounts.values()) {
                    if (a == caller || (caller.appId != null && caller.appId.equals(a.appId))) {
                        names.add(a.name);
                    }
                }
                return names;
            case "user/info":
                return userInfo(session(p));
            case "user/update":
                session(p).profile.putAll(json(p.get("info")));
                return null;
            case "user/other":
                return session(p).profile;
            case "float/info":
                session(p);
                return floatConfig;
            case "coin/exclusive":
                Account coinOwner = session(p);
                Map<String, Object> coin = map("appId", coinOwner.appId);
                coin.put("amount", coinOwner.coins);
                return map("list", coinOwner.coins > 0 ? List.of(coin) : List.of());
            case "sms/send":
                String phone = p.get("phone") == null ? "" : p.get("phone");
                require(p.get("area") == null ? phone.matches("1\\d{10}") : phone.matches("\\d{5,15}"), "手机号格式不正确");
                reply.put("msg", "验证码已发送至" + phone);
                return null;
            case "realname/state":
                Account checked = owner(p);
                boolean verified = "1".equals(checked.isIdVerified);
                reply.put("msg", verified ? "已实名认证" : "尚未完成实名认证");
                return map("verifyState", verified ? "1" : "0");
            case "realname/refresh":
            case "realname/info":
                return map("isIdVerified", session(p).isIdVerified);
            case "realname/submit":
            case "realname/verify":
                return verifyRealName(session(p), p.get("real_name"), p.get("id_card"), reply);
            case "device/activate":
                reply.put("msg", "激活成功");
                return null;
            case "tracking/upload":
                require(p.get("channel") != null && !p.get("channel").isEmpty(), "渠道号不能为空");
                require(p.get("data") != null && !p.get("data").isEmpty(), "埋点数据不能为空");
                return null;
            case "online/duration":
                Account player = session(p);
                require(p.get("duration") != null && p.get("duration").matches("\\d+"), "时长格式不正确");
                player.points += Integer.parseInt(p.get("duration")) / 60;
                return null;
            case "notice/list":
                if (!downloadNotices.isEmpty()) {
                    reply.put("download_notice_data", downloadNotices);
                }
                return notices;
            case "notice/read":
                Account reader = session(p);
                require(findNotice(p.get("notice_id")) != null, "公告不存在");
                reader.readNotices.add(p.get("notice_id"));
                return null;
            case "content/top":
                Account viewer = session(p);
                String top = "";
                for (Map<String, Object> notice : notices) {
                    if (!viewer.readNotices.contains(notice.get("id"))) {
                        top = (String) notice.get("title");
                    }
                }
                return map("topContent", top);
            case "agreement/user":
            case "agreement/service":
            case "agreement/privacy":
                String agreement = agreements.get(path.substring("agreement/".length()));
                require(agreement != null, "协议不存在");
                Account signed = sessions.get(p.get("token"));
                if (signed != null && path.endsWith("user")) {
                    signed.userProtocolRead = true;
                } else if (signed != null && path.endsWith("privacy")) {
                    signed.privacyRead = true;
                }
                return map("content", agreement);
            case "ad/data":
                session(p);
                require(p.get("role") != null, "角色信息不能为空");
                Map<String, Object> adData = json(p.get("role"));
                adData.put("list", adverts);
                return adData;
            case "advert":
                Map<String, Object> slot = null;
                for (Map<String, Object> advert : adverts) {
                    if (advert.get("type").equals(p.get("type"))) {
                        slot = advert;
                    }
                }
                require(slot != null, "广告位不存在");
                return slot;
            case "reddot/update":
                require(session(p).name.equals(p.get("account")), "账号不匹配");
                return null;
            case "points/exchange":
                Account spender = session(p);
                if (spender.points < 100) {
                    reply.put("msg", "积分不足");
                    return map("status", "0");
                }
                spender.points -= 100;
                spender.coins += 10;
                return map("status", "1");
            case "feedback/records":
                String asker = session(p).name;
                List<Map<String, Object>> records = new ArrayList<>();
                for (Map<String, Object> record : feedbackRecords) {
                    if (record.get("account").equals(asker) && matches(record.get("type"), p.get("type"))
                            && matches(record.get("status"), p.get("status"))) {
                        records.add(record);
                    }
                }
                return map("list", page(records, p));
            case "trade/records":
                String buyer = session(p).name;
                LocalDate start;
                LocalDate end;
                try {
                    start = LocalDate.parse(p.get("start_date"));
                    end = LocalDate.parse(p.get("end_date"));
                } catch (RuntimeException e) {
                    throw new Refusal("2", "查询日期不正确");
                }
                require(!start.isAfter(end), "查询日期不正确");
                List<Map<String, Object>> bought = new ArrayList<>();
                for (Map<String, Object> trade : trades) {
                    LocalDate date = LocalDate.parse((String) trade.get("date"));
                    if (trade.get("account").equals(buyer) && !date.isBefore(start) && !date.isAfter(end)) {
                        bought.add(trade);
                    }
                }
                return map("list", page(bought, p));
            case "voucher/list":
                return map("list", page(session(p).vouchers, p));
            case "voucher/unusable":
                List<Map<String, Object>> unusable = new ArrayList<>();
                for (Map<String, Object> voucher : session(p).vouchers) {
                    if (!Integer.valueOf(0).equals(voucher.get("voucherStatus"))) {
                        unusable.add(voucher);
                    }
                }
                return map("list", page(unusable, p));
            case "voucher/exchange":
                Account holder = session(p);
                Integer amount = voucherCodes.remove(p.get("code"));
                require(amount != null, "兑换码无效或已使用");
                holder.vouchers.add(voucher(p.get("code"), amount, 0));
                return map("list", holder.vouchers);
            default:
                throw new IllegalArgumentException(path);
        }
    }

    private Object register(Map<String, String> p, Map<String, Object> reply) throws Refusal {
        String name = p.get("username");
        String password = p.get("password");
        require(name != null && !name.isEmpty() && password != null && !password.isEmpty(), "账号或密码不能为空");
        require(password.length() >= 6, "密码长度不能少于6位");
        Account a = accounts.get(name);
        if (a == null) {
            a = new Account();
            a.name = name;
            a.password = password;
            a.appId = p.get("app_id");
            a.vouchers.add(voucher("WELCOME", 5, 0));
            a.vouchers.add(voucher("EXPIRED", 5, 2));
            accounts.put(name, a);
            reply.put("msg", "注册成功");
        } else {
            // A registered name signs in with its password.
            require(a.password.equals(password), "账号已存在，密码错误");
            reply.put("msg", "登录成功");
        }
        a.token = newToken();
        sessions.put(a.token, a);
        Map<String, Object> user = map("userName", name);
        user.put("account", name);
        user.put("token", a.token);
        user.put("accessToken", newToken());
        user.put("refreshToken", newToken());
        return user;
    }

    /** The aggregate login takes the channel user's name, with its token as the password. */
    private Object deepLogin(Map<String, String> p, Map<String, Object> reply) throws Refusal {
        Account a = accounts.get(p.get("username"));
        if (a == null || !a.token.equals(p.get("password"))) {
            throw new Refusal("3", "聚合登录失败，账号信息无效");
        }
        String token = newToken();
        sessions.put(token, a);
        reply.put("msg", "登录成功");
        reply.put("token", token);
        reply.put("username", a.name);
        Map<String, Object> speed = map("status", 1);
        speed.put("min", 1);
        speed.put("max", 10);
        reply.put("h5SpeedConfig", speed);
        return null;
    }

    private Object userInfo(Account a) {
        Map<String, Object> user = map("userName", a.name);
        user.put("account", a.name);
        user.put("isIdVerified", a.isIdVerified);
        Map<String, Object> protocol = map("user", a.userProtocolRead ? "0" : "1");
        protocol.put("privacy", a.privacyRead ? "0" : "1");
        user.put("newProtocol", protocol);
        return user;
    }

    /**
     * 1 verified: a Chinese name and an 18-digit id whose check digit is right; 2 pending: an old
     * 15-digit id, checked by hand; 3 failed: a name that is not one; 0 failed: any other id.
     * An id card already verified on three accounts is refused with state 22.
     */
    private Object verifyRealName(Account a, String name, String idCard, Map<String, Object> reply) throws Refusal {
        if (name == null || name.isEmpty() || idCard == null || idCard.isEmpty()) {
            throw new Refusal("1", "请填写真实姓名和身份证号");
        }
        if ("1".equals(a.isIdVerified)) {
            throw new Refusal("1", "该账号已完成实名认证");
        }
        if (idCardUses.getOrDefault(idCard.toUpperCase(), 0) >= 3) {
            throw new Refusal("22", "该身份证已认证3个账号，无法继续认证");
        }
        String result;
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            result = "3";
            reply.put("msg", "姓名格式不正确");
        } else if (idCard.matches("\\d{15}")) {
            result = "2";
            reply.put("msg", "已提交，等待审核");
        } else if (idCard.matches("\\d{17}[\\dXx]") && checkDigit(idCard) == Character.toUpperCase(idCard.charAt(17))) {
            result = "1";
            reply.put("msg", "实名认证成功");
            idCardUses.merge(idCard.toUpperCase(), 1, Integer::sum);
        } else {
            result = "0";
            reply.put("msg", "身份证号码校验失败");
        }
        a.isIdVerified = result;
        return map("isIdVerified", result);
    }

    private static char checkDigit(String idCard) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    private Account session(Map<String, String> p) throws Refusal {
        Account a = sessions.get(p.get("token"));
        if (a == null) {
            throw new Refusal("101", "请先登录");
        }
        return a;
    }

    /** The account named in the request, proven by its session key. */
    private Account owner(Map<String, String> p) throws Refusal {
        Account a = accounts.get(p.get("account"));
        if (a == null || !a.token.equals(p.get("session_key"))) {
            throw new Refusal("2", "账号信息已失效，请重新登录");
        }
        return a;
    }

    private Map<String, Object> findNotice(String id) {
        for (Map<String, Object> notice : notices) {
            if (notice.get("id").equals(id)) {
                return notice;
            }
        }
        return null;
    }

    /** Whether a record's number matches the requested filter; 0 or none asks for all. */
    private static boolean matches(Object value, String filter) {
        return number(filter) <= 0 || value.equals(number(filter));
    }

    private Map<String, Object> json(String text) {
        return gson.fromJson(text, new TypeToken<Map<String, Object>>() { }.getType());
    }

    private List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, String> p) throws Refusal {
        int page = number(p.get("page"));
        int size = number(p.get("page_size"));
        require(page >= 1 && size >= 1, "分页参数错误");
        int from = Math.min((page - 1) * size, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    private static Map<String, Object> voucher(String code, int amount, int status) {
        Map<String, Object> voucher = map("code", code);
        voucher.put("amount", amount);
        voucher.put("voucherStatus", status);
        return voucher;
    }

    private static int number(String value) {
        return value != null && value.matches("-?\\d+") ? Integer.parseInt(value) : -1;
    }

    private static void require(boolean condition, String msg) throws Refusal {
        if (!condition) {
            throw new Refusal("2", msg);
        }
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
