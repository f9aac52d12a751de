/*
 * Voucher list reply, with the list exposed without copying.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.VoucherInfo;
import java.util.ArrayList;

/**
 * 代金券列表
 */
public class VoucherListResponse {
    private ArrayList<VoucherInfo> list;

    public ArrayList<VoucherInfo> getList() {
        return list;
    }
}
