package com.norlatro.layout.bean;

/**
 * 游戏角色
 */
public class RoleInfo {
}
