/*
 * Plain mutable holder for a player's open id, server id and name, and role id and name, with a
 * getter and setter for each of the five fields and a toString that prints them all.
 */
package com.belbevo.sdk.open;

public class BonusConfig {
    private String openId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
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

    @Override
    public String toString() {
        // A null field is printed as the text null inside the quotes, e.g. roleName='null',
        // because string concatenation turns a null reference into that text.
        return "BonusConfig{" +
                "openId='" + openId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                '}';
    }
}
