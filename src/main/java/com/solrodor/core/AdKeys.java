/*
 * A constants-only class whose private constructor prevents instances. The values fall into
 * groups: log tags, probe class names, the init request and its JSON keys, the keys of the init
 * answer, AdConfig keys with their size defaults, view tags, and the parts of listener messages.
 * Each value is matched exactly wherever it is used, so changing one also changes what the other
 * side must send or look for.
 */
package com.solrodor.core;

/**
 * The ad SDK's constants: log tags, request keys, config keys, view tags and messages.
 */
public final class AdKeys {
    private AdKeys() {}

    // log tags and thread names
    public static final String TAG = "MirrorAd";
    public static final String SUB_TAG = "request";
    public static final String SDK_TAG = "MirrorSDK";
    public static final String WORKER_THREAD_NAME = "MirrorAdWorker";

    // optional classes probed once by doInit
    public static final String FIRST_PROBE_CLASS = "com.squareup.picasso.Picasso";
    /**
     * The engine classes are named as strings, so probing them with a class lookup needs no
     * compile-time dependency. A class that is not found means that library is absent from the
     * app.
     */
    public static final String SECOND_PROBE_CLASS = "com.unity3d.player.UnityPlayer";
    public static final String THIRD_PROBE_CLASS = "org.cocos2dx.lib.Cocos2dxActivity";
    public static final String FOURTH_PROBE_CLASS = "com.epicgames.ue4.GameActivity";
    public static final String FIFTH_PROBE_CLASS = "org.godotengine.godot.Godot";

    // the init request: http://<appId>/<API_PATH>/<SDK_TAG>
    public static final String URL_SCHEME = "http";
    public static final String ALTERNATE_SCHEME = "https";
    /**
     * The path segment between the host, which is the app id, and SDK_TAG in the init URL.
     */
    public static final String API_PATH = "sdk/init";
    public static final String CONTENT_TYPE = "application/json";
    public static final String DEFAULT_KEY = "Accept";
    public static final String SECOND_KEY = "Content-Type";
    public static final String DEFAULT_VALUE = "application/json";
    /**
     * These are the standard Java system properties for the HTTP proxy. A non-empty host means a
     * proxy is configured for the process.
     */
    public static final String PROXY_HOST_PROPERTY = "http.proxyHost";
    public static final String PROXY_PORT_PROPERTY = "http.proxyPort";
    public static final String INIT_FIXED_VALUE = "android";
    public static final String DEFAULT_VERSION_NAME = "1.0";
    public static final String KEY_PACKAGE_NAME = "packageName";
    public static final String KEY_FIXED_VALUE = "platform";
    public static final String KEY_VERSION_NAME = "versionName";
    public static final String KEY_SDK_VERSION = "sdkVersion";
    public static final String KEY_CUSTOM_INFO = "customInfo";
    public static final String KEY_AGENT_ID = "agentId";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_VPN_STATE = "vpn";
    public static final String KEY_PROXY_STATE = "proxy";

    // the init answer
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_RESULT = "result";
    public static final String RESPONSE_LOG_PREFIX = "init response";
    public static final String FAILURE_LOG_PREFIX = "init failure";
    public static final String REQUEST_ERROR = "request error";
    public static final String INVALID_URL_REASON = "invalid url";

    // AdConfig keys and defaults; sizes are "width*height"
    public static final String enabledKey = "enabled";
    public static final String imageKey = "image";
    public static final String frameSizeKey = "frameSize";
    public static final String minSizeKey = "minSize";
    public static final String maxSizeKey = "maxSize";
    public static final String entriesKey = "entries";
    public static final String urlKey = "url";
    public static final String timeoutKey = "timeout";
    public static final String interstitialKey = "interstitial";
    public static final String interCloseKey = "interClose";
    /**
     * For example, "64*64" is 64 wide and 64 high, and the maximum "90*50" is wider than it is
     * tall.
     */
    public static final String defaultFrameSize = "64*64";
    public static final String defaultMinSize = "0*0";
    public static final String defaultMaxSize = "90*50";

    // web ad views and pages
    public static final String CLOSE_BUTTON_TAG = "mirror_close";
    /**
     * findViewWithTag matches tags with equals, so changing a tag value breaks lookups such as the
     * host's search for the close button.
     */
    public static final String COUNTDOWN_TAG = "mirror_countdown";
    public static final String TEXT_ENCODING = "UTF-8";
    /**
     * Loading a javascript: URL runs the script in the current page instead of navigating; this
     * one scrolls the page back to its top.
     */
    public static final String AFTER_LOAD_URL = "javascript:window.scrollTo(0,0);";
    /**
     * Loading this URL leaves the WebView with an empty page.
     */
    public static final String BLANK_URL = "about:blank";
    public static final String REWARD_KEY = "reward";

    // listener messages
    public static final String LOAD_MSG_PREFIX = "load";
    public static final String LOAD_MSG_ACTION = "web";
    public static final String PLAY_MSG_PREFIX = "play";
    public static final String AD_MSG_SUBJECT = "ad";
    public static final String REASON_PREFIX = "reason:";
    public static final String OTHER_REASON_PREFIX = "unknown";
    /**
     * The short reason texts reported to listeners when a show or load cannot proceed.
     */
    public static final String NOT_READY_REASON = "not ready";
    public static final String NO_ACTIVITY_REASON = "no activity";
    public static final String NO_AD_UNIT_REASON = "no ad unit";
    public static final String CONTAINER_REASON = "no container";
    public static final String OTHER_REASON = "error";
}
