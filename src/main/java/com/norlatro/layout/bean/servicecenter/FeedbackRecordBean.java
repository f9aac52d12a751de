/*
 * Feedback history: a list of records whose type and status are integer codes and whose content is
 * text.
 */
package com.norlatro.layout.bean.servicecenter;

import java.util.ArrayList;

/**
 * 用户反馈记录
 */
public class FeedbackRecordBean {
    private ArrayList<Record> list;

    public ArrayList<Record> getList() {
        return list;
    }

    /**
     * 一条反馈：反馈类型、处理状态与内容
     */
    public static class Record {
        private int type;
        private int status;
        private String content;

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public String getContent() {
            return content;
        }
    }
}
