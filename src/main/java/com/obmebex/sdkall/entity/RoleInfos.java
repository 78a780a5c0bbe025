/*
 * Mutable holder for one game role's report, with no checks in any setter. Every field except
 * infoType is text, including level, balance and the two times, so nothing here parses or
 * range-checks them. AllMainRequest keeps the last object passed to sdkRoleInfo and reads only its
 * serverId, when it builds an order.
 */
package com.obmebex.sdkall.entity;

/** A role the game reports; infoType 0 create, 1 enter, 2 level up. */
public class RoleInfos {
    /**
     * A plain int, so it is 0 when never set, and any other value is stored as given.
     */
    private int infoType;
    private String roleId;
    private String roleLevel;
    private String serverId;
    private String roleName;
    private String serverName;
    private String createRoleTime;
    /**
     * Kept as text; nothing in this class treats it as a number.
     */
    private String balance;
    private String partyName;
    private String roleUpLevelTime;

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getCreateRoleTime() {
        return createRoleTime;
    }

    public void setCreateRoleTime(String createRoleTime) {
        this.createRoleTime = createRoleTime;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleUpLevelTime() {
        return roleUpLevelTime;
    }

    public void setRoleUpLevelTime(String roleUpLevelTime) {
        this.roleUpLevelTime = roleUpLevelTime;
    }

    @Override
    public String toString() {
        // Lists all ten fields in declaration order; a null field prints as the word null.
        return "RoleInfos{infoType=" + infoType + ", roleId=" + roleId + ", roleLevel=" + roleLevel + ", serverId=" + serverId + ", roleName=" + roleName + ", serverName=" + serverName + ", createRoleTime=" + createRoleTime + ", balance=" + balance + ", partyName=" + partyName + ", roleUpLevelTime=" + roleUpLevelTime + "}";
    }
}
