/*
 * Mutable configuration holder handed to the account SDKs. The constructor sets the defaults: API
 * version "v1", every feature flag off, the GLOBAL area, and privacy not agreed. merge overlays
 * another instance field by field, and the two privacy methods set the consent flag.
 */
package com.obterex.sdk.account;

import java.util.Arrays;

public final class FPInfo {

    public String AppId;
    public String AppSecret;
    public String ApiKey;
    public byte[] ApiIV;
    public String ApiVersion;
    public String ServerUrl;
    public String lang;
    public String SmVOrganization;
    public String SmVAppid;
    public String fpDeviceId;
    public String fpDeviceToken;
    public boolean isOpenSwitch;
    public boolean isOpenGuest;
    public boolean isFromFPXSDK;
    public boolean isDeleteAccountEnable;
    public String googleClientId;
    //游戏地区
    public FPAccountAreaEnum gameArea;
    //别名+用户协议是否同意，默认为国际服都同意
    public boolean isDefaultPrivacyAgree;

    public FPInfo(){
        ApiVersion = "v1";
        isOpenSwitch = false;
        isOpenGuest = false;
        isFromFPXSDK = false;
        isDeleteAccountEnable = false;
        gameArea = FPAccountAreaEnum.GLOBAL;
        isDefaultPrivacyAgree = false;
    }

    /**
     * Sets consent directly, whatever gameArea is.
     */
    public void agreePrivacy(){
        //用户同意了别名隐私协议
        isDefaultPrivacyAgree = true;
    }

    /**
     * GLOBAL gives true and any other area gives false, which overwrites an earlier agreePrivacy
     * call.
     */
    public void restoreAgreePrivacy(){
        //调用默认的隐私协议，国际服都同意，国内的不用
        if (gameArea == FPAccountAreaEnum.GLOBAL){
            isDefaultPrivacyAgree = true;
        }else {
            isDefaultPrivacyAgree = false;
        }
    }

    /**
     * other must not be null. Non-empty strings from other replace the current ones, while boolean
     * flags can only be switched on. For example, a local isOpenGuest of true stays true when
     * other has false, and false becomes true when other has true. ApiVersion and
     * isDefaultPrivacyAgree are never merged.
     */
    public void merge(FPInfo other){
        if (other.AppId!= null && !other.AppId.isEmpty()){
            AppId = other.AppId;
        }
        if (other.AppSecret!= null && !other.AppSecret.isEmpty()){
            AppSecret = other.AppSecret;
        }
        if (other.ApiKey!= null && !other.ApiKey.isEmpty()){
            ApiKey = other.ApiKey;
        }
        if (other.isOpenSwitch){
            isOpenSwitch = true;
        }
        if (other.isOpenGuest){
            isOpenGuest = true;
        }
        if (other.isFromFPXSDK){
            isFromFPXSDK = true;
        }
        if (other.isDeleteAccountEnable){
            isDeleteAccountEnable = true;
        }
        if (other.ServerUrl!= null && !other.ServerUrl.isEmpty()){
            ServerUrl = other.ServerUrl;
        }
        if (other.lang!= null && !other.lang.isEmpty()){
            lang = other.lang;
        }
        if (other.googleClientId!= null && !other.googleClientId.isEmpty()){
            googleClientId = other.googleClientId;
        }
        if (other.SmVOrganization!= null && !other.SmVOrganization.isEmpty()){
            SmVOrganization = other.SmVOrganization;
        }
        if (other.SmVAppid!= null && !other.SmVAppid.isEmpty()){
            SmVAppid = other.SmVAppid;
        }
        if (other.fpDeviceId!= null && !other.fpDeviceId.isEmpty()){
            fpDeviceId = other.fpDeviceId;
        }
        if (other.fpDeviceToken!= null && !other.fpDeviceToken.isEmpty()){
            fpDeviceToken = other.fpDeviceToken;
        }
        // Any non-null area from other is taken, so merging can move a GLOBAL config to another
        // area.
        if (other.gameArea != null && gameArea != other.gameArea){
            gameArea = other.gameArea;
        }
        // The array reference itself is assigned. A 9-byte IV is taken, while an 8-byte or shorter
        // one leaves the current IV in place.
        if (other.ApiIV != null && other.ApiIV.length > 8){
            ApiIV = other.ApiIV;
        }
    }

    @Override
    public String toString() {
        return "FPInfo{" +
                "AppId='" + AppId + '\'' +
                ", AppSecret='" + AppSecret + '\'' +
                ", ApiKey='" + ApiKey + '\'' +
                ", ApiIV=" + Arrays.toString(ApiIV) +
                ", ApiVersion='" + ApiVersion + '\'' +
                ", ServerUrl='" + ServerUrl + '\'' +
                ", lang='" + lang + '\'' +
                ", SmVOrganization='" + SmVOrganization + '\'' +
                ", SmVAppid='" + SmVAppid + '\'' +
                ", fpDeviceId='" + fpDeviceId + '\'' +
                ", fpDeviceToken='" + fpDeviceToken + '\'' +
                ", gameArea=" + gameArea +
                ", isDefaultPrivacyAgree=" + isDefaultPrivacyAgree +
                '}';
    }
}
