/*
 * Orientation codes compared with the SDK's screen type, and the stored-speed key.
 */
package com.dranolix.webshell.speed;

public class H5Contants {
    public static int SCREEN_LAND = 1;
    public static int SCREEN_PORT = 2;
    public static final String STRING_SPEED_DATA = "STRING_SPEED_DATA";
}
