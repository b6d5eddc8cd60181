/*
 * Share helper for the "vk" social type that hands off to the VK Android app and supplies the
 * message shown when that app is absent.
 */
package com.lorlabex.sharesdk.vk;

import com.lorlabex.sharesdk.system.KGSystemShareHelper;

public class KGVKHelper extends KGSystemShareHelper {

    @Override
    public String getSocialType() {
        return "vk";
    }

    @Override
    protected String getShareTypePackageName() {
        return "com.vkontakte.android";
    }

    @Override
    protected String notInstallTip() {
        return "VK not installed!";
    }

}
