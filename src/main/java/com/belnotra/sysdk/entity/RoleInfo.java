/*
 * Holds five role fields as strings. Each starts as an empty string, so a role built with the
 * no-argument constructor yields no null values, although the setters and the five-argument
 * constructor store whatever they are given. toParams turns the fields into form fields whose keys
 * differ from the field names in places (serverNAME, roleNAME). RoleInfoSubmitManager copies that
 * map and adds uid and app_uid before posting it.
 */
package com.belnotra.sysdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** Role data the game reports through BelnoTraGame.submitRoleInfo. */
public class RoleInfo {
    private String serverID = "";
    private String serverName = "";
    private String roleID = "";
    private String roleName = "";
    private String roleLevel = "";

    public RoleInfo() {
    }

    public RoleInfo(String serverID, String serverName, String roleID, String roleName, String roleLevel) {
        this.serverID = serverID;
        this.serverName = serverName;
        this.roleID = roleID;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
    }

    public String getServerID() { return serverID; }
    public void setServerID(String serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }

    /** Form fields of the role report. */
    public Map<String, String> toParams() {
        // LinkedHashMap keeps the insertion order, so serverID is always sent first and roleLevel
        // last.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("serverID", serverID);
        params.put("serverNAME", serverName);
        params.put("roleID", roleID);
        params.put("roleNAME", roleName);
        params.put("roleLevel", roleLevel);
        return params;
    }
}
