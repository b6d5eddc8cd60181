/*
 * Holds the session state for the CMS web pages: the player's identity in UserInfo, the server
 * base URLs, the tab list, the info maps and a device-memory snapshot. The memory snapshot is
 * built from ActivityManager and Runtime at construction and again on reset. Package-private
 * setters fill UserInfo, and the URL builders then join a base URL with those identity fields as
 * query parameters. Because StringBuilder appends a null String as the text "null", the base URL
 * and user fields should be set before any URL is built. The gold and diamond setters store new
 * values and refresh the matching native window when it is open.
 */
package com.lorlabex.cms;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.lorlabex.cms.views.KGBrowserView;
import com.lorlabex.cms.views.KGGiftView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.http.KGHttp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KGCMSConfig {
    /**
     * Final, so reset() clears the fields of this same object instead of replacing it.
     */
    final public UserInfo                      userInfo;
    /**
     * Indexed by getTabUrl and setTabDot, so an index outside the list throws
     * IndexOutOfBoundsException; getTabInfos hands out this same list.
     */
    private final   ArrayList<TabInfo>         tabInfos;
    public          Map<String, KGCmsInfo>     activityInfos;
    public          Map<String, KGCmsInfo>     personalGiftInfos;
    public          Map<String, KGCmsInfo>     activityEntryInfos;
    public          String                     cmsBaseUrl;
    public          String                     activityBaseUrl;
    public          String                     anniversaryBaseUrl;
    public          String                     reservoirBaseUrl;
    public          String                     activityEntryBaseUrl;
    public          String                     reservoirSecret;
    public          String                     deviceInfoString;
    public          String                     deviceInfo;
    public          String                     sdkVersion;
    public          String                     defaultIapList;
    public          String                     appStoreIapList;
    public          String                     trackKey;
    public          long                       maskCancelSeconds;
    public          String                     windowBg;
    public          boolean                    isExistGiftBag;
    public          boolean                    hasShareRedDot;
    public          List<String>               supportPayChannel;
    public          int                        isUseDiamond;
    public           boolean                   isPreloadCms;
    public           boolean                   isPreloadActivity;
    public           boolean                   isPreloadPrg;

    /**
     * Stays null until setGoldCount is called; getGoldCount reports null or empty as "0".
     */
    private String goldCount;//代币数量
    private String diamondCount = "0";//兑换比例数量

    /**
     * The constructor sets the preload flags to true and maskCancelSeconds to 60, then takes the
     * first device snapshot, which reads from the activity returned by KGTools.getActivity().
     */
    KGCMSConfig(@Nullable String sdkVersion) {
        this.sdkVersion = sdkVersion;

        userInfo = new UserInfo();
        tabInfos = new ArrayList<>();
        supportPayChannel = new ArrayList<>();
        activityInfos = new ArrayMap<>();
        personalGiftInfos = new ArrayMap<>();
        activityEntryInfos = new ArrayMap<>();
        maskCancelSeconds = 60;
        isPreloadCms = true;
        isPreloadActivity = true;
        isPreloadPrg = true;
        initDeviceInfo();
    }

    /**
     * Builds a small JSON object of memory figures in MiB plus the device type and OS. The object
     * is kept twice: as raw text in deviceInfoString and URL-encoded in deviceInfo, which
     * getInitCmsUrl appends.
     */
    private void initDeviceInfo(){
        ActivityManager am = (ActivityManager) KGTools.getActivity().getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Integer division truncates, so 4,294,967,296 bytes gives 4096 and any remainder is
        // dropped.
        long deviceTotalMemory = memoryInfo.totalMem  / 1024 / 1024;
        long deviceAvailMemory = memoryInfo.availMem  / 1024 / 1024;
        // The division is done on longs before widening to float, so the value is always whole:
        // 268,435,456 bytes gives 256.0, never a fraction.
        float appMaxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        float appCurrentTotalMemory = Runtime.getRuntime().totalMemory() / 1024 / 1024;
        String deviceType = Build.MANUFACTURER + " " + Build.MODEL;
        JSONObject deviceInfo = new JSONObject();
        JsonUtil.put(deviceInfo,"device_total_memory", deviceTotalMemory);
        JsonUtil.put(deviceInfo,"device_avail_memory", deviceAvailMemory);
        JsonUtil.put(deviceInfo,"app_max_memory", appMaxMemory);
        JsonUtil.put(deviceInfo,"app_current_total_memory", appCurrentTotalMemory);
        JsonUtil.put(deviceInfo,"device_type", deviceType);
        JsonUtil.put(deviceInfo,"device_os", "android");
        this.deviceInfoString = StrUtil.toString(deviceInfo);
        // The single-argument URLEncoder.encode uses the platform default charset.
        this.deviceInfo = URLEncoder.encode(this.deviceInfoString);
    }

    /**
     * Clears the URLs, the secret, the flags, the user fields and the collections, and restores
     * the preload defaults. It leaves maskCancelSeconds, windowBg, the IAP lists, trackKey,
     * isUseDiamond, goldCount and diamondCount unchanged.
     */
    void reset() {
        this.cmsBaseUrl = null;
        this.activityBaseUrl = null;
        this.anniversaryBaseUrl = null;
        this.reservoirBaseUrl = null;
        this.activityEntryBaseUrl = null;
        this.reservoirSecret = null;
        this.hasShareRedDot  = false;
        this.isExistGiftBag  = false;
        this.userInfo.reset();
        this.tabInfos.clear();
        this.supportPayChannel.clear();
        this.activityInfos.clear();
        this.personalGiftInfos.clear();
        this.activityEntryInfos.clear();
        this.isPreloadCms = true;
        this.isPreloadActivity = true;
        this.isPreloadPrg = true;
        // The snapshot is rebuilt because available memory has changed since the last one.
        initDeviceInfo();
    }

    public ArrayList<TabInfo> getTabInfos() {
        return tabInfos;
    }

    public String getTabUrl(int index) {
        return getTabUrl(index, false);
    }

    /**
     * The detail page is used only when isViewDetail is true and the tab has a non-empty article
     * id. With path "/news" and no detail, the result is cmsBaseUrl +
     * "/news?gameid=…&is_show_back_button=1". With article id "42" and detail requested, it is
     * cmsBaseUrl + "/details/42?…&is_show_back_button=0".
     */
    public String getTabUrl(int index, boolean isViewDetail) {
        final TabInfo tabInfo = this.tabInfos.get(index);

        StringBuilder builder = new StringBuilder();
        builder.append(cmsBaseUrl);

        boolean useDetails = !TextUtils.isEmpty(tabInfo.getArticleId()) && isViewDetail;
        if(!useDetails){
            builder.append(tabInfo.getPath());
        }else{
            builder.append("/details/").append(tabInfo.getArticleId());
        }
        // Values are appended without encoding; only extend below goes through KGHttp.encode.
        builder.append("?gameid=").append(userInfo.gameId)
               .append("&king=").append(userInfo.serverId)
               .append("&lang=").append(userInfo.lang)
               .append("&uid=").append(userInfo.gameUid)
               .append("&fpid=").append(userInfo.fpid)
               .append("&city_level=").append(userInfo.cityLevel)
               .append("&platform=").append("android")
               .append("&pkg_channel=").append(userInfo.pkgChannel)
               .append("&game_token=").append(userInfo.gameToken)
               .append("&sdk=").append(this.sdkVersion)
               .append("&time_stamp=").append(System.currentTimeMillis())
               .append("&is_show_back_button=").append(useDetails ? 0 : 1);
        // The extend parameter is omitted entirely when the tab's extend is null or empty.
        if(!TextUtils.isEmpty(tabInfo.getExtend())){
            builder.append("&extend=").append(KGHttp.encode(tabInfo.getExtend()));
        }
        return builder.toString();
    }

    /**
     * Unlike the tab URLs, this URL carries device_info and has no time_stamp or city-independent
     * extras; the parameter order here is fixed by the appends below.
     */
    public String getInitCmsUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(cmsBaseUrl)
               .append("/api/cms/initCms?gameid=").append(userInfo.gameId)
               .append("&king=").append(userInfo.serverId)
               .append("&lang=").append(userInfo.lang)
               .append("&uid=").append(userInfo.gameUid)
               .append("&fpid=").append(userInfo.fpid)
               .append("&city_level=").append(userInfo.cityLevel)
               .append("&platform=").append("android")
               .append("&pkg_channel=").append(userInfo.pkgChannel)
               .append("&game_token=").append(userInfo.gameToken)
               .append("&sdk=").append(this.sdkVersion)
               .append("&device_info=").append(deviceInfo);
        return builder.toString();
    }

    /**
     * These setters only store values; each URL built afterwards reads them.
     */
    void setGameId(String gameId) {
        this.userInfo.gameId = gameId;
    }

    void setServerId(String serverId) {
        this.userInfo.serverId = serverId;
    }

    void setLang(String lang) {
        this.userInfo.lang = lang;
    }

    void setGameUid(String gameUid) {
        this.userInfo.gameUid = gameUid;
    }

    void setFpid(String fpid) {
        this.userInfo.fpid = fpid;
    }

    void setPkgChannel(String pkgChannel) {
        this.userInfo.pkgChannel = pkgChannel;
    }

    void setGameToken(String gameToken) {
        this.userInfo.gameToken = gameToken;
    }

    void setGameUserName(String gameUserName) {
        this.userInfo.gameUserName = gameUserName;
    }

    void setAnniToken(String token) {
        this.userInfo.anniToken = token;
    }

    void setCityLevel(String cityLevel) {
        this.userInfo.cityLevel = cityLevel;
    }

    /**
     * Changes the flag on the TabInfo in place, so any holder of the getTabInfos list sees the
     * change.
     */
    public void setTabDot(int index, boolean isShow) {
        this.tabInfos.get(index).setHasRedDot(isShow);
    }

    /**
     * This is a non-static inner class, so each instance is tied to the KGCMSConfig that created
     * it.
     */
    public class UserInfo {
        public String serverId;
        public String gameId;
        public String gameUid;
        public String lang;
        public String fpid;
        public String pkgChannel;
        public String gameToken;
        public String gameUserName;
        public String anniToken;
        public String cityLevel;

        /**
         * Sets all ten identity fields back to null.
         */
        void reset() {
            this.fpid = null;
            this.gameId = null;
            this.gameUid = null;
            this.lang = null;
            this.pkgChannel = null;
            this.serverId = null;
            this.gameToken = null;
            this.gameUserName = null;
            this.anniToken = null;
            this.cityLevel = null;
        }
    }

    /**
     * Builds the bundled offline asset page URL; the time stamp makes each returned URL distinct.
     */
    public String getErrorHtmlPath(int clientWidth){
        StringBuilder builder = new StringBuilder();
        builder.append("file:///android_asset/").append("cms-offline/offline.html?")
               .append("clientWidth=").append(clientWidth)
               .append("&time_stamp=").append(System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * Joins baseUrl and path, then adds "?" if the text has no "?" yet, otherwise "&". For
     * example, "a/b?x=1" with a null path becomes "a/b?x=1&gameid=…". If baseUrl and path are both
     * empty, no separator is added and the result starts with "gameid=".
     */
    @NonNull
    public String buildUrl(@NonNull String baseUrl, @Nullable String path, @Nullable String... params){
        StringBuilder sb = new StringBuilder(256);
        sb.append(baseUrl);
        if(!TextUtils.isEmpty(path)){
            sb.append(path);
        }
        // TextUtils.isEmpty accepts any CharSequence, so the builder itself is checked here.
        if(!TextUtils.isEmpty(sb)){
            if(sb.indexOf("?") < 0){
                sb.append('?');
            }else{
                sb.append('&');
            }
        }
        sb.append("gameid=").append(userInfo.gameId)
          .append("&king=").append(userInfo.serverId)
          .append("&lang=").append(userInfo.lang)
          .append("&uid=").append(userInfo.gameUid)
          .append("&fpid=").append(userInfo.fpid)
          .append("&platform=").append("android")
          .append("&pkg_channel=").append(userInfo.pkgChannel)
          .append("&game_token=").append(userInfo.gameToken)
          .append("&city_level=").append(userInfo.cityLevel)
          .append("&sdk=").append(this.sdkVersion)
          .append("&isUseDiamond=").append(isUseDiamond);

        // params are key/value pairs; pairs with a null key or value are skipped
        if (params != null && params.length > 0 && (params.length % 2) == 0){
            // The loop runs only for an even, non-zero count; an odd count such as three drops
            // every pair, not just the last. For example, ("tab","2",null,"3") adds only "&tab=2",
            // and keys and values are not encoded.
            for (int i = 0; i < params.length; i += 2) {
                if(params[i] == null || params[i + 1] == null){
                    continue;
                }
                sb.append('&').append(params[i]).append('=').append(params[i + 1]);
            }
        }
        // The time stamp is always the last parameter, after any extra pairs.
        sb.append("&time_stamp=").append(System.currentTimeMillis());

        return sb.toString();
    }

    /** CMS更新代币数量 */
    void setGoldCount(@NonNull String goldCount) {
        // Only a real change is stored, and only then is the open "cms_gift" window told to
        // refresh; repeating the same value does nothing.
        if(!TextUtils.equals(this.goldCount, goldCount)){
            this.goldCount = goldCount;
            KGGiftView giftView = KGWindowManager.getNativeWindow("cms_gift");
            if(giftView != null){
                giftView.updateGoldCount();
            }
        }
    }

    /** CMS获取代币数量 */
    public String getGoldCount() {
        if(TextUtils.isEmpty(goldCount) ){
            return "0";
        }
        return goldCount;
    }

    /**
     * The app-store list wins whenever it is non-empty. Otherwise the default list is returned;
     * each is passed to StrUtil.toString with "" as the fallback.
     */
    public String getIapConfig(){
        if(!TextUtils.isEmpty(this.appStoreIapList)){
            return StrUtil.toString(this.appStoreIapList, "");
        }
        return StrUtil.toString(this.defaultIapList, "");
    }

    /**
     * 比例跟代币的数量
     */
    public void setDiamondCount(@NonNull String diamondCount) {
        // As with gold, only a changed value is stored, and only then is the "cms_activity2"
        // window refreshed if it is open.
        if(!TextUtils.equals(this.diamondCount, diamondCount)){
            this.diamondCount = diamondCount;
            KGBrowserView browserView = KGWindowManager.getNativeWindow("cms_activity2");
            if(browserView != null){
                browserView.changeDiamondCount();
            }
        }
    }

    /**
     * 兑换比例数量
     */
    public String getDiamondCount() {
        // Starts at "0" and is not cleared by reset(), so it keeps the last value set.
        return diamondCount;
    }
}
