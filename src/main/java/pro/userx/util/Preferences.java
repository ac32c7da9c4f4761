/*
 * Stores the SDK's settings in a private SharedPreferences file named "userx", reached through
 * static getters and setters that all share one lazily created instance. getInstance must first be
 * called with a non-null context, because every accessor except isDebug dereferences that instance
 * directly. Each setter writes one key and commits it before returning. Getters fall back to fixed
 * defaults for keys never written, and getExternalId also creates and stores an identifier on its
 * first read.
 */
package pro.userx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.UUID;

import pro.userx.server.model.request.ThirdPartyId;
import pro.userx.server.model.response.SendingMethod;

public class Preferences {
    private SharedPreferences prefs;

    /**
     * The single instance behind every static accessor; it stays null until getInstance receives a
     * non-null context and is not replaced afterward.
     */
    private static Preferences instance;

    private Preferences(Context context) {
        prefs = context.getSharedPreferences("userx", Context.MODE_PRIVATE);
    }

    /**
     * Once created, the same instance is returned whatever context is passed; a null context
     * before initialization returns null.
     */
    public static Preferences getInstance(Context context) {
        if (instance == null && context != null)
            instance = new Preferences(context);

        return instance;
    }

    public static void setApiKey(String api_key) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putString("API_KEY", api_key);
        // commit() writes synchronously before returning, unlike apply(); every setter below
        // follows the same edit, put, commit sequence.
        editor.commit();
    }

    /**
     * Reached only from getExternalId, so the external id cannot be set from outside this class.
     */
    private static void setExternalId(String externalId) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putString("EXTERNAL_ID", externalId);
        editor.commit();
    }

    public static String getApiKey() {
        return instance.prefs.getString("API_KEY", "");
    }

    /**
     * On the first read, or whenever the stored value is empty, a random UUID string is generated,
     * persisted and returned; later reads return that stored string unchanged.
     */
    public static String getExternalId() {
        String ext = instance.prefs.getString("EXTERNAL_ID", "");
        if (TextUtils.isEmpty(ext)) {
            ext = UUID.randomUUID().toString();
            setExternalId(ext);
        }
        return ext;
    }

    /**
     * With nothing stored this yields ANY; a stored name that matches no SendingMethod constant
     * makes valueOf throw IllegalArgumentException.
     */
    public static SendingMethod getSendingMethod() {
        return SendingMethod.valueOf(instance.prefs.getString("SENDING_METHOD", SendingMethod.ANY.name()));
    }

    public static void setSendingMethod(SendingMethod method) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putString("SENDING_METHOD", method.name());
        editor.commit();
    }

    /**
     * Defaults to true; the other boolean flags read here also default to true, except
     * NEED_TO_UPLOAD_APP_ICON and DEBUG, which default to false.
     */
    public static boolean isAllValid() {
        return instance.prefs.getBoolean("ALL_VALID", true);
    }

    public static void setAllValid(boolean value) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putBoolean("ALL_VALID", value);
        editor.commit();
    }

    public static boolean isAllowSaveVideo() {
        return instance.prefs.getBoolean("ALLOW_SAVE_VIDEO", true);
    }

    public static void setAllowSaveVideo(boolean isAllow) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putBoolean("ALLOW_SAVE_VIDEO", isAllow);
        editor.commit();
    }

    public static void setNeedToUploadAppIcon(boolean isNeedToUpload) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putBoolean("NEED_TO_UPLOAD_APP_ICON", isNeedToUpload);
        editor.commit();
    }

    public static boolean isNeedToUploadAppIcon() {
        return instance.prefs.getBoolean("NEED_TO_UPLOAD_APP_ICON", false);
    }

    /**
     * Zero or negative stored values fall back to 3, so callers always get a positive rate; after
     * setFps(0), getFps() returns 3 while 0 stays stored.
     */
    public static int getFps() {
        int fps = instance.prefs.getInt("FPS", 3);
        if (fps <= 0) fps = 3;
        return fps;
    }

    public static void setFps(int value) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putInt("FPS", value);
        editor.commit();
    }

    /**
     * Unlike the other accessors, this one checks for a missing instance and returns false, so it
     * is usable before getInstance runs.
     */
    public static boolean isDebug() {
        return instance != null && instance.prefs != null && instance.prefs.getBoolean("DEBUG", false);
    }

    public static void setDebug(boolean isDebug) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putBoolean("DEBUG", isDebug);
        editor.commit();
    }

    public static boolean isScreensCompareDisabled() {
        return instance.prefs.getBoolean("SCREENS_COMPARE_DISABLED", true);
    }

    public static void setScreensCompareDisabled(boolean isDisabled) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putBoolean("SCREENS_COMPARE_DISABLED", isDisabled);
        editor.commit();
    }

    public static boolean isAllowRecordSession() {
        return instance.prefs.getBoolean("ALLOW_RECORD_SESSION", true);
    }

    public static void setAllowRecordSession(boolean isAllowRecordSession) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putBoolean("ALLOW_RECORD_SESSION", isAllowRecordSession);
        editor.commit();
    }

    /**
     * Returns 0 when no configuration timestamp has been stored.
     */
    public static long getLastConfigTimestamp() {
        return instance.prefs.getLong("LAST_CONFIG_TIMESTAMP", 0);
    }

    public static void setLastConfigTimestamp(long timestamp) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putLong("LAST_CONFIG_TIMESTAMP", timestamp);
        editor.commit();
    }

    /**
     * Gson returns null for the empty default string, which becomes an empty map, and any parse
     * exception also yields an empty map, so this never returns null.
     */
    public static HashMap<ThirdPartyId, String> getThirdPartyIds() {
        try {
            String ids = instance.prefs.getString("THIRD_PARTY_IDS", "");
            HashMap<ThirdPartyId, String> result = new Gson().fromJson(ids, new TypeToken<HashMap<ThirdPartyId, String>>() {
            }.getType());
            return result == null ? new HashMap<ThirdPartyId, String>() : result;
        } catch (Exception ex) {
            return new HashMap<>();
        }
    }

    /**
     * The whole map is serialized to JSON and replaces any previously stored map.
     */
    public static void setThirdPartyIds(HashMap<ThirdPartyId, String> value) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putString("THIRD_PARTY_IDS", new Gson().toJson(value));
        editor.commit();
    }

    public static void setVideoQuality(int videoQuality) {
       SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putInt("VIDEO_QUALITY", videoQuality);
        editor.commit();
    }

    public static void setMaxSpaceSize(long maxSpaceSize) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putLong("MAX_SPACE_SIZE", maxSpaceSize);
        editor.commit();
    }

    public static void setMaxIdleTime(long maxIdleTime) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putLong("MAX_IDLE_TIME", maxIdleTime);
        editor.commit();
    }

    public static void setManualVideoRecordEnabled(boolean isEnabled) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putBoolean("MANUAL_VIDEO_RECORD_ENABLED", isEnabled);
        editor.commit();
    }

    public static boolean isManualVideoRecordEnabled() {
        return instance.prefs.getBoolean("MANUAL_VIDEO_RECORD_ENABLED", true);
    }

    public static void setGaEnabled(boolean isEnable) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putBoolean("GA_ENABLED", isEnable);
        editor.commit();
    }

    public static void setCrashlyticsEnabled(boolean isEnable) {
        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.putBoolean("CRASHLYTICS_ENABLED", isEnable);
        editor.commit();
    }

}
