/*
 * Collects stream URLs, each tagged with resolution, codec, source line and format, and serializes
 * them into one nested JSON description of live streams. Callers add entries with addUrl and then
 * call getStreamInfo. getStreamInfo first runs a license and settings check, which may swap
 * bytevc1 main entries with h264 backup entries. It then groups every entry under data, then
 * resolution, then source type. The entry list and infoData both last across calls, so a later
 * call sees earlier swaps and merges into the earlier JSON.
 */
package com.prirovio.live.player.been;

import android.text.TextUtils;

import com.prirovio.common.globalsettings.GlobalSdkParams;
import com.prirovio.ttlicense2.LicenseManager;
import com.ss.videoarch.liveplayer.log.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TTLiveURLComposer {

    // infoData is kept across calls, so a second getStreamInfo merges into the earlier result
    // instead of starting fresh.
    private JSONObject infoData = new JSONObject();
    // 分辨率
    private String defaultResolution = MEDIA_RESOLUTION_ORIGIN;
    // 编码格式
    private String defaultEncodeType = MEDIA_ENCODE_TYPE_H264;
    // 线路
    private String defaultMediaSourceType = MEDIA_SOURCE_TYPE_MAIN;
    // 格式
    private String defaultMediaFormt = MEDIA_FORMT_FLV;

    /**
     * These values are compared with equals in changeSourceType and getStreamInfo, and the
     * instance defaults above copy whatever they hold when a composer is constructed.
     */
    public static String MEDIA_ENCODE_TYPE_H264 = "h264";
    public static String MEDIA_ENCODE_TYPE_BYTEVC1 = "bytevc1";

    public static String MEDIA_FORMT_FLV = "flv";
    public static String MEDIA_FORMT_HLS = "hls";
    public static String MEDIA_FORMT_LLS = "lls";
    public static String MEDIA_FORMT_RTMP = "rtmp";

    public static String MEDIA_SOURCE_TYPE_MAIN = "main";
    public static String MEDIA_SOURCE_TYPE_BACKUP = "backup";

    public static String MEDIA_RESOLUTION_ORIGIN = "origin";
    public static String MEDIA_RESOLUTION_HD = "hd";
    public static String MEDIA_RESOLUTION_SD = "sd";
    public static String MEDIA_RESOLUTION_LD = "ld";

    private String TAG = TTLiveURLComposer.class.getSimpleName();
    /**
     * Entries stay in insertion order. changeSourceType edits their source type in place, and
     * getStreamInfo walks them in this order, so earlier entries claim each sdk_params slot first.
     */
    List<TTLiveURLComponent> urlComponents = new ArrayList<>();

    /**
     * Uses every default, which unless changed means origin resolution, h264, main source and flv
     * format.
     */
    public void addUrl(String url) {
        addUrl(url, defaultResolution, defaultEncodeType, defaultMediaSourceType, defaultMediaFormt);
    }

    /**
     * Only the resolution falls back to the default, which is origin unless changed.
     */
    public void addUrl(String url, String encodeType, String mediaSourceType, String mediaFormt) {
        addUrl(url, defaultResolution, encodeType,  mediaSourceType, mediaFormt);
    }

    /**
     * Values are stored as given, without checks. A duplicate of resolution, source type and
     * format is kept in the list and only collapses in getStreamInfo, where the later URL
     * overwrites the earlier one.
     */
    public void addUrl(String url, String resolution, String encodeType,  String mediaSourceType, String mediaFormt) {
        TTLiveURLComponent mTTLiveURLComponent = new TTLiveURLComponent();
        mTTLiveURLComponent.mURL = url;
        mTTLiveURLComponent.mResolution = resolution;
        mTTLiveURLComponent.mEncodeType = encodeType;
        mTTLiveURLComponent.mMediaSourceType = mediaSourceType;
        mTTLiveURLComponent.mMediaFormat = mediaFormt;

        urlComponents.add(mTTLiveURLComponent);
    }

    /**
     * Runs at the start of every getStreamInfo call. Any feature result other than 1 triggers the
     * swap on its own. With a result of 1, the swap needs both the blacklist hit and soft decode
     * being unavailable. For example, result 1 with blacklist true and soft decode open leaves
     * every entry untouched.
     */
    private void checkLicense() {
        int featureResult = LicenseManager.getInstance().checkFeatureAuth("live_pull", "bvc1");
        MyLog.i(TAG, TAG+", checkLicense: ,featureResult:"+featureResult);
        // 未授权 bvc1，或硬解在黑名单且软解不可用时，切换主备源
        if (featureResult != 1
                || (inByteVC1BlackList() && !isSoftByteVC1Open())) {
            changeSourceType();
        }
    }

    /**
     * Reads settings, then sdk_params, then live_pull_settings, which holds JSON as a string and
     * is parsed here. Returns true only when that inner object has the hardware decode key with
     * value 0. Missing settings, an empty string, a missing key or a parse error all count as not
     * blacklisted.
     */
    private boolean inByteVC1BlackList() {

        JSONObject jsonObject = GlobalSdkParams.getInstance().getSettings();
        if (jsonObject == null) {
            return false;
        }
        JSONObject sdkParamsObject = jsonObject.optJSONObject("sdk_params");
        if (sdkParamsObject == null) {
            return false;
        }
        String pullSetting = sdkParamsObject.optString("live_pull_settings");

        if (!TextUtils.isEmpty(pullSetting)) {
            try {
                JSONObject sdkParamsJson = new JSONObject(pullSetting);
                //是否在黑名单中,0时在黑名单
                if (!sdkParamsJson.has("live_sdk_bytevc1_hardware_decode_enable")) {
                    return false;
                }
                int enableBytevc1 = sdkParamsJson.optInt("live_sdk_bytevc1_hardware_decode_enable");
                return enableBytevc1 == 0;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }


    /**
     * Follows the same lookup path as inByteVC1BlackList. Because optInt yields 0 for a missing
     * key, an absent forbid key counts as soft decode open. Missing settings, an empty string or a
     * parse error return false.
     */
    private boolean isSoftByteVC1Open() {

        JSONObject jsonObject = GlobalSdkParams.getInstance().getSettings();

        if (jsonObject != null) {
            JSONObject sdkParamsObject = jsonObject.optJSONObject("sdk_params");
            if (sdkParamsObject == null) {
                return false;
            }
            String pullSetting = sdkParamsObject.optString("live_pull_settings");

            if (!TextUtils.isEmpty(pullSetting)) {
                try {
                    JSONObject sdkParamsJson = new JSONObject(pullSetting);
                    int mForbidenbytevc1 = sdkParamsJson.optInt("live_sdk_bytevc1_software_decode_forbiden");//0开启，非0禁止
                    if (mForbidenbytevc1 != 0) {
                        return false;
                    } else {
                        return true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * 改变主备源顺序：bytevc1 主源与 h264 备源互换
     */
    protected void changeSourceType() {
        // The swap needs both a bytevc1 main entry and an h264 backup entry. Every matching
        // entry is swapped, so main keeps no bytevc1 format.
        List<TTLiveURLComponent> mMainByteVC1Components = new ArrayList<>();
        List<TTLiveURLComponent> mBackUpH264Components = new ArrayList<>();

        for (TTLiveURLComponent mTTLiveURLComponent : urlComponents) {
            if (MEDIA_ENCODE_TYPE_BYTEVC1.equals(mTTLiveURLComponent.mEncodeType) && MEDIA_SOURCE_TYPE_MAIN.equals(mTTLiveURLComponent.mMediaSourceType)) {
                mMainByteVC1Components.add(mTTLiveURLComponent);
            }

            if (MEDIA_ENCODE_TYPE_H264.equals(mTTLiveURLComponent.mEncodeType) && MEDIA_SOURCE_TYPE_BACKUP.equals(mTTLiveURLComponent.mMediaSourceType)) {
                mBackUpH264Components.add(mTTLiveURLComponent);
            }
        }
        // Nothing changes when either list is empty, for example a bytevc1 main with no h264
        // backup. After one swap, a later getStreamInfo finds no bytevc1 main entry, so the swap
        // is never undone.
        if (mMainByteVC1Components.isEmpty() || mBackUpH264Components.isEmpty()) {
            return;
        }
        for (TTLiveURLComponent mMainByteVC1Component : mMainByteVC1Components) {
            mMainByteVC1Component.mMediaSourceType = MEDIA_SOURCE_TYPE_BACKUP;
        }
        for (TTLiveURLComponent mBackUpH264Component : mBackUpH264Components) {
            mBackUpH264Component.mMediaSourceType = MEDIA_SOURCE_TYPE_MAIN;
        }
    }

    /**
     * This JSON fragment carries its own key and is spliced as text into sdk_params for lls
     * entries. It is concatenated rather than parsed, so its braces and quotes must stay balanced.
     */
    private final String LLSConfig = "\"LLSConfig\":{"
            + "\"PlayingLogInterval\":2000,"
            + "\"RtsOn32BitOff\":0,"
            + "\"EnableDtls\":false,"
            + "\"EnableEarlyInitRender\":1,"
            + "\"EnableMiniSdp\":0,"
            + "\"EnableRTCHWDecode\":0,"
            + "\"EnableRTSFixDeadlock\":1,"
            + "\"EnableSDKDns\":1,"
            + "\"EnableRTCOes\":1,"
            + "\"EngineParams\":{\"engine_VNM\":{\"rtx_fec\":"
            + "{\"enable_delayed_frames_render\":true, \"enable_smooth_sync\": true, \"enable_smooth_render\":true, "
            + "\"max_smooth_delay\":2000, \"smooth_ratio\":0.15,"
            + "\"smooth_win_size\":20000, \"stall_threshold\":200, \"flv_sync_ratio\":0.1, \"min_target_delay\": 300, "
            + "\"resend_times\":15}}, "
            + "\"engine_ANM\":{\"jb_param\": {\"bufferlevel\": 12, \"maxdelay\":2000, \"maxpacket\":50}}, "
            + "\"engine_videocodec\": {"
            + "\"bytevc1\":{\"hw_dec\":{\"enable\":true},"
            + "\"sw_dec\":{\"enable\":false}}, \"h264\":{\"hw_dec\": {\"enable\":true}}}, "
            + "\"engine_firstFrame\":{\"fps_limit_seconds\": 1, \"hw_init_delayed_ms\": 2000, \"store_packet_enabled\": true}},"
            + "\"FallbackThreshold\":5000,"
            + "\"MaxRetryCount\":10,"
            + "\"MinJitterBuffer\":300,"
            + "\"EnableRtsSDK\":1,"
            + "\"EnableFixAbnormalDestruct\":1,"
            + "\"RtcProfileParameter\":{"
            + "\"use_pre_codec\":1,"
            + "\"fix_log_crash\":1, "
            + "\"mini_sdp_port\": 8000,"
            + "\"mini_sdp_verify\":1,"
            + "\"enable_0_rtt\":1,"
            + "\"enable_cdn_drop_frame_on_start\":1"
            + "}"
            + "}";

    /**
     * Returns the whole accumulated infoData as a string. Nodes from earlier calls are never
     * removed. For example, suppose a bytevc1 main entry is serialized alone, and an h264 backup
     * entry is added before the next call. The swap then moves the bytevc1 URL to backup, while
     * its old main node remains.
     */
    public String getStreamInfo() {

        checkLicense();

        for (TTLiveURLComponent mTTLiveURLComponent : urlComponents) {
            // The data node is created once and then reused for every entry and every later call.
            if (!infoData.has("data")) {
                JSONObject jsonData = new JSONObject();
                try {
                    infoData.put("data", jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jsonData = infoData.optJSONObject("data");

            if (!jsonData.has(mTTLiveURLComponent.mResolution)) {
                JSONObject jsonResolution = new JSONObject();
                try {
                    jsonData.put(mTTLiveURLComponent.mResolution, jsonResolution);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Resolution and then source type become nested keys, such as origin then main, and
            // each is created only the first time it is used.
            JSONObject jsonResolution = jsonData.optJSONObject(mTTLiveURLComponent.mResolution);


            if (!jsonResolution.has(mTTLiveURLComponent.mMediaSourceType)) {
                JSONObject jsonSourceType = new JSONObject();

                try {
                    jsonResolution.put(mTTLiveURLComponent.mMediaSourceType, jsonSourceType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject jsonSourceType = jsonResolution.optJSONObject(mTTLiveURLComponent.mMediaSourceType);

            try {
                // The format keys the URL, so a later entry with the same resolution, source type
                // and format replaces the URL. For example, two origin/main flv entries keep only
                // the second URL.
                jsonSourceType.put(mTTLiveURLComponent.mMediaFormat, mTTLiveURLComponent.mURL);

                // sdk_params is written only by the first entry to reach this node. With flv then
                // hls under origin/main, both URLs appear, but VCodec and SuggestFormat describe
                // the flv entry.
                if (!jsonSourceType.has("sdk_params")) {
                    // This is built by string concatenation with unquoted keys and values, and
                    // SuggestFormat and SuggestProtocol both take the format string.
                    jsonSourceType.put("sdk_params", "{" +
                            "VCodec:" + mTTLiveURLComponent.mEncodeType + "," +
                            "SuggestFormat:" + mTTLiveURLComponent.mMediaFormat + "," +
                            "SuggestProtocol:" + mTTLiveURLComponent.mMediaFormat +
                            ((MEDIA_FORMT_LLS.equals(mTTLiveURLComponent.mMediaFormat)) ? "," + LLSConfig : "")
                            + "}");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With no entries added, infoData is still empty and this gives "{}".
        MyLog.i(TAG, TAG+", getStreamInfo: ,infoData:"+infoData.toString());

        return infoData.toString();
    }

}
