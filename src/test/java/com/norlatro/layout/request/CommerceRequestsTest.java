package com.norlatro.layout.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlatro.layout.RequestTestSupport;
import com.norlatro.layout.bean.VoucherInfo;
import com.norlatro.layout.bean.response.ExclusiveCoinResponse;
import com.norlatro.layout.bean.response.PayVoucherListResponse;
import com.norlatro.layout.bean.response.TradingCenterResponse;
import com.norlatro.layout.bean.response.VoucherListResponse;
import com.norlatro.layout.bean.servicecenter.FeedbackRecordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommerceRequestsTest extends RequestTestSupport {

    private static int firstStatus(Object response) {
        List<VoucherInfo> list = ((VoucherListResponse) response).getList();
        return list.get(0).getVoucherStatus();
    }

    @Test
    public void exchangeNeedsAHundredPoints() {
        signIn("alice");
        Answer refused = call(cb -> new ExchangeTask(app).exchangeCoins(cb)).get(0);
        assertEquals(2, refused.code);
        assertNull(refused.obj);
        new OnlineDurationUploadTask(app).uploadOnlineDuration("6000");
        Answer exchanged = refused;
        for (int tries = 0; tries < 50 && exchanged.code != 1; tries++) {
            exchanged = call(cb -> new ExchangeTask(app).exchangeCoins(cb)).get(0);
        }
        assertEquals("(MixSDK)积分兑换成功，请到个人中心-我的存号箱查收", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coinsFeedbackAndTradingRecords() {
        assertEquals(2, call(cb -> new ExclusiveCoinTask(app).loadExclusiveCoins(cb)).get(0).code);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        signIn("alice");
        assertTrue(call(cb -> new ExclusiveCoinTask(app).loadExclusiveCoins(cb)).get(0).obj instanceof ExclusiveCoinResponse);
        assertTrue(call(cb -> new FeedbackRecordTask(app).queryFeedbackRecords(1, 10, 0, 0, cb)).get(0).obj instanceof FeedbackRecordBean);
        assertEquals("分页参数错误", call(cb -> new FeedbackRecordTask(app).queryFeedbackRecords(0, 10, 0, 0, cb)).get(0).obj);
        assertTrue(call(cb -> new TradingCenterTask(app).loadTradingRecords(cb, "2026-01-01", "2026-02-01", 1, 20)).get(0).obj
                instanceof TradingCenterResponse);
        assertEquals(2, call(cb -> new TradingCenterTask(app).loadTradingRecords(cb, "2026-02-01", "2026-01-01", 1, 20)).get(0).code);
        assertEquals("查询日期不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voucherListsShiftOnlyTheUnusableStatuses() {
        signIn("alice");
        assertEquals(12, firstStatus(call(cb -> new VoucherListTask(app).loadVoucherList(cb, "app", 1, 10)).get(0).obj));
        assertTrue(call(cb -> new VoucherListTask(app).loadPayVoucherList(cb, "alice", 1, 10)).get(0).obj instanceof PayVoucherListResponse);
        assertEquals(0, firstStatus(call(cb -> new PagedVoucherListTask(app).loadPagedVoucherList(cb, "alice", 1, 1)).get(0).obj));
        assertEquals(2, firstStatus(call(cb -> new PagedVoucherListTask(app).loadPagedVoucherList(cb, "alice", 2, 1)).get(0).obj));
        assertEquals(2, call(cb -> new PagedVoucherListTask(app).loadPagedVoucherList(cb, "alice", 0, 1)).get(0).code);
    }

    @Test
    public void voucherCodeRedeemsOnce() {
        signIn("alice");
        Answer redeemed = call(cb -> new VoucherExchangeTask(app).exchangeVoucher(cb, "VIP2026")).get(0);
        assertEquals(3, ((VoucherListResponse) redeemed.obj).getList().size());
        assertEquals(2, call(cb -> new VoucherExchangeTask(app).exchangeVoucher(cb, "VIP2026")).get(0).code);
        assertEquals("兑换码无效或已使用", ShadowToast.getTextOfLatestToast());
    }
}
