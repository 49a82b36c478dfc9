/*
 * Mutable holder for a single creation-time string with no validation or formatting; toString
 * prints that string inside single quotes.
 */
package com.belbevo.sdk.bean;

/**
 * 采集上报数据.
 */
public class CollectData {
    private String createTime; // 创建时间.

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "CollectData{" + "createTime='" + createTime + '\'' + '}';
    }
}
