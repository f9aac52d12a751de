package com.dranolix.gamesdk.model.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game SDK's role report: the values that the shell sets, shown by toString.
 */
public class OUniRoleInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setRoleId(String roleId) {
        values.put("roleId", roleId);
    }

    public void setRoleName(String roleName) {
        values.put("roleName", roleName);
    }

    public void setServiceId(String serviceId) {
        values.put("serviceId", serviceId);
    }

    public void setServiceName(String serviceName) {
        values.put("serviceName", serviceName);
    }

    public void setRoleLevel(int roleLevel) {
        values.put("roleLevel", roleLevel);
    }

    public void setSubmitType(int submitType) {
        values.put("submitType", submitType);
    }

    public void setBalance(String balance) {
        values.put("balance", balance);
    }

    public void setVipLevel(String vipLevel) {
        values.put("vipLevel", vipLevel);
    }

    public void setRolePower(String rolePower) {
        values.put("rolePower", rolePower);
    }

    public void setRoleGender(String roleGender) {
        values.put("roleGender", roleGender);
    }

    public void setProfessionId(String professionId) {
        values.put("professionId", professionId);
    }

    public void setProfession(String profession) {
        values.put("profession", profession);
    }

    public void setOnLineState(int onLineState) {
        values.put("onLineState", onLineState);
    }

    public void setCountry(String country) {
        values.put("country", country);
    }

    public void setTowerLevel(String towerLevel) {
        values.put("towerLevel", towerLevel);
    }

    public void setRoleCoord(String roleCoord) {
        values.put("roleCoord", roleCoord);
    }

    public void setRoleIP(String roleIP) {
        values.put("roleIP", roleIP);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
