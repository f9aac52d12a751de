/*
 * Exercises the coin, voucher, feedback and trading requests. Each is first called without a
 * session, where it refuses with code 2 and the login toast, then again after signIn. In the
 * exchange test the order of steps matters: durations must be uploaded before ExchangeTask can
 * succeed, and the coin list is read afterwards. Records and trades are seeded per account on the
 * server, which shows that results are filtered by account, by type and by date range.
 */
package com.norlatro.layout.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlatro.layout.RequestTestSupport;
import com.norlatro.layout.bean.ExchangeInfo;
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

    /**
     * Status of the first voucher in a VoucherListResponse; this throws if the list is empty.
     */
    private static int firstStatus(Object response) {
        List<VoucherInfo> list = ((VoucherListResponse) response).getList();
        return list.get(0).getVoucherStatus();
    }

    /**
     * Reloads the signed-in account's coin list on every call, so it reflects any exchange made
     * before the call.
     */
    private List<ExclusiveCoinResponse.Coin> coins() {
        return ((ExclusiveCoinResponse) call(cb -> new ExclusiveCoinTask(app).loadExclusiveCoins(cb)).get(0).obj).getList();
    }

    @Test
    public void uploadedDurationsExchangeForExclusiveCoins() {
        assertEquals(2, call(cb -> new ExclusiveCoinTask(app).loadExclusiveCoins(cb)).get(0).code);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Signing in with app7 is what ties the coin earned later to that app id.
        signIn("alice", "app7");
        Answer refused = call(cb -> new ExchangeTask(app).exchangeCoins(cb)).get(0);
        assertEquals(2, refused.code);
        assertNull(refused.obj);
        assertTrue(coins().isEmpty());
        // Neither upload takes a callback, so their effect shows only when a later exchange
        // succeeds.
        new OnlineDurationUploadTask(app).uploadOnlineDuration("3000");
        new OnlineDurationSessionUploadTask(app).uploadOnlineDurationSession("s1", "3000");
        Answer exchanged = refused;
        // Retries up to 50 times because the uploads may not have reached the server yet. The loop
        // stops at the first code 1; if none comes, exchanged keeps the refused answer and the
        // cast below fails.
        for (int tries = 0; tries < 50 && exchanged.code != 1; tries++) {
            exchanged = call(cb -> new ExchangeTask(app).exchangeCoins(cb)).get(0);
        }
        assertEquals("1", ((ExchangeInfo) exchanged.obj).getStatus());
        assertEquals("(MixSDK)积分兑换成功，请到个人中心-我的存号箱查收", ShadowToast.getTextOfLatestToast());
        // The coin earned carries the sign-in app id app7 and the amount 10.
        assertEquals("app7", coins().get(0).getAppId());
        assertEquals(10, coins().get(0).getAmount());
    }

    @Test
    public void feedbackAndTradingRecordsOfTheAccount() {
        // This refusal puts the login message in obj instead of only showing a toast.
        assertEquals("请先登录", call(cb -> new FeedbackRecordTask(app).queryFeedbackRecords(1, 10, 0, 0, cb)).get(0).obj);
        assertEquals(2, call(cb -> new TradingCenterTask(app).loadTradingRecords(cb, "2026-01-01", "2026-02-01", 1, 20)).get(0).code);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The query below passes 2 as its third argument and gets back only this account's record
        // added with 2. The other account's record with the same value is left out.
        server.addFeedbackRecord("alice", 1, 0, "充值未到账");
        server.addFeedbackRecord("alice", 2, 1, "游戏闪退");
        server.addFeedbackRecord("bob", 2, 1, "无法登录");
        // Only the first of these trades lies in the queried range, so the trade query returns one
        // result, order1.
        server.addTrade("alice", "order1", "6.00", "2026-01-10");
        server.addTrade("alice", "order2", "30.00", "2026-03-01");
        signIn("alice");
        List<FeedbackRecordBean.Record> records = ((FeedbackRecordBean) call(cb ->
                new FeedbackRecordTask(app).queryFeedbackRecords(1, 10, 2, 0, cb)).get(0).obj).getList();
        assertEquals(1, records.size());
        assertEquals("游戏闪退", records.get(0).getContent());
        List<TradingCenterResponse.Trade> trades = ((TradingCenterResponse) call(cb ->
                new TradingCenterTask(app).loadTradingRecords(cb, "2026-01-01", "2026-02-01", 1, 20)).get(0).obj).getList();
        assertEquals(1, trades.size());
        assertEquals("order1", trades.get(0).getOrderId());
        assertEquals("6.00", trades.get(0).getAmount());
    }

    @Test
    public void voucherListsShiftOnlyTheUnusableStatuses() {
        signIn("alice");
        // The same first voucher reads status 12 in the general list but 0 in the pay list and in
        // the paged list.
        assertEquals(12, firstStatus(call(cb -> new VoucherListTask(app).loadVoucherList(cb, "app", 1, 10)).get(0).obj));
        PayVoucherListResponse pay = (PayVoucherListResponse) call(cb -> new VoucherListTask(app).loadPayVoucherList(cb, "alice", 1, 10)).get(0).obj;
        assertEquals(2, pay.getList().size());
        assertEquals(0, pay.getList().get(0).getVoucherStatus());
        // With a page size of 1, pages 1 and 2 each hold one voucher, and the second voucher has
        // status 2. Page 0 is refused with code 2.
        assertEquals(0, firstStatus(call(cb -> new PagedVoucherListTask(app).loadPagedVoucherList(cb, "alice", 1, 1)).get(0).obj));
        assertEquals(2, firstStatus(call(cb -> new PagedVoucherListTask(app).loadPagedVoucherList(cb, "alice", 2, 1)).get(0).obj));
        assertEquals(2, call(cb -> new PagedVoucherListTask(app).loadPagedVoucherList(cb, "alice", 0, 1)).get(0).code);
    }

    @Test
    public void voucherCodeAddsAVoucher() {
        signIn("alice");
        Answer redeemed = call(cb -> new VoucherExchangeTask(app).exchangeVoucher(cb, "VIP2026")).get(0);
        // A valid code adds a third voucher to the two the account already holds.
        assertEquals(3, ((VoucherListResponse) redeemed.obj).getList().size());
        assertEquals(2, call(cb -> new VoucherExchangeTask(app).exchangeVoucher(cb, "NOSUCHCODE")).get(0).code);
        assertEquals("兑换码无效或已使用", ShadowToast.getTextOfLatestToast());
    }
}
