/*
 * Receives the speed multiplier the user confirms or resets in the speed dialog.
 */
package com.dranolix.webshell.speed;

public interface ActionCallBack {
    void onActionResult(double speed);
}
