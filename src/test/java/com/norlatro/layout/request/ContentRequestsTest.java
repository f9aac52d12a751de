/*
 * Covers the content requests: notices, top content, notice-read marks, agreements, adverts, ad
 * data, float config and red dots. Each test seeds the test server, calls a task, and checks the
 * code and payload it answers. It also checks what the task leaves behind: the notice list and
 * float info kept in UserSession, the ConfirmDialog a download notice shows, toasts, and the
 * activity intents Robolectric records. One of those intents is the overlay-permission screen that
 * NoticeTask opens after loading, whether or not the load succeeds.
 */
package com.norlatro.layout.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.norlatro.layout.RequestTestSupport;
import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.bean.AgreementInfo;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.TopContentInfo;
import com.norlatro.layout.bean.response.FloatInfoResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.data.UserSession;
import com.norlatro.layout.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentRequestsTest extends RequestTestSupport {

    /**
     * Takes the next activity intent recorded on the application and expects the
     * overlay-permission settings action. Each call uses up one intent, so it is called once per
     * notice load.
     */
    private void assertOverlayPermissionAsked() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
    }

    /**
     * Reads a view's text from the dialog, finding the id by resource name in the app's package;
     * it throws if no view has that name.
     */
    private String text(Dialog dialog, String idName) {
        return ((TextView) dialog.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()))).getText().toString();
    }

    @Test
    public void noticesAreKeptInTheSessionThenOverlayIsAsked() {
        server.addNotice("开服公告", "http://localhost:8080/notice/1", false);
        Answer answer = call(cb -> new NoticeTask(app).loadNotices(cb)).get(0);
        // With only an ordinary notice, the answer is code 2 with a ResultWrapper, yet the notice
        // list is still saved in the session.
        assertEquals(2, answer.code);
        assertTrue(answer.obj instanceof ResultWrapper);
        assertEquals("开服公告", UserSession.getNoticeList().get(0).getTitle());
        assertOverlayPermissionAsked();

        // With the server down, the failure message comes back in obj, and the overlay screen is
        // requested anyway.
        server.stop();
        Answer failed = call(cb -> new NoticeTask(app).loadNotices(cb)).get(0);
        assertEquals("(MixSDK)获取公告列表失败，请稍后再试", failed.obj);
        assertOverlayPermissionAsked();
    }

    @Test
    public void downloadNoticeShowsAndGives1() {
        // A notice flagged true makes loadNotices answer 1 and show a confirm dialog titled with
        // that notice.
        server.addNotice("新版本上线", "http://localhost:8080/game.apk", true);
        assertEquals(1, call(cb -> new NoticeTask(app).loadNotices(cb)).get(0).code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertEquals("新版本上线", text(dialog, "mixsdk_confirm_title"));
        assertOverlayPermissionAsked();
        // Clicking the right-hand button starts an activity whose data is the notice's link.
        dialog.findViewById(app.getResources().getIdentifier("mixsdk_confirm_right", "id", app.getPackageName())).performClick();
        assertEquals("http://localhost:8080/game.apk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void noticeReadAndTopContentFollowTheUnreadNotices() {
        server.addNotice("周末活动", "http://localhost:8080/notice/1", false);
        // Before signIn, the top-content request is refused with code 2.
        assertEquals(2, call(cb -> new TopContentTask(app).loadTopContent(cb)).get(0).code);
        signIn("alice");
        Answer top = call(cb -> new TopContentTask(app).loadTopContent(cb)).get(0);
        assertEquals("周末活动", ((TopContentInfo) top.obj).getTopContent());
        // Top content is the title of the unread notice, and it is also shown as a toast.
        assertEquals("周末活动", ShadowToast.getTextOfLatestToast());

        // Marking an unknown notice id fails, while the existing id 1 succeeds and so leaves no
        // unread notice.
        assertEquals(2, call(cb -> new NoticeReadTask(app).markNoticeRead("9", "m9", cb)).get(0).code);
        assertEquals(1, call(cb -> new NoticeReadTask(app).markNoticeRead("1", "m1", cb)).get(0).code);
        // Saves the toast count so the next two lines can show that an empty top content raises no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        assertEquals("", ((TopContentInfo) call(cb -> new TopContentTask(app).loadTopContent(cb)).get(0).obj).getTopContent());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void agreementsForTypes1To3Only() {
        // Agreement types 1, 2 and 3 map in that order to the user, service and privacy texts
        // added below.
        String[] texts = {"用户协议", "服务协议", "隐私协议"};
        server.addAgreement("user", texts[0]);
        server.addAgreement("service", texts[1]);
        server.addAgreement("privacy", texts[2]);
        for (int type = 1; type <= 3; type++) {
            // Copied into a final local so the lambda can capture the current loop value.
            final int agreementType = type;
            Answer answer = call(cb -> new AgreementTask(app).loadAgreement(cb, agreementType)).get(0);
            assertEquals(1, answer.code);
            assertEquals(texts[type - 1], ((AgreementInfo) answer.obj).getContent());
        }
        // Type 4 has no agreement, so it answers code 2 with a null obj.
        Answer none = call(cb -> new AgreementTask(app).loadAgreement(cb, 4)).get(0);
        assertEquals(2, none.code);
        assertNull(none.obj);
    }

    @Test
    public void adsAdvertsAndFloatConfig() {
        assertEquals(2, call(cb -> new FloatConfigTask(app).loadFloatConfig(cb)).get(0).code);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        server.addAdvert(1, "http://localhost:8080/ad/1.png", "http://localhost:8080/ad/1");
        server.setFloatConfig(1, "礼包", "客服");
        signIn("alice");
        // A null role is refused, with the message in obj.
        assertEquals("角色信息不能为空", call(cb -> new AdRequest(app).loadAdData(cb, null)).get(0).obj);
        RoleInfo role = new RoleInfo();
        role.setRoleId("1");
        role.setRoleName("Hero");
        role.setServerName("S1");
        // The ad data map repeats the role's server name and lists the one advert added for slot
        // 1.
        Map<?, ?> adData = (Map<?, ?>) call(cb -> new AdRequest(app).loadAdData(cb, role)).get(0).obj;
        assertEquals("S1", adData.get("serverName"));
        assertEquals(1, ((List<?>) adData.get("list")).size());
        AdvertInfo advert = (AdvertInfo) call(cb -> new AdvertTask(app).loadAdvert(cb, 1)).get(0).obj;
        assertEquals("http://localhost:8080/ad/1.png", advert.getImageUrl());
        assertEquals("http://localhost:8080/ad/1", advert.getLinkUrl());
        // Slot 5 has no advert, so a message comes back in obj instead of an AdvertInfo.
        assertEquals("广告位不存在", call(cb -> new AdvertTask(app).loadAdvert(cb, 5)).get(0).obj);
        // The same advert load is run with a null callback under runWithoutCallback.
        runWithoutCallback(() -> new AdvertTask(app).loadAdvert(null, 1));
        Answer floatInfo = call(cb -> new FloatConfigTask(app).loadFloatConfig(cb)).get(0);
        assertEquals(1, ((FloatInfoResponse) floatInfo.obj).getStatus());
        assertEquals(List.of("礼包", "客服"), ((FloatInfoResponse) floatInfo.obj).getList());
        // The float-config answer is the very object kept in UserSession.
        assertSame(floatInfo.obj, UserSession.getFloatInfo());
    }

    @Test
    public void redDotUpdatesNeedASession() {
        // A red-dot update fails with code 2 before signIn; after it, both update calls answer 1.
        assertEquals(2, call(cb -> new RedDotRequest(app).updateRedDotStatus(cb, "alice", "notice")).get(0).code);
        signIn("alice");
        assertEquals(1, call(cb -> new RedDotRequest(app).updateRedDotStatus(cb, "alice", "notice")).get(0).code);
        assertEquals(1, call(cb -> new RedDotRequest(app).requestRedDotUpdate(cb, "alice", "gift", "day", "3")).get(0).code);
    }
}
