/*
 * Checks three account requests against the test server after signIn: changing the password with
 * the session token, sending a verify code, and reading the real-name state. Each is judged by the
 * code and message its callback gets and by the latest toast.
 */
package com.norlatro.layout.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlatro.layout.RequestTestSupport;
import com.norlatro.layout.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest extends RequestTestSupport {

    @Test
    public void changePasswordWithTheSessionKeyOnly() {
        UserInfo user = signIn("alice");
        assertEquals(1, call(cb -> new ChangePasswordRequest(app).changePassword("alice", user.getToken(), "newpass1", cb)).get(0).code);
        assertEquals("(MixSDK)密码重置成功", ShadowToast.getTextOfLatestToast());
        // A token that does not match the session gives code 2 and the expired-session toast. The
        // password therefore stays the one set by the first change, which the login below proves.
        assertEquals(2, call(cb -> new ChangePasswordRequest(app).changePassword("alice", "stale", "newpass2", cb)).get(0).code);
        assertEquals("账号信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, call(cb -> new AccountLoginRequest(app).login("alice", "newpass1", null, cb)).get(0).code);
    }

    @Test
    public void verifyCodeToastsItsOutcome() {
        signIn("alice");
        VerifyCodeTask task = new VerifyCodeTask(app);
        // This send passes a callback that does nothing, so success shows only in the toast, and
        // await polls until that toast appears.
        task.sendVerifyCode("13800138000", false, (code, obj) -> { });
        await(() -> "验证码已发送至13800138000".equals(ShadowToast.getTextOfLatestToast()));
        // A five-digit number is refused with the bad-format toast.
        assertEquals(2, call(cb -> task.sendVerifyCode("12345", true, cb)).get(0).code);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifyStateIsVerifiedOnlyAfterRealName() {
        UserInfo user = signIn("alice");
        Answer before = call(cb -> new VerifyStateRequest(app).checkVerifyState(cb, "alice", user.getToken())).get(0);
        assertEquals(2, before.code);
        assertEquals("尚未完成实名认证", before.obj);
        // Real-name verification runs here only to change the state; its own answer is not
        // checked.
        call(cb -> new RealNameVerifyTask(app).verifyRealName(cb, "张三", "11010519491231002X", "0"));
        Answer after = call(cb -> new VerifyStateRequest(app).checkVerifyState(cb, "alice", user.getToken())).get(0);
        assertEquals(1, after.code);
        assertNull(after.obj);
    }
}
