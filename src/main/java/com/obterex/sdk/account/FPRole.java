/*
 * Plain holder of a game role's nickname and avatar for display.
 */
package com.obterex.sdk.account;

/**
 * 游戏角色信息，绑定账号时展示
 */
public class FPRole {
    public String nickName;
    public String avatar;
}
