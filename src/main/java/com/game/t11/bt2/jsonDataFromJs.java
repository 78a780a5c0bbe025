/*
 * Holds one role report from the JS game. It has only getters and no constructor that sets fields,
 * so something outside must write the private fields. Any field left unfilled stays null, or 0 for
 * type.
 */
package com.game.t11.bt2;

/** A role report sent by the JS game; type 0 create, 1 enter, 2 level up. */
class jsonDataFromJs {
    private int type;
    private String roleId;
    /**
     * Level, create time, balance and level-up time are kept as text, and no number parsing
     * happens here.
     */
    private String roleLevel;
    private String serverId;
    private String roleName;
    private String serverName;
    private String createRoleTime;
    private String balance;
    private String partyName;
    private String roleUpLevelTime;

    public int getType() {
        return type;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getCreateRoleTime() {
        return createRoleTime;
    }

    public String getBalance() {
        return balance;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getRoleUpLevelTime() {
        return roleUpLevelTime;
    }

    @Override
    public String toString() {
        // Lists every field for logging, and null fields print as "null".
        return "jsonDataFromJs{type=" + type + ", roleId=" + roleId + ", roleLevel=" + roleLevel + ", serverId=" + serverId + ", roleName=" + roleName + ", serverName=" + serverName + ", createRoleTime=" + createRoleTime + ", balance=" + balance + ", partyName=" + partyName + ", roleUpLevelTime=" + roleUpLevelTime + "}";
    }
}
