/*
 * Carries a user id plus free-form extra fields kept in a JSONObject, which addExtra fills one key
 * at a time.
 */
package com.belbevo.sdk.channel;

import com.belbevo.sdk.util.JsonUtils;

import org.json.JSONObject;

/**
 * 渠道用户信息类
 */
public class ChannelUserInfo {


    private String uid;                 //用户id
    private JSONObject extraJson;       //用户其它相关信息,json格式


    /**
     * The extras object is created here so addExtra works at once without a prior setter call.
     */
    public ChannelUserInfo() {
        this.extraJson = new JSONObject();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public JSONObject getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
    }

    @Override
    public String toString() {
        return "ChannelUserInfo{" +
                "uid='" + uid + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }

    /**
     * 添加其它的用户信息，key=数据字段名 value=数据值
     */
    public ChannelUserInfo addExtra(String key, Object value) {
        // Returns this so calls can be chained, for example addExtra("level", 3).addExtra("vip",
        // true).
        JsonUtils.put(this.extraJson, key, value);
        return this;
    }
}
