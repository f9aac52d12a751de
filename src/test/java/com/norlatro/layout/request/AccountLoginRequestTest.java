/*
 * Drives AccountLoginRequest.login against the test server and checks what reaches its callback. A
 * success is code 1 with a HashMap that holds a channel UserInfo and, while aggregate login is on,
 * a second UserInfo under JUHE_KEY. A refusal is code 2 with a toast. Register outcomes are also
 * read from the lines the collector logs under the DouYinCollector tag, so tests that check them
 * first call CollectManager.init and then initColloctor.
 */
package com.norlatro.layout.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlatro.layout.RequestTestSupport;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.messagecollect.CollectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginRequestTest extends RequestTestSupport {

    /**
     * True when any line logged under the collector's tag equals the given call text exactly, such
     * as "onEventRegister register_juhe true"; a partial match does not count.
     */
    private static boolean collected(String call) {
        return ShadowLog.getLogsForTag("DouYinCollector").stream().anyMatch(item -> item.msg.equals(call));
    }

    /**
     * Expects obj to be the HashMap of a successful login and reads the channel user from it under
     * CHANNEL_KEY.
     */
    private static UserInfo channel(Answer answer) {
        return (UserInfo) ((HashMap<?, ?>) answer.obj).get(AccountLoginRequest.CHANNEL_KEY);
    }

    @Test
    public void registerThenAggregateLoginGivesChannelAndAggregateUsers() {
        CollectManager.getInstance().init(app);
        CollectManager.getInstance().initColloctor(app, "app-key");
        // Signs up twice: once with IS_V2_JH on and no app id, once with it off and app id app9. A
        // different name is used in each pass, so both are first-time sign-ups.
        for (boolean v2 : new boolean[]{true, false}) {
            AppConfig.IS_V2_JH = v2;
            String name = v2 ? "alice" : "bob";
            Answer answer = call(cb -> new AccountLoginRequest(app).login(name, "secret1", v2 ? null : "app9", cb)).get(0);
            assertEquals(1, answer.code);
            UserInfo channel = channel(answer);
            UserInfo juhe = (UserInfo) ((HashMap<?, ?>) answer.obj).get(AccountLoginRequest.JUHE_KEY);
            assertEquals(name, channel.getUserName());
            assertEquals(name, juhe.getUserName());
            // Both users carry the same name but must hold different tokens, so the aggregate user
            // is not the channel user repeated.
            assertNotEquals(channel.getToken(), juhe.getToken());
            assertEquals(1, juhe.getH5SpeedConfig().getStatus());
            assertEquals(10, juhe.getH5SpeedConfig().getMax(), 0);
        }
        // Checked after both passes: at least one first-time sign-in must have reported a
        // successful register event.
        assertTrue(collected("onEventRegister register_juhe true"));
    }

    @Test
    public void withoutAggregateLoginOnlyTheChannelUserComes() {
        // With IS_JUHE off, the answer map has no aggregate key at all rather than a null entry.
        AppConfig.IS_JUHE = false;
        Answer answer = call(cb -> new AccountLoginRequest(app).login("dave", "secret1", null, cb)).get(0);
        assertEquals(1, answer.code);
        assertFalse(((HashMap<?, ?>) answer.obj).containsKey(AccountLoginRequest.JUHE_KEY));
    }

    @Test
    public void returningPlayerSignsInAndAWrongPasswordOrFailureGives2() {
        CollectManager.getInstance().init(app);
        CollectManager.getInstance().initColloctor(app, "app-key");
        Answer first = call(cb -> new AccountLoginRequest(app).login("carol", "secret1", null, cb)).get(0);
        Answer again = call(cb -> new AccountLoginRequest(app).login("carol", "secret1", null, cb)).get(0);
        assertEquals(1, again.code);
        // Signing in again to an existing account succeeds and hands out a new channel token.
        assertNotEquals(channel(first).getToken(), channel(again).getToken());
        Answer refused = call(cb -> new AccountLoginRequest(app).login("carol", "wrongpass", null, cb)).get(0);
        assertEquals(2, refused.code);
        assertNull(refused.obj);
        assertEquals("账号已存在，密码错误", ShadowToast.getTextOfLatestToast());
        // The wrong-password refusal is also reported to the collector as a failed register event.
        assertTrue(collected("onEventRegister register_juhe false"));

        // With the server stopped, signing up a new name gives code 2 and the network-error toast.
        server.stop();
        assertEquals(2, call(cb -> new AccountLoginRequest(app).login("erin", "secret1", null, cb)).get(0).code);
        assertEquals("注册异常，请检查网络是否正常，稍后重试！", ShadowToast.getTextOfLatestToast());
    }
}
