/*
 * Describes one role event to be collected: an event type, the player and role identity, the
 * server, a level, a free-form extra string and a string map of custom parameters. Every setter
 * returns this, so calls can be chained in one expression. Custom parameters go in through
 * addExtraParam or addExtraParams, which both create the map first if it is null. They come back
 * out through getExtraParam, or as the live map from getExtraParams.
 */
package com.belbevo.sdk.open;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号信息采集
 */
public class CollectInfo {
    /**
     * 角色登录事件类型
     */
    public static final int EVENT_ROLE_LOGIN = 1;
    /**
     * 角色创建事件类型
     */
    public static final int EVENT_ROLE_CREATE = 2;
    /**
     * 角色升级事件类型
     */
    public static final int EVENT_ROLE_LEVEL_UP = 3;
    /**
     * 角色点击退出事件类型
     */
    public static final int EVENT_ROLE_EXIT = 4;
    /**
     * 角色创建时间的自定义参数key
     * <p>
     * <b>注意</b>：使用addExtraParam或addExtraParams方法添加。
     */
    public static final String KEY_ROLE_CREATE_TIME = "CreateTime";

    /**
     * 事件类型
     */
    private int eventType;
    /**
     * 用户唯一标志
     */
    private String openId;
    /**
     * 角色ID
     */
    private String roleId;
    /**
     * 角色名称
     */
    private String roleName;
    /**
     * 服务器ID
     */
    private String serverId;
    /**
     * 服务器名称
     */
    private String serverName;
    /**
     * 角色等级
     */
    private String level;
    /**
     * 自定义参数
     */
    private Map<String, String> extraParams = new HashMap<>();
    /**
     * 扩展信息
     */
    private String extra;

    /**
     * A null or empty key is ignored and the map is left unchanged; a null value is stored as
     * given, and a repeated key overwrites the earlier value.
     */
    public CollectInfo addExtraParam(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return this;
        }
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        extraParams.put(key, value);
        return this;
    }

    /**
     * A null or empty map is ignored; otherwise every entry is copied in, and keys already present
     * take the new values, e.g. an existing CreateTime=1 merged with CreateTime=2 leaves
     * CreateTime=2.
     */
    public CollectInfo addExtraParams(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return this;
        }
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        extraParams.putAll(params);
        return this;
    }

    /**
     * Gives null for a null or empty key, for an empty map, and for an absent key; a key stored
     * with a null value also gives null, so those cases cannot be told apart here.
     */
    public String getExtraParam(String key) {
        if (!TextUtils.isEmpty(key) && extraParams != null && !extraParams.isEmpty()) {
            return extraParams.get(key);
        }
        return null;
    }

    public int getEventType() {
        return eventType;
    }

    /**
     * The value is not checked against the EVENT_ constants; any int is kept as given.
     */
    public CollectInfo setEventType(int eventType) {
        this.eventType = eventType;
        return this;
    }

    public String getOpenId() {
        return openId;
    }

    public CollectInfo setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public CollectInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public CollectInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public CollectInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public CollectInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getLevel() {
        return level;
    }

    public CollectInfo setLevel(String level) {
        this.level = level;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public CollectInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * Returns the map itself, not a copy, so changes the caller makes to it show up in this object
     * and in toString.
     */
    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    @Override
    public String toString() {
        return "CollectInfo{" +
                "eventType=" + eventType +
                ", openId='" + openId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", level='" + level + '\'' +
                ", extra='" + extra + '\'' +
                ", extraParams=" + extraParams +
                '}';
    }
}
