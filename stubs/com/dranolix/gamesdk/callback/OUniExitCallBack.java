package com.dranolix.gamesdk.callback;

/** Stand-in for the game SDK's callback of the same name. */
public interface OUniExitCallBack {
    void onExit();
}
