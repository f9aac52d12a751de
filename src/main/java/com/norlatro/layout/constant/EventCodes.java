/*
 * String event names for registration through the aggregate flow or through a channel.
 */
package com.norlatro.layout.constant;

/**
 * 上报给数据采集的事件类型
 */
public class EventCodes {
    public static final String EVENT_REGISTER_JUHE = "register_juhe";
    public static final String EVENT_REGISTER_CHANNEL = "register_channel";
}
