/*
 * List of vouchers usable for a payment, returned without copying.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.VoucherInfo;
import java.util.ArrayList;

/**
 * 支付可用的代金券列表
 */
public class PayVoucherListResponse {
    private ArrayList<VoucherInfo> list;

    public ArrayList<VoucherInfo> getList() {
        return list;
    }
}
