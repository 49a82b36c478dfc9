/*
 * Request to the path "user/role/log" whose data object is read into a CollectData carrying only
 * its createTime string.
 */
package com.belbevo.sdk.api;

import com.belbevo.sdk.bean.CollectData;
import com.belbevo.sdk.util.JsonUtils;

import org.json.JSONObject;

public class UserRoleLogApi extends ApiRequest{

    @Override
    protected CollectData parseData(String dataStr) throws Exception {
        return parseCollectData(dataStr);
    }

    @Override
    protected String getPath() {
        return "user/role/log";
    }

    @Override
    protected String getApiName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void execute() {
        super.execute();
    }

    /**
     * dataStr must be a JSON object; "" or any other text makes JSONObject throw, which ApiRequest
     * reports as RESPONSE_PARSE_FAILED.
     */
    protected CollectData parseCollectData(String dataStr) throws Exception {
        JSONObject jsonObject = new JSONObject(dataStr);
        CollectData data = new CollectData();
        data.setCreateTime(JsonUtils.getString(jsonObject, "createTime"));
        return data;
    }
}
