package com.obterex.sdk.account;

/**
 * 游戏地区：CN 为国服，GLOBAL 为国际服
 */
public enum FPAccountAreaEnum {
    CN,
    GLOBAL
}
