/*
 * Groups string constants used for requests and resource lookups: Android resource type names,
 * back-end endpoints built by appending paths to BASE_URL, game site pages on WEBSITE_URL, and
 * query pieces for a map link. Interface fields are implicitly public static final, so callers
 * read them as UrlConstants.NAME or by implementing the interface.
 */
package com.evvivex.elnevex.util;

/**
 * Desc:跟url有关的常量
 */
public interface UrlConstants {

    /**
     * These match Android resource type names, such as the type argument accepted by
     * Resources.getIdentifier.
     */
    String RES_TYPE_STRING = "string";
    String RES_TYPE_DRAWABLE = "drawable";
    String RES_TYPE_ARRAY = "array";
    String RES_TYPE_COLOR = "color";
    String RES_TYPE_DIMEN = "dimen";

    //---------------------------后台api-------------------------------------
    String BASE_URL = "http://dev.launcher-api.example:8090";
    /**
     * Each endpoint is a compile-time constant concatenated from BASE_URL and is inlined into the
     * classes that use it. Changing the base therefore requires those classes to be recompiled
     * too.
     */
    String CITY_BY_PROVINCE_URL = BASE_URL + "/cityByProvince";
    // 获取天气信息
    String WEATHER_PROVINCE_URL = BASE_URL + "/api/weather/province";
    // 获取地区列表URL
    String WEATHER_CITY_LIST_URL = BASE_URL + "/api/weather/citylist";
    String GET_LINK_URL = BASE_URL + "/getLink";
    String SET_LINK_COUNT_DETAIL_URL = BASE_URL + "/setLinkCountDetail";

    String GET_CODE_URL = BASE_URL + "/getCode";
    // 上传轨迹数据
    String CONTRAIL_DETAIL_URL = BASE_URL + "/contrailDetail";
    String SET_FEEDBACK_URL = BASE_URL + "/setFeedback";
    // 上传文件到服务器
    String UPLOAD_FILE_URL = BASE_URL + "/upload_file_service/UploadServlet";
    String GET_UID_URL = BASE_URL + "/getUid";
    // 获取最新版本号渠道号
    String GET_VERSION_CHANNEL_URL = BASE_URL + "/getVersionChanenl";
    // 获取分享链接
    String GET_SHARE_URL = BASE_URL + "/getShare";
    //----------------------------------------------------------------------------
    String VOICE_NOTE_APK_URL = BASE_URL + "/VoiceNote_1092.apk";


    //---------------------------游戏网站 api-------------------------------------
    String WEBSITE_URL = "http://www.game-portal.example";
    // 推荐游戏页面
    String RECOMMEND_GAME_URL = WEBSITE_URL + "/recommendGameController.do?gameList";
    // 网络游戏页面
    String NET_PLAY_URL = WEBSITE_URL + "/netPlayController.do?netPlayIndex";
    //----------------------------------------------------------------------------
    String HUASUBWAY_URL = "http://h5chn.hotoday.cn/?app=huasubway#channel=1950";


    String LATITUDE_KEY = "latitude";
    String LONGITUDE_KEY = "longitude";
    /**
     * Ends with "longitude=", so a caller appends the longitude, then LATITUDE_PARAM, then the
     * latitude. Longitude 116.4 and latitude 39.9 give WEBSITE_URL +
     * "/positionController.do?mapUrl&longitude=116.4&latitude=39.9".
     */
    String POSITION_MAP_URL = WEBSITE_URL + "/positionController.do?mapUrl&"+LONGITUDE_KEY+"=";
    String LATITUDE_PARAM = "&latitude=";
}
