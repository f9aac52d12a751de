package com.dranolix.gamesdk.model.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the game SDK's payment order: the values that the shell sets, shown by toString.
 */
public class OUniPayParams {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setUserName(String userName) {
        values.put("userName", userName);
    }

    public void setAmount(double amount) {
        values.put("amount", amount);
    }

    public void setOrderId(String orderId) {
        values.put("orderId", orderId);
    }

    public void setRoleName(String roleName) {
        values.put("roleName", roleName);
    }

    public void setRoleId(String roleId) {
        values.put("roleId", roleId);
    }

    public void setProductName(String productName) {
        values.put("productName", productName);
    }

    public void setProductDesc(String productDesc) {
        values.put("productDesc", productDesc);
    }

    public void setGameServerName(String gameServerName) {
        values.put("gameServerName", gameServerName);
    }

    public void setGameServerId(String gameServerId) {
        values.put("gameServerId", gameServerId);
    }

    public void setExtra(String extra) {
        values.put("extra", extra);
    }

    public void setProductId(String productId) {
        values.put("productId", productId);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
