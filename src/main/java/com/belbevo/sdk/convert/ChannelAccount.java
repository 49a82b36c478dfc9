/*
 * Holds an open ID and channel UID pair and converts it to and from a two-key JSON string.
 */
package com.belbevo.sdk.convert;

import android.text.TextUtils;

import com.belbevo.sdk.util.JsonUtils;

import org.json.JSONObject;

public class ChannelAccount
{
    private static final String TAG = ChannelAccount.class.getSimpleName();

    /** OpenId */
    private String openId;

    /** 渠道UID */
    private String channelUid;

    private static final String KEY_OPEN_ID = "OpenId";
    private static final String KEY_CHANNEL_UID = "ChannelUid";

    public ChannelAccount(String openId, String channelUid){
        this.openId=openId;
        this.channelUid=channelUid;
    }
    public String getOpenId()
    {
        return openId;
    }

    public String getChannelUid()
    {
        return channelUid;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    /**
     * Returns an empty string, never null, if building the JSON fails.
     */
    public String toJsonStr(){
        try
        {
            JSONObject jo = new JSONObject();
            jo.put(KEY_OPEN_ID, openId);
            jo.put(KEY_CHANNEL_UID, channelUid);
            return jo.toString();
        }
        catch (Exception e)
        {
        }
        return "";
    }

    /**
     * Returns null for empty input or unparsable JSON. Missing keys are read through
     * JsonUtils.getString, so their resulting values come from that helper.
     */
    public static ChannelAccount fromJson(String src){
        if(TextUtils.isEmpty(src)){
            return null;
        }
        try{
            JSONObject json = new JSONObject(src);
            String openId = JsonUtils.getString(json, KEY_OPEN_ID);
            String channelUid = JsonUtils.getString(json, KEY_CHANNEL_UID);
            return new ChannelAccount(openId,channelUid);
        }catch (Exception e){}
        return null;
    }

}
