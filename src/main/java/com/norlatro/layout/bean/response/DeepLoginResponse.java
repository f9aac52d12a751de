/*
 * Extends ResultWrapper so state and msg parse from the same JSON level as token, username and the
 * speed config; ApiClient.deepLogin takes its class.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.H5SpeedConfig;

/**
 * 聚合登录的返回，用户信息与state、msg同在一层
 */
public class DeepLoginResponse extends ResultWrapper {
    private String token;
    private String username;
    private H5SpeedConfig h5SpeedConfig;

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public H5SpeedConfig getH5SpeedConfig() {
        return h5SpeedConfig;
    }
}
