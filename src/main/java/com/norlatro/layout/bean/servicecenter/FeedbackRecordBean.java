package com.norlatro.layout.bean.servicecenter;

/**
 * 用户反馈记录
 */
public class FeedbackRecordBean {
}
