/*
 * Single callback taking an integer result code and an untyped payload.
 */
package com.norlatro.layout.callback.function;

/**
 * 请求结果回调：code 1 成功，2 失败，其余取值见各请求任务
 */
public interface ActionCallBack {
    void onActionResult(int code, Object obj);
}
