/*
 * Checked exception for a failed request, whose message BaseNoticeTask passes on to onError.
 */
package com.norlatro.layout.base;

/**
 * 请求异常，message为展示给用户的提示
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
