/*
 * Builds the community page URL from the base address and path, the encoded user fields and the
 * optional article arguments, and fixes the reported SDK version. The base address and path follow
 * orientation, which the init calls set: 0 selects baseUrl with path, and any other value selects
 * baseUrlV2 with pathV2.
 */
package com.lorlabex.sdk_community;

import android.text.TextUtils;

import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.KGHttp;

public final class KGConfigImpl extends KGConfig {

    @Override
    public String getH5Url(String articleId, String articleType, String extend) {
        final String baseUrl = orientation == 0 ? this.baseUrl : this.baseUrlV2;
        final StringBuilder url = new StringBuilder();
        // Each user value goes through KGHttp.encode before it is joined. top is the notch width
        // plus 14 times UIUtil.calculateScale against 1280x720, truncated to int; for example, a
        // scale of 1.25 and notch width 0 give top=17. bottom is always 0.
        url.append(baseUrl)
                .append("/").append(orientation == 0 ? path : pathV2).append("?")
                .append("gameid=").append(KGHttp.encode(userInfo.gameId)).append("&")
                .append("sid=").append(KGHttp.encode(userInfo.serverId)).append("&")
                .append("fpid=").append(KGHttp.encode(userInfo.fpid)).append("&")
                .append("uid=").append(KGHttp.encode(userInfo.gameUid)).append("&")
                .append("os=").append(KGHttp.encode(os)).append("&")
                .append("channel=").append(KGHttp.encode(userInfo.pkgChannel)).append("&")
                .append("lang=").append(KGHttp.encode(userInfo.lang)).append("&")
                .append("game_token=").append(KGHttp.encode(userInfo.gameToken)).append("&")
                .append("sdk_version=").append(KGHttp.encode(sdkVersion())).append("&")
                .append("track_key=").append(KGHttp.encode(biTrackKey)).append("&")
                .append("name=").append(KGHttp.encode(userInfo.name)).append("&")
                .append("avatar=").append(KGHttp.encode(userInfo.avatar)).append("&")
                .append("portrait=").append(KGHttp.encode(userInfo.portrait)).append("&")
                .append("server_time=").append(KGHttp.encode(userInfo.serverTime)).append("&")
                .append("city_lv=").append(KGHttp.encode(userInfo.cityLV)).append("&")
                .append("lord_lv=").append(KGHttp.encode(userInfo.lordLV)).append("&")
                .append("vip_lv=").append(KGHttp.encode(userInfo.vipLV))
                .append("&top=").append(Util.getMaxNotchWidth() + (int)(14F * UIUtil.calculateScale(new int[]{1280, 720})))
                .append("&bottom=").append(0)
        ;

        // Article arguments are appended only when non-empty, so both null (no parameters) and ""
        // (absent keys) leave them out.
        if (!TextUtils.isEmpty(articleType)) {
            url.append("&article_type=").append(KGHttp.encode(articleType));
        }

        if (!TextUtils.isEmpty(articleId)) {
            url.append("&article_id=").append(KGHttp.encode(articleId));
        }

        if (!TextUtils.isEmpty(extend)) {
            url.append("&extend=").append(KGHttp.encode(extend));
        }
        return url.toString();
    }

    /*** @return -> 适配 SDK Version */
    @Override
    public String sdkVersion() {
        // Fixed value sent as sdk_version in every request, every signature and every page URL.
        return "2.4";
    }
}
