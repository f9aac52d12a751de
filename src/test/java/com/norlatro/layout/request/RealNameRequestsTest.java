/*
 * Checks the real-name requests and where each leaves its result: in UserSession, in
 * SystemTimerReceiver and in a ConfirmDialog. Submit outcomes are told apart by the code and by a
 * string state in obj. Some outcomes answer the callback both before and after the dialog; others
 * answer only once the dialog's right-hand button is clicked. Tests of the latter use start, whose
 * answer list is still empty on return, and await the dialog before clicking. The verification
 * state one request writes is what the later requests read back.
 */
package com.norlatro.layout.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.norlatro.layout.RequestTestSupport;
import com.norlatro.layout.bean.RealNameVerifiedInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.data.UserSession;
import com.norlatro.layout.dialog.ConfirmDialog;
import com.norlatro.layout.receiver.SystemTimerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RealNameRequestsTest extends RequestTestSupport {
    /**
     * An ID number the test server accepts; the other forms used in these tests are refused or
     * left pending.
     */
    private static final String VALID_ID = "11010519491231002X";

    /**
     * Finds a view by resource name in the latest dialog, after asserting that the dialog is a
     * ConfirmDialog that is showing.
     */
    private View confirmView(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        return dialog.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }

    private String confirmMessage() {
        return ((TextView) confirmView("mixsdk_confirm_message")).getText().toString();
    }

    @Test
    public void fetchRealNameStatusGivesTheVerifiedState() {
        assertEquals(2, call(cb -> new RealNameRequest(app).fetchRealNameStatus(cb)).get(0).code);
        signIn("alice");
        // Verifies first so the status request has a verified state to return; the state comes
        // back as the string "1" under isIdVerified.
        call(cb -> new RealNameVerifyTask(app).verifyRealName(cb, "张三", VALID_ID, "0"));
        Answer answer = call(cb -> new RealNameRequest(app).fetchRealNameStatus(cb)).get(0);
        assertEquals(1, answer.code);
        assertEquals("1", ((Map<?, ?>) answer.obj).get("isIdVerified"));
    }

    @Test
    public void realNameTaskCopiesTheVerifiedFlagIntoTheSession() {
        UserInfo user = signIn("alice");
        call(cb -> new RealNameVerifyTask(app).verifyRealName(cb, "张三", VALID_ID, "0"));
        // Clears the session flag, so the "1" asserted below can only come from RealNameTask
        // copying it over from its answer.
        user.setIsIdVerified(null);
        Answer answer = call(cb -> new RealNameTask(app).verifyRealName(cb, "张三")).get(0);
        assertEquals(1, answer.code);
        assertEquals("1", ((RealNameVerifiedInfo) answer.obj).getIsIdVerified());
        assertEquals("1", UserSession.getUserInfo().getIsIdVerified());
    }

    @Test
    public void submitVerifiedKeepsTheNameInSessionAndReceiver() {
        signIn("alice");
        // A valid submission answers 1 with the success message and shows it as a toast. It stores
        // the ID in the session's verified data and the name in SystemTimerReceiver, with no
        // verification left pending.
        Answer answer = call(cb -> new RealNameSubmitTask(app).submitRealName(cb, "张三", VALID_ID, "北京", "北京", "19491231")).get(0);
        assertEquals(1, answer.code);
        assertEquals("实名认证成功", answer.obj);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", UserSession.getUserInfo().getIsIdVerified());
        assertEquals(VALID_ID, UserSession.getUserInfo().getVerifiedData().getIdentityCard());
        assertEquals("张三", SystemTimerReceiver.getVerifiedData().getRealName());
        assertFalse(SystemTimerReceiver.isVerifyPending());
    }

    @Test
    public void submitFailedAnswersTwiceAroundItsDialog() {
        signIn("alice");
        // A badly formed name answers twice. The first answer carries state 3 while the dialog
        // shows the name error. After the right-hand button is clicked, a second answer carries
        // code 2 and state 4.
        List<Answer> answers = call(cb -> new RealNameSubmitTask(app).submitRealName(cb, "Zhang3", VALID_ID, "", "", ""));
        assertEquals("3", answers.get(0).obj);
        assertEquals("姓名格式不正确", confirmMessage());
        confirmView("mixsdk_confirm_right").performClick();
        assertEquals(2, answers.get(1).code);
        assertEquals("4", answers.get(1).obj);
        // The failed submission stores no verified data and leaves the session flag at 3.
        assertNull(UserSession.getUserInfo().getVerifiedData());
        assertEquals("3", UserSession.getUserInfo().getIsIdVerified());
    }

    @Test
    public void submitPendingWaitsForTheDialogThenAnswers5() {
        signIn("alice");
        SystemTimerReceiver.setVerifiedData(null);
        // A shorter ID number is neither accepted nor refused. The task shows a waiting dialog,
        // marks verification as pending and sets the session flag to 2. It holds back the callback
        // until the button is clicked, then answers code 5.
        List<Answer> answers = start(cb -> new RealNameSubmitTask(app).submitRealName(cb, "张三", "110105491231002", "", "", ""));
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(answers.isEmpty());
        assertTrue(SystemTimerReceiver.isVerifyPending());
        assertEquals("2", UserSession.getUserInfo().getIsIdVerified());
        assertEquals("已提交实名认证信息，请等待认证结果~", confirmMessage());
        confirmView("mixsdk_confirm_right").performClick();
        assertEquals(5, answers.get(0).code);
    }

    @Test
    public void submitRefusalsWithState22And1() {
        // Three accounts verify the same ID first, so a fourth account submitting it gets a dialog
        // about the limit. It answers state 2 only after the click.
        for (String name : new String[]{"u1", "u2", "u3"}) {
            signIn(name);
            call(cb -> new RealNameSubmitTask(app).submitRealName(cb, "张三", VALID_ID, "", "", ""));
        }
        signIn("u4");
        List<Answer> answers = start(cb -> new RealNameSubmitTask(app).submitRealName(cb, "张三", VALID_ID, "", "", ""));
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing()
                && confirmMessage().startsWith("该身份证已认证3个账号"));
        assertTrue(answers.isEmpty());
        confirmView("mixsdk_confirm_right").performClick();
        assertEquals("2", answers.get(0).obj);

        // An empty name and ID are refused at once with state 1 and a toast asking for both.
        Answer missing = call(cb -> new RealNameSubmitTask(app).submitRealName(cb, "", "", "", "", "")).get(0);
        assertEquals(2, missing.code);
        assertEquals("1", missing.obj);
        assertEquals("请填写真实姓名和身份证号", ShadowToast.getTextOfLatestToast());
        // With the server down, obj is null and the failure toast is shown; the same submit is
        // then also run with a null callback.
        server.stop();
        Answer failed = call(cb -> new RealNameSubmitTask(app).submitRealName(cb, "张三", VALID_ID, "", "", "")).get(0);
        assertNull(failed.obj);
        assertEquals("(MixSDK)实名认证失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        runWithoutCallback(() -> new RealNameSubmitTask(app).submitRealName(null, "张三", VALID_ID, "", "", ""));
    }

    @Test
    public void verifyTaskPassesTheFailedInfoWithoutADialog() {
        signIn("alice");
        Dialog before = ShadowDialog.getLatestDialog();
        // An ID that fails the check gives code 2 with the failed info in obj and only a toast. No
        // dialog is shown: the latest dialog is the same one as before the call.
        Answer failed = call(cb -> new RealNameVerifyTask(app).verifyRealName(cb, "张三", "110105194912310021", "0")).get(0);
        assertEquals(2, failed.code);
        assertEquals("0", ((RealNameVerifiedInfo) failed.obj).getIsIdVerified());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("身份证号码校验失败", ShadowToast.getTextOfLatestToast());
        // The valid ID then succeeds and sets both the session flag and the receiver's name.
        assertEquals(1, call(cb -> new RealNameVerifyTask(app).verifyRealName(cb, "张三", VALID_ID, "0")).get(0).code);
        assertEquals("1", UserSession.getUserInfo().getIsIdVerified());
        assertEquals("张三", SystemTimerReceiver.getVerifiedData().getRealName());
    }
}
