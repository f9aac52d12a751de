package com.pudding;

/** Stand-in for the utility library's constants. */
public class Constants {
    /** Folder of the pictures, under the app's Documents folder. */
    public static final String LOG_PIC_PATH = "LogPic";
}
