/*
 * Checks the user requests against the test server. Loading user info replaces the session user
 * and drives the two ProtocolViewManager tip listeners. An update is read back as other info. The
 * account list is fetched. Each request refuses with code 2 and the login toast before signIn.
 */
package com.norlatro.layout.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.norlatro.layout.RequestTestSupport;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.bean.UserMsgEditInfo;
import com.norlatro.layout.bean.UserOtherInfo;
import com.norlatro.layout.data.UserSession;
import com.norlatro.layout.manager.ProtocolViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserRequestsTest extends RequestTestSupport {

    @Test
    public void userInfoKeepsSessionTokensAndDrivesProtocolTips() {
        UserInfo session = signIn("alice");
        // Starts at -1 so the assertions can tell a listener call apart from no call.
        int[] tips = {-1, -1};
        ProtocolViewManager.getInstance().setTipListener(visibility -> tips[0] = visibility);
        ProtocolViewManager.getInstance().setSecondTipListener(visibility -> tips[1] = visibility);
        Answer answer = call(cb -> new UserInfoTask(app).loadUserInfo("alice", cb)).get(0);
        UserInfo info = (UserInfo) answer.obj;
        assertEquals(1, answer.code);
        // The loaded info keeps all three tokens of the signed-in session.
        assertEquals(session.getToken(), info.getToken());
        assertEquals(session.getAccessToken(), info.getAccessToken());
        assertEquals(session.getRefreshToken(), info.getRefreshToken());
        assertEquals(info, UserSession.getUserInfo());
        // With no agreements loaded, both tips are visible.
        assertEquals(View.VISIBLE, tips[0]);
        assertEquals(View.VISIBLE, tips[1]);

        // Each load below is followed by a user info load, which is what updates the tips. After
        // agreement 1 alone, the first tip stays visible; once agreement 3 is loaded too, both
        // tips become GONE.
        server.addAgreement("user", "用户协议");
        server.addAgreement("privacy", "隐私协议");
        call(cb -> new AgreementTask(app).loadAgreement(cb, 1));
        call(cb -> new UserInfoTask(app).loadUserInfo("alice", cb));
        assertEquals(View.VISIBLE, tips[0]);
        call(cb -> new AgreementTask(app).loadAgreement(cb, 3));
        call(cb -> new UserInfoTask(app).loadUserInfo("alice", cb));
        assertEquals(View.GONE, tips[0]);
        assertEquals(View.GONE, tips[1]);
    }

    @Test
    public void userInfoRefusedLeavesTheSession() {
        Answer answer = call(cb -> new UserInfoTask(app).loadUserInfo("alice", cb)).get(0);
        assertEquals(2, answer.code);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // A refused load leaves no user in the session.
        assertNull(UserSession.getUserInfo());
    }

    @Test
    public void updatedInfoComesBackAsOtherInfo() {
        UserMsgEditInfo edit = new UserMsgEditInfo();
        edit.setNickName("小明");
        // Without a session the update fails; after signIn it succeeds, and the nickname comes
        // back through UserOtherInfoTask.
        assertEquals(2, call(cb -> new UserInfoUpdateRequest(app).updateUserInfo(edit, cb)).get(0).code);
        signIn("alice");
        assertEquals(1, call(cb -> new UserInfoUpdateRequest(app).updateUserInfo(edit, cb)).get(0).code);
        Answer other = call(cb -> new UserOtherInfoTask(app).loadUserOtherInfo(cb)).get(0);
        assertEquals(1, other.code);
        assertEquals("小明", ((UserOtherInfo) other.obj).getNickName());
    }

    @Test
    public void accountListNeedsASession() {
        assertEquals(2, call(cb -> new AccountListTask(app).loadAccountList("a1", "role1", cb)).get(0).code);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // After signIn with app7, the answer is a list holding only the signed-in account name.
        signIn("a1", "app7");
        Answer answer = call(cb -> new AccountListTask(app).loadAccountList("a1", "role1", cb)).get(0);
        assertEquals(1, answer.code);
        assertEquals(List.of("a1"), answer.obj);
    }
}
