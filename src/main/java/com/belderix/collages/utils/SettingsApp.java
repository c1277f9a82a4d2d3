/*
 * Typed accessors over the key-value store provided by Settings, with one getter and setter pair
 * per app setting. Plain values fall back to fixed defaults when a key is missing. The config and
 * the sticker-group cache are stored as Gson JSON strings and rebuilt on each read. getDeviceId
 * and getFirtstStartTime create and save a value on first use, so later calls return the same one.
 * The key strings below are the stored names, so renaming one makes values saved earlier
 * unreachable.
 */
package com.belderix.collages.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belderix.collages.api.model.ConfigData;
import com.belderix.collages.ui.edit.stickers.SvgGroup;

import java.util.List;
import java.util.UUID;

public class SettingsApp extends Settings {

    /**
     * Public, unlike the other keys, so other code can refer to this entry by name.
     */
    public static final String KEY_GCM_TOKEN = "KEY_GCM_TOKEN";
    private static final String KEY_IS_ALL_FREE = "KEY_IS_ALL_FREE";
    private static final String KEY_CRASHES_COUNT = "KEY_CRASHES_COUNT";
    private static final String KEY_SHOWS_PRO_BANNER = "KEY_SHOWS_PRO_BANNER";
    private static final String KEY_CONFIG = "KEY_CONFIG";

    private static final String KEY_FR_CONFIG_MESSAGE_SHOWED = "KEY_FR_CONFIG_MESSAGE_SHOWED";

    private static final String KEY_HELP_PANEL_MODE_OPEN_SHOWED = "KEY_HELP_PANEL_MODE_OPEN_SHOWED";
    private static final String KEY_HELP_PANEL_MODE_EDIT_SHOWED = "KEY_HELP_PANEL_MODE_EDIT_SHOWED";
    private static final String KEY_LAST_RESOURCES_UPDATE_DATE = "KEY_LAST_RESOURCES_UPDATE_DATE";
    private static final String KEY_LAST_RESOURCES_UPDATE_ID = "KEY_LAST_RESOURCES_UPDATE_ID";
    private static final String KEY_GMV_TOKEN = "gmv_token";
    private static final String KEY_GVM_DISABLED = "gvm_disabled";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_FIRST_START_TIME = "KEY_FIRST_START_TIME";
    private static final String KEY_SALE_START_TIME = "KEY_SALE_START_TIME";
    private static final String KEY_IS_GOOGLE_UNAVAILABLEW_SHOWED = "is_google_unavailablew_showed";
    /**
     * Returned by getGmvToken whenever no token, or an empty one, is stored.
     */
    private static final String GVM_DEFAULT_TOKEN = "MTI5OTk3NjMxNjkwNTQ3MDU3NTg=";
    private static final String KEY_IS_PREINSTALL_SUCCESS = "KEY_IS_PREINSTALL_SUCCESS";
    private static final String KEY_STICKERS_GROUP_CACHE = "KEY_STICKERS_GROUP_CACHE";
    private static final String KEY_OLDPURCHASES_SEND_TO_SERVER = "KEY_OLDPURCHASES_SEND_TO_SERVER";

    private Context context;

    public SettingsApp(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * A missing or empty entry yields null; a stored JSON "null", which setConfig(null) writes,
     * also yields null because Gson parses it to null.
     */
    public ConfigData getConfig() {
        String string = getString(KEY_CONFIG, null);
        return !TextUtils.isEmpty(string) ? new Gson().fromJson(string, ConfigData.class) : null;
    }

    public int getCrashesCount() {
        return getInt(KEY_CRASHES_COUNT, 0);
    }

    /**
     * Created lazily: the first call passes a random UUID string through Utils.md5 and saves the
     * result, and later calls read it back. A stored empty string counts as missing and is
     * replaced.
     */
    public String getDeviceId() {
        String s = getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(s)) {
            s = Utils.md5(UUID.randomUUID().toString());
            setString(KEY_DEVICE_ID, s);
        }
        return s;
    }

    /**
     * The first call stores the current time in milliseconds; a stored 0 or negative value counts
     * as unset, so once a positive time is written it stays fixed.
     */
    public long getFirtstStartTime() {
        long t = getLong(KEY_FIRST_START_TIME, 0);
        if (t <= 0) {
            t = System.currentTimeMillis();
            setLong(KEY_FIRST_START_TIME, t);
        }
        return t;
    }

    public String getGcmToken() {
        return getString(KEY_GCM_TOKEN, null);
    }

    public boolean getGmvDisabled() {
        return getBoolean(KEY_GVM_DISABLED, false);
    }

    public String getGmvToken() {
        // The default covers a missing key, and the isEmpty check also covers an empty string
        // stored through setGmvToken.
        String s = getString(KEY_GMV_TOKEN, GVM_DEFAULT_TOKEN);
        return TextUtils.isEmpty(s) ? GVM_DEFAULT_TOKEN : s;
    }

    public boolean getIsGoogleUnAvailablewShowed() {
        return getBoolean(KEY_IS_GOOGLE_UNAVAILABLEW_SHOWED, false);
    }

