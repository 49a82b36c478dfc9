/*
 * Logs a user in at user/login and turns the JSON reply into a UserData. checkResponse replaces
 * any reply lacking openId or token with a RESPONSE_DATA_INVALID error. On success, notifySuccess
 * routes through saveUserData, which stores the last account, the login token and the user data
 * before the callback runs. Only errors that ErrorMessages.isRetryable accepts are retried, at
 * most twice with a delay value of 1.
 */
package com.belbevo.sdk.api;

import android.text.TextUtils;

import com.belbevo.sdk.bean.LoginToken;
import com.belbevo.sdk.bean.UserData;
import com.belbevo.sdk.convert.ChannelAccount;
import com.belbevo.sdk.core.AppHelper;
import com.belbevo.sdk.core.ConfigManager;
import com.belbevo.sdk.core.ErrorMessages;
import com.belbevo.sdk.open.ExError;
import com.belbevo.sdk.util.JsonUtils;
import com.belbevo.sdk.util.StringUtils;

import org.json.JSONObject;

public class UserLoginApi extends ApiRequest<UserData> {

    /**
     * Persists the login first. saveUserData calls super.notifySuccess at its end.
     */
    @Override
    protected void notifySuccess(UserData data) {
        saveUserData(data);
    }

    @Override
    protected UserData parseData(String data) throws Exception {
        return parseUserData(data);
    }

    @Override
    protected String getPath() {
        return "user/login";
    }

    @Override
    protected String getApiName() {
        // The log name comes from the runtime class, so a subclass logs under its own name.
        return getClass().getSimpleName();
    }

    @Override
    protected boolean shouldRetry(ExError ex) {
        return ErrorMessages.isRetryable(ex);
    }

    @Override
    protected int getMaxRetry() {
        return 2;
    }

    @Override
    protected int getRetryDelay() {
        return 1;
    }

    /**
     * Order matters. The last user, the token and the user data are saved, and the config is
     * persisted, all before super.notifySuccess. This lets the callback see the stored user.
     */
    protected void saveUserData(UserData data) {
        AppHelper.saveLastUserInfo(new ChannelAccount(data.getOpenId(), data.getChannelUID()));

        LoginToken.saveToken(new LoginToken(data.getOpenId(), data.getChannelUID(), data.getToken()));
        // 保存数据
        ConfigManager.getInstance().getGlobalData(context).setUserData(data);
        ConfigManager.getInstance().save(context);
        super.notifySuccess(data);
    }

    protected UserData parseUserData(String data) throws Exception {
        final JSONObject json = new JSONObject(data);
        UserData ud = new UserData();
        ud.setOpenId(JsonUtils.getString(json, "openId"));
        ud.setToken(JsonUtils.getString(json, "token"));
        ud.setSign(JsonUtils.getString(json, "sign"));
        ud.setTimestamp(JsonUtils.getString(json, "ts"));
        ud.setZoneId(JsonUtils.getString(json, "zoneId"));

        ud.setChannelUID(JsonUtils.getString(json, "channelUid"));
        ud.setExtraJson(JsonUtils.getString(json, "channelExtJson"));
        ud.setBirthday(JsonUtils.getString(json, "birthday"));
        // -1 marks a reply without isRealName, which sends the code down the birthday fallback.
        int auth = JsonUtils.getInt(json, "isRealName", -1);

        // With the flag present, only 1 counts as real-name verified, e.g. 0 gives auth false and
        // guest true. Without it, any non-empty birthday counts as verified. In both cases guest
        // is the reverse of auth.
        if (auth != -1) {
            ud.setAuth(auth == 1);
            ud.setGuest(!ud.isAuth());
        } else {
            ud.setAuth(!TextUtils.isEmpty(ud.getBirthday()));
            ud.setGuest(!ud.isAuth());
        }
        return ud;
    }

    @Override
    protected ApiResponse<UserData> checkResponse(ApiResponse<UserData> response) {
        // A null parse result or an empty openId or token makes the reply count as a failure, so
        // saveUserData never runs with an unusable login.
        if (response.getData() == null ||
                StringUtils.isAnyEmpty(response.getData().getOpenId(),
                        response.getData().getToken())) {
            // 字段缺失, 或openId、token为空
            response.setCode(ErrorMessages.RESPONSE_DATA_INVALID);
            response.setMsg(ErrorMessages.getMessage(context, ErrorMessages.RESPONSE_DATA_INVALID));
        }
        return response;
    }
}
