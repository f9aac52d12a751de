/*
 * Write-only game role description; ApiClient.getAdData turns it into JSON through Gson, which
 * reads the fields directly.
 */
package com.norlatro.layout.bean;

/**
 * 游戏角色
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    private String serverName;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