    /**
     * A result of -1 means no update has been recorded yet; getLastResourcesUpdateId uses the same
     * convention.
     */
    public long getLastResourcesUpdateDate() {
        return getLong(KEY_LAST_RESOURCES_UPDATE_DATE, -1);
    }

    public int getLastResourcesUpdateId() {
        return getInt(KEY_LAST_RESOURCES_UPDATE_ID, -1);
    }

    public boolean getPreinstallSuccess() {
        return getBoolean(KEY_IS_PREINSTALL_SUCCESS, false);
    }

    /**
     * A result of 0 means no sale start has been stored.
     */
    public long getSaleStartTime() {
        return getLong(KEY_SALE_START_TIME, 0);
    }

    public int getShowProBaner() {
        return getInt(KEY_SHOWS_PRO_BANNER, 0);
    }

    public List<SvgGroup> getStickersGroupCache() {
        String s = getString(KEY_STICKERS_GROUP_CACHE, null);
        // The TypeToken subclass carries the generic List<SvgGroup> type so Gson builds SvgGroup
        // elements instead of untyped maps; a missing or empty entry gives null, while a stored
        // "[]" gives an empty list.
        return !TextUtils.isEmpty(s) ? new Gson().fromJson(s, new TypeToken<List<SvgGroup>>() {
        }.getType()) : null;
    }

    public void incProBannerShows() {
        // Read then write: a stored count of 3 becomes 4, and a missing count starts from 0, so
        // the first call stores 1.
        setShowProBaner(getShowProBaner() + 1);
    }

    public boolean isAllFree() {
        return getBoolean(KEY_IS_ALL_FREE, false);
    }

    public boolean isFrConfigMessageShowed() {
        return getBoolean(KEY_FR_CONFIG_MESSAGE_SHOWED, false);
    }

    public boolean isHelpPanelModeEditShowed() {
        return getBoolean(KEY_HELP_PANEL_MODE_EDIT_SHOWED, false);
    }

    public boolean isHelpPanelModeOpenShowed() {
        return getBoolean(KEY_HELP_PANEL_MODE_OPEN_SHOWED, false);
    }

    public boolean isOldPurchasesSendToServer() {
        return getBoolean(KEY_OLDPURCHASES_SEND_TO_SERVER, false);
    }

    public void setAllFree(boolean isAllFree) {
        setBoolean(KEY_IS_ALL_FREE, isAllFree);
    }

    public void setConfig(ConfigData configData) {
        // The whole config is serialized each time and replaces the previous one; nothing is
        // merged.
        setString(KEY_CONFIG, new Gson().toJson(configData));
    }

    public void setCrashesCount(int crashesCount) {
        setInt(KEY_CRASHES_COUNT, crashesCount);
    }

    public void setFrConfigMessageShowed(boolean isFrConfigMessageShowed) {
        setBoolean(KEY_FR_CONFIG_MESSAGE_SHOWED, isFrConfigMessageShowed);
    }

    public void setGcmToken(String gcmToken) {
        setString(KEY_GCM_TOKEN, gcmToken);
    }

    public void setGmvDisabled(boolean gmvDisabled) {
        setBoolean(KEY_GVM_DISABLED, gmvDisabled);
    }

    public void setGmvToken(String gmvToken) {
        setString(KEY_GMV_TOKEN, gmvToken);
    }

    public void setHelpPanelModeEditShowed(boolean isHelpPanelModeEditShowed) {
        setBoolean(KEY_HELP_PANEL_MODE_EDIT_SHOWED, isHelpPanelModeEditShowed);
    }

    public void setHelpPanelModeOpenShowed(boolean isHelpPanelModeOpenShowed) {
        setBoolean(KEY_HELP_PANEL_MODE_OPEN_SHOWED, isHelpPanelModeOpenShowed);
    }

    public void setIsGoogleUnAvailablewShowed(boolean isShowed) {
        setBoolean(KEY_IS_GOOGLE_UNAVAILABLEW_SHOWED, isShowed);
    }

    public void setLastResourcesUpdateDate(long lastResourcesUpdateDate) {
        setLong(KEY_LAST_RESOURCES_UPDATE_DATE, lastResourcesUpdateDate);
    }

    public void setLastResourcesUpdateId(int lastResourcesUpdateId) {
        setInt(KEY_LAST_RESOURCES_UPDATE_ID, lastResourcesUpdateId);
    }

    public void setOldPurchasesSendToServer(boolean oldPurchasesSendToServer) {
        setBoolean(KEY_OLDPURCHASES_SEND_TO_SERVER, oldPurchasesSendToServer);
    }

    public void setPreinstallSuccess(boolean preinstallSuccess) {
        setBoolean(KEY_IS_PREINSTALL_SUCCESS, preinstallSuccess);
    }

    public void setSaleStartTime(long saleStartTime) {
        setLong(KEY_SALE_START_TIME, saleStartTime);
    }

    public void setShowProBaner(int showProBannerCount) {
        setInt(KEY_SHOWS_PRO_BANNER, showProBannerCount);
    }

    public void setStickersGroupCache(List<SvgGroup> list) {
        // Replaces the whole cache in the same way as setConfig; a null list is stored as the JSON
        // text "null", which getStickersGroupCache reads back as null.
        setString(KEY_STICKERS_GROUP_CACHE, new Gson().toJson(list));
    }
}
