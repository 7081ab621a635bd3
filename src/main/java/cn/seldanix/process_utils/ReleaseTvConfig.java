package cn.seldanix.process_utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

/**
 * The release settings of this build, read from the asset release_tv_config.json. A key missing
 * from the file gives "", false or 0; no String field is ever null.
 */
public class ReleaseTvConfig {
    private static final String TAG = "ReleaseTvConfig";
    private static final String CONFIG_FILE = "release_tv_config.json";

    public String mProductionMode = "";
    public String mHomePageUrl = "";
    public String mDeviceName = "";
    public String mAutoUpdatePath = "";
    public boolean mHasTitleBar;
    public boolean mNeedsAddressBar;
    public String mTitle = "";
    public boolean mShowMenuBtn;
    public boolean mShowHelpBtn;
    public int mTitleFontSize;
    // "" means the page extracted from the assets.
    public String mSystemJsLocation = "";
    public String mMoretvDownloadUrl = "";
    // Base URL of the game packages; a package's files are under <base><package name>/.
    public String mGameBaseUrl = "";

    public static ReleaseTvConfig getConfig(Context ctx) {
        ReleaseTvConfig config = new ReleaseTvConfig();
        try {
            JSONObject obj = new JSONObject(
                    new String(DiskIOUtils.readAll(ctx.getAssets().open(CONFIG_FILE)), "UTF-8"));
            config.mProductionMode = obj.optString("production_mode", "");
            config.mHomePageUrl = obj.optString("home_page_url", "");
            config.mDeviceName = obj.optString("device_name", "");
            config.mAutoUpdatePath = obj.optString("auto_update_path", "");
            config.mHasTitleBar = obj.optBoolean("has_title_bar", false);
            config.mNeedsAddressBar = obj.optBoolean("needs_address_bar", false);
            config.mTitle = obj.optString("title", "");
            config.mShowMenuBtn = obj.optBoolean("show_menu_btn", false);
            config.mShowHelpBtn = obj.optBoolean("show_help_btn", false);
            config.mTitleFontSize = obj.optInt("title_font_size", 0);
            config.mSystemJsLocation = obj.optString("system_js_location", "");
            config.mMoretvDownloadUrl = obj.optString("moretv_download_url", "");
            config.mGameBaseUrl = obj.optString("game_base_url", "");
        } catch (Exception e) {
            Log.e(TAG, "getConfig(): " + CONFIG_FILE + ": " + e.getMessage());
        }
        return config;
    }

    /** The device's maker and model as the system reports them, e.g. "tcl-xyz". */
    public static String getRealDeviceName(Context ctx) {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }
}
