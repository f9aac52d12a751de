package com.dranolix.gamesdk.callback;

import com.dranolix.gamesdk.model.params.OUniUserInfo;

/** Stand-in for the game SDK's callback of the same name. */
public interface OUniLoginCallBack {
    void onLoginSuccess(OUniUserInfo userInfo);
    void onLoginFailed();
    void onLoginCanceled();
}
