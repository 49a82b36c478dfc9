/*
 * Plain holder for a game role event: the event kind, role and server identifiers, level,
 * free-form extra text, creation time and an extra key-value map. Every value is stored as given,
 * with no checks. Level and creation time are kept as strings, so callers format them.
 */
package com.belbevo.sdk.channel;

import java.util.Map;

/**
 * 渠道游戏信息，记录角色在各阶段（登录、创建、更新、退出）的数据。
 */
public class ChannelGameInfo {
    /**
     * Event kinds for eventType are 1 login, 2 create, 3 update and 4 exit; the setter accepts any
     * int, so other values pass through unchecked.
     */
    public static final int EVENT_ROLE_LOGIN = 1;

    public static final int EVENT_ROLE_CREATE = 2;

    public static final int EVENT_ROLE_UPDATE = 3;

    public static final int EVENT_ROLE_EXIT = 4;

    private int eventType;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * The level is text such as "12", not a number, so no range is enforced.
     */
    private String level;
    private String extra;
    private String createTime;
    /**
     * The setter keeps the caller's map reference, so later changes to that map show up here; the
     * field is null until set.
     */
    private Map<String, String> extraParams;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * Quotes the string fields but prints createTime and the map without quotes.
     */
    @Override
    public String toString() {
        return "ChannelGameInfo{" +
                "eventType=" + eventType +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", level='" + level + '\'' +
                ", extra='" + extra + '\'' +
                ", createTime=" + createTime +
                ", extraParams=" + extraParams +
                '}';
    }
}
