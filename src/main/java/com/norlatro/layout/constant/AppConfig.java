package com.norlatro.layout.constant;

/**
 * SDK配置
 */
public class AppConfig {
    /** 渠道注册后是否继续聚合登录 */
    public static boolean IS_JUHE = true;
    /** 聚合登录是否使用V2接口 */
    public static boolean IS_V2_JH = true;
    /** 调试模式，打印请求异常 */
    public static boolean DEBUG = false;
}
