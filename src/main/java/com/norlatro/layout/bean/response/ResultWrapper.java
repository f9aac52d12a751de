/*
 * Generic reply envelope in which data has the request-specific type T.
 */
package com.norlatro.layout.bean.response;

/**
 * 接口返回：state为"0"时成功，否则为服务端拒绝，msg为提示信息
 */
public class ResultWrapper<T> {
    private String state;
    private String msg;
    private T data;
    /**
     * The field name matches its JSON key, underscore included.
     */
    private Object download_notice_data;

    public String getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public Object getDownload_notice_data() {
        return download_notice_data;
    }

    public boolean isSuccess() {
        // Calling equals on the literal makes a missing state count as failure instead of
        // throwing.
        return "0".equals(state);
    }
}
