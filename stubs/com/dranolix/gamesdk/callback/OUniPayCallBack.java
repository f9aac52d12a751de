package com.dranolix.gamesdk.callback;

/** Stand-in for the game SDK's callback of the same name. */
public interface OUniPayCallBack {
    void onPaySuccess();
    void onPayFailed();
    void onPayCancel();
    void onPayChecking();
}
