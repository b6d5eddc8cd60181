package com.obterex.sdk.account.view.user_center.item;

/**
 * One row of the account page: a bind type's title, what is bound (or "unbound"), and its icon.
 */
public class AccountData {
    public String title;
    public String display;
    public String icon;

    public AccountData(String title, String display, String icon) {
        this.title = title;
        this.display = display;
        this.icon = icon;
    }
}
