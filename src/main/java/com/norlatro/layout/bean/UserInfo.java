/*
 * Mutable record of the logged-in user: names, the session token and access and refresh tokens,
 * verification state and data, the speed config and agreement update flags. UserSession keeps one
 * instance, and ApiClient.post reads its token for every request.
 */
package com.norlatro.layout.bean;

/**
 * 用户信息
 */
public class UserInfo {
    private String userName;
    /**
     * When non-null, ApiClient.post sends this as the first form field, named token.
     */
    private String token;
    private String account;
    private String accessToken;
    private String refreshToken;
    private String isIdVerified;
    /**
     * Holds the RealNameInfo by reference; RealNameInfo.newInstance gives an independent copy.
     */
    private RealNameInfo verifiedData;
    private H5SpeedConfig h5SpeedConfig;
    /**
     * Unlike the other fields it has no setter, so code here can only read it.
     */
    private Protocol newProtocol;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getIsIdVerified() {
        return isIdVerified;
    }

    public void setIsIdVerified(String isIdVerified) {
        this.isIdVerified = isIdVerified;
    }

    public RealNameInfo getVerifiedData() {
        return verifiedData;
    }

    public void setVerifiedData(RealNameInfo verifiedData) {
        this.verifiedData = verifiedData;
    }

    public H5SpeedConfig getH5SpeedConfig() {
        return h5SpeedConfig;
    }

    public void setH5SpeedConfig(H5SpeedConfig h5SpeedConfig) {
        this.h5SpeedConfig = h5SpeedConfig;
    }

    public Protocol getNewProtocol() {
        return newProtocol;
    }
}
