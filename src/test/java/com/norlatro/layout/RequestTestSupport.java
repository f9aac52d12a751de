package com.norlatro.layout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norlatro.backend.StandInServer;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.AppConfig;
import com.norlatro.layout.data.UserSession;
import com.norlatro.layout.request.AccountLoginRequest;
import com.pudding.toast.ToastUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Each test gets its own stand-in backend, and the SDK starts signed out. */
public abstract class RequestTestSupport {
    protected StandInServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        server = new StandInServer(0);
        server.start();
        // Set from the running server, so the code under test sends its requests there.
        System.setProperty("norlatro.api.url", server.url());
        app = RuntimeEnvironment.getApplication();
        ToastUtils.init(app);
        // Statics survive between tests, so the session and both flags are set anew each time;
        // signIn changes IS_JUHE.
        UserSession.setUserInfo(null);
        AppConfig.IS_JUHE = true;
        AppConfig.IS_V2_JH = true;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as Android would while a request runs. */
    public static void await(BooleanSupplier condition) {
        // Wall-clock deadline of 5 s; the looper runs once more after the loop so work queued by
        // the last check is done before the final assertion.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs a request that has no callback to its end: its background work on this thread, then its answer. */
    public static void runWithoutCallback(Runnable request) {
        // AsyncTask background work runs inline on this thread; the executor is put back to the
        // default before the answer is delivered on the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        request.run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One callback answer: its code and object. */
    public static class Answer {
        public final int code;
        public final Object obj;

        Answer(int code, Object obj) {
            this.code = code;
            this.obj = obj;
        }
    }

    /** Starts a request with a callback that records its answers. */
    public static List<Answer> start(Consumer<ActionCallBack> request) {
        List<Answer> answers = new ArrayList<>();
        // Answers are added in the order the callback receives them.
        request.accept((code, obj) -> answers.add(new Answer(code, obj)));
        return answers;
    }

    /** Starts a request and waits for its first answer. */
    public static List<Answer> call(Consumer<ActionCallBack> request) {
        List<Answer> answers = start(request);
        // Returns on the first answer; later ones may still be added to the list.
        await(() -> !answers.isEmpty());
        return answers;
    }

    /** Registers a channel account and keeps it as the session's user, as the SDK's login does. */
    protected UserInfo signIn(String name) {
        return signIn(name, null);
    }

    protected UserInfo signIn(String name, String appId) {
        // The login runs with IS_JUHE false, and the flag is true again before the answer is read.
        AppConfig.IS_JUHE = false;
        Answer answer = call(cb -> new AccountLoginRequest(app).login(name, "secret1", appId, cb)).get(0);
        AppConfig.IS_JUHE = true;
        // Only the first answer is used; its object must be a HashMap holding the user under
        // CHANNEL_KEY.
        UserInfo user = (UserInfo) ((HashMap<?, ?>) answer.obj).get(AccountLoginRequest.CHANNEL_KEY);
        UserSession.setUserInfo(user);
        return user;
    }
}
