package com.obterex.sdk.account.view.user_center.item;

/**
 * One row of the setting page.
 */
public class SettingData {
    public String title;
    public String desc;
    public String icon;

    public SettingData(String title, String desc, String icon) {
        this.title = title;
        this.desc = desc;
        this.icon = icon;
    }
}
