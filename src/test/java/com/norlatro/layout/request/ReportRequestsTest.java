/*
 * Checks the reporting requests mostly through what they log under the Logger tag. Device
 * activation takes no callback, so the test awaits its log line. The tracking upload both answers
 * a callback and logs a refusal. MessageNotifier's broadcast is checked through an Observer.
 */
package com.norlatro.layout.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlatro.layout.RequestTestSupport;
import com.norlatro.layout.util.notify.MessageNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class ReportRequestsTest extends RequestTestSupport {

    /**
     * True when any line logged under the Logger tag equals msg exactly.
     */
    private static boolean logged(String msg) {
        return ShadowLog.getLogsForTag("Logger").stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void deviceActivationLogsItsOutcome() {
        new DeviceActivateTask(app).activateDevice();
        await(() -> logged("MixSDK设备激活信息：提交成功"));
        // With the server stopped, the same activation logs the failure message instead.
        server.stop();
        new DeviceActivateTask(app).activateDevice();
        await(() -> logged("MixSDK设备激活信息：提交失败：(MixSDK)设备激活信息失败"));
    }

    @Test
    public void trackingUploadAnswersAndLogsARefusal() {
        assertEquals(1, call(cb -> new TrackingRequest(app).uploadTrackingData("huawei", "{\"step\":1}", cb)).get(0).code);
        // An empty channel is refused with code 2, the message is placed in obj, and the same
        // message is logged.
        Answer refused = call(cb -> new TrackingRequest(app).uploadTrackingData("", "{\"step\":1}", cb)).get(0);
        assertEquals(2, refused.code);
        assertEquals("渠道号不能为空", refused.obj);
        assertTrue(logged("MixSDK埋点数据：提交失败：渠道号不能为空"));
    }

    @Test
    public void messageNotifierBroadcastReachesObservers() {
        List<Object> received = new ArrayList<>();
        Observer observer = (o, arg) -> received.add(arg);
        MessageNotifier.getInstance().addObserver(observer);
        MessageNotifier.getInstance().broadcast("refresh");
        // The observer is removed from the shared singleton before the assertion, and the list
        // shows the broadcast argument arrived exactly once.
        MessageNotifier.getInstance().deleteObserver(observer);
        assertEquals(List.of("refresh"), received);
    }
}
