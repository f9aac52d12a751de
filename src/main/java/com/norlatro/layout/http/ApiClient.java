/*
 * Client for the SDK backend: each public method names an endpoint path and its form fields and
 * calls post, which URL-encodes them, puts the session token first, sends one blocking POST and
 * parses the JSON reply with Gson into the type the caller gives. Android forbids network calls on
 * the main thread, so these belong on a worker such as a task's doInBackground. Transport failures
 * and HTTP error statuses surface as IOException.
 */
package com.norlatro.layout.http;

import android.os.Build;

import com.google.gson.Gson;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.UserMsgEditInfo;
import com.norlatro.layout.data.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * SDK后台接口：以表单POST请求，登录后附带会话token，返回的JSON按传入的类型解析。
 * 后台地址取系统属性norlatro.api.url。
 */
public class ApiClient {
    /**
     * One shared Gson both parses replies and turns beans into JSON form values.
     */
    private static final Gson GSON = new Gson();

    private static String baseUrl() {
        // The path is appended directly, so the base must end with a slash; without the property
        // the fallback is a local address on port 8686.
        return System.getProperty("norlatro.api.url", "http://localhost:8686/");
    }

    /** keyValues为成对的参数名和参数值，值为null的参数不发送 */
    private static <T> T post(Type type, String path, Object... keyValues) throws IOException {
        // The body is form-encoded text: name=value pairs joined by &.
        StringBuilder body = new StringBuilder();
        UserInfo user = UserSession.getUserInfo();
        // The token goes first when a user is logged in; with no session the body starts with the
        // first parameter.
        if (user != null && user.getToken() != null) {
            body.append("token=").append(URLEncoder.encode(user.getToken(), "UTF-8"));
        }
        // Stepping by two and stopping when no value follows drops an odd trailing name: ("a", 1,
        // "b", null, "c") yields a=1 after any token, since b has a null value and c has no value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                // Only values are encoded, so names must already be URL-safe; the & is left out
                // when nothing precedes the pair.
                body.append(body.length() > 0 ? "&" : "").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(keyValues[i + 1]), "UTF-8"));
            }
        }
        // Opening the connection does not connect yet; the request goes out when the output stream
        // is opened.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The whole body is written before the reply is requested, the order HttpURLConnection
        // needs for a POST.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // For a 4xx or 5xx status getInputStream throws IOException, so HTTP errors reach the
        // caller as exceptions, not parsed bodies.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                reply.write(buffer, 0, len);
            }
        } finally {
            // Runs even if reading fails, releasing the connection.
            connection.disconnect();
        }
        // Malformed JSON throws Gson's unchecked JsonSyntaxException rather than IOException, and
        // an empty reply gives null.
        return GSON.fromJson(reply.toString("UTF-8"), type);
    }

    public static <T> T registerAccount(Type type, String userName, String password) throws IOException {
        // Shares its path with registerAccountWithAppId; a null appId there sends the same fields
        // as this.
        return post(type, "account/register", "username", userName, "password", password);
    }

    public static <T> T registerAccountWithAppId(Type type, String userName, String password, String appId) throws IOException {
        return post(type, "account/register", "username", userName, "password", password, "app_id", appId);
    }

    public static Object deepLogin(Class<?> type, String userName, String password, String imei, String sign) throws IOException {
        // Unlike the others it takes a Class and returns Object, so callers cast the result, e.g.
        // to DeepLoginResponse.
        return post(type, "account/deepLogin", "username", userName, "password", password, "imei", imei, "sign", sign);
    }

    public static <T> T changePassword(Type type, String accountId, String sessionKey, String newPwd) throws IOException {
        return post(type, "account/password", "account", accountId, "session_key", sessionKey, "new_password", newPwd);
    }

    public static <T> T requestAccountList(Type type, String account, String roleId) throws IOException {
        return post(type, "account/list", "account", account, "role_id", roleId);
    }

    public static <T> T requestUserInfo(Type type, String account) throws IOException {
        return post(type, "user/info", "account", account);
    }

    public static <T> T updateUserInfo(Type type, UserMsgEditInfo editInfo) throws IOException {
        // The whole edit bean goes into one field named info as JSON; Gson leaves out null fields
        // by default.
        return post(type, "user/update", "info", GSON.toJson(editInfo));
    }

    public static <T> T requestUserOtherInfo(Type type) throws IOException {
        // Sends only the session token, or an empty body when logged out.
        return post(type, "user/other");
    }

    public static <T> T sendVerifyCode(Type type, String phone, String area, boolean israndom) throws IOException {
        // The flag is sent as 1 or 0.
        return post(type, "sms/send", "phone", phone, "area", area, "israndom", israndom ? 1 : 0);
    }

    public static <T> T getVerifyState(Type type, String accountId, String sessionKey) throws IOException {
        return post(type, "realname/state", "account", accountId, "session_key", sessionKey);
    }

    public static <T> T notifyRealNameRefresh(Type type) throws IOException {
        return post(type, "realname/refresh");
    }

    public static <T> T getRealNameVerifiedInfo(Type type, String realName) throws IOException {
        return post(type, "realname/info", "real_name", realName);
    }

    public static <T> T submitRealName(Type type, String realName, String idCard, String province, String city,
                                       String birthDay) throws IOException {
        return post(type, "realname/submit", "real_name", realName, "id_card", idCard, "province", province,
                "city", city, "birthday", birthDay);
    }

    public static <T> T verifyRealName(Type type, String realName, String idCard, String state) throws IOException {
        return post(type, "realname/verify", "real_name", realName, "id_card", idCard, "state", state);
    }

    public static <T> T submitDeviceActivation(Type type) throws IOException {
        // Sends the device model and Android release from Build, so no caller input is needed.
        return post(type, "device/activate", "model", Build.MODEL, "os_version", Build.VERSION.RELEASE);
    }

    public static <T> T uploadTrackingData(Type type, String channel, String trackData) throws IOException {
        return post(type, "tracking/upload", "channel", channel, "data", trackData);
    }

    public static <T> T uploadOnlineDuration(Type type, String duration) throws IOException {
        return post(type, "online/duration", "duration", duration);
    }

    public static <T> T uploadOnlineDurationSession(Type type, String sessionId, String duration) throws IOException {
        // Same path as uploadOnlineDuration with an added session_id; a null sessionId makes the
        // two identical.
        return post(type, "online/duration", "session_id", sessionId, "duration", duration);
    }

    public static <T> T getNoticeList(Type type) throws IOException {
        return post(type, "notice/list");
    }

    public static <T> T markNoticeRead(Type type, String noticeId, String noticeMapId) throws IOException {
        return post(type, "notice/read", "notice_id", noticeId, "notice_map_id", noticeMapId);
    }

    public static <T> T requestTopContent(Type type) throws IOException {
        return post(type, "content/top");
    }

    public static <T> T getUserAgreement(Type type) throws IOException {
        return post(type, "agreement/user");
    }

    public static <T> T getServiceAgreement(Type type) throws IOException {
        return post(type, "agreement/service");
    }

    public static <T> T getPrivacyAgreement(Type type) throws IOException {
        return post(type, "agreement/privacy");
    }

    public static <T> T getAdData(Type type, RoleInfo roleInfo) throws IOException {
        // A null role leaves out the role field rather than sending the text null.
        return post(type, "ad/data", "role", roleInfo == null ? null : GSON.toJson(roleInfo));
    }

    public static <T> T getAdvert(Type type, int advertType) throws IOException {
        // The int type can never be null, so it is always sent as decimal text.
        return post(type, "advert", "type", advertType);
    }

    public static <T> T getFloatInfo(Type type) throws IOException {
        return post(type, "float/info");
    }

    public static <T> T updateRedDot(Type type, String accountId, String redDotType) throws IOException {
        return post(type, "reddot/update", "account", accountId, "type", redDotType);
    }

    public static <T> T updateRedDotWithParams(Type type, String accountId, String redDotType, String extra,
                                               String value) throws IOException {
        // Same path as updateRedDot; extra and value are each sent only when non-null.
        return post(type, "reddot/update", "account", accountId, "type", redDotType, "extra", extra, "value", value);
    }

    public static <T> T exchangePoints(Type type) throws IOException {
        return post(type, "points/exchange");
    }

    public static <T> T getExclusiveCoins(Type type) throws IOException {
        return post(type, "coin/exclusive");
    }

    public static <T> T getFeedbackRecords(Type type, int pageNum, int pageSize, int feedbackType, int status) throws IOException {
        // All four ints are always sent, so none of these filters can be left out; paging is by
        // page number and size.
        return post(type, "feedback/records", "page", pageNum, "page_size", pageSize, "type", feedbackType, "status", status);
    }

    public static <T> T requestTradingRecords(Type type, String startDate, String endDate, int pageNo, int pageSize) throws IOException {
        // The dates are sent as given with no format check; page and page_size are always
        // included.
        return post(type, "trade/records", "start_date", startDate, "end_date", endDate, "page", pageNo, "page_size", pageSize);
    }

    public static <T> T requestVoucherList(Type type, String account, int pageNo, int pageSize) throws IOException {
        return post(type, "voucher/list", "account", account, "page", pageNo, "page_size", pageSize);
    }

    public static <T> T requestUnusableVoucherList(Type type, String appId, int pageNo, int pageSize) throws IOException {
        // Filters by app id rather than by account as requestVoucherList does.
        return post(type, "voucher/unusable", "app_id", appId, "page", pageNo, "page_size", pageSize);
    }

    public static <T> T requestVoucherExchange(Type type, String code) throws IOException {
        // Sends the exchange code alongside the session token.
        return post(type, "voucher/exchange", "code", code);
    }
}
