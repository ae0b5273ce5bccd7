/*
 * Wraps the parsed config.json. Each getter reads its scalar setting from the held JSONObject on
 * every call, using org.json's opt methods, which return a default instead of throwing. The
 * toolItems array is turned into ToolItem objects only once, in the constructor. Nothing here
 * writes back to the JSON.
 */
package com.just.agentweb.sample.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, one getter for each key of assets/config.json. A missing key gives the
 * empty string, 0 or false, and a missing toolItems gives no items.
 */
public class ConfigModel {

    private final JSONObject mJson;
    private final List<ToolItem> mToolItems = new ArrayList<>();

    public ConfigModel(JSONObject json) {
        mJson = json;
        JSONArray items = json.optJSONArray("toolItems");
        // The null check in the loop condition makes a missing or non-array toolItems run zero
        // times, which gives no bottom bar entries.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries keep the array's order, and a missing name or link becomes an empty string.
            mToolItems.add(new ToolItem(item.optString("name"), item.optString("link")));
        }
    }

    public String getWebUrl() {
        return mJson.optString("webUrl");
    }

    public String getAppName() {
        return mJson.optString("appName");
    }

    public int getGuideCount() {
        return mJson.optInt("guideCount");
    }

    public boolean isToolBar() {
        return mJson.optBoolean("toolBar");
    }

    public boolean isAndroidActionBar() {
        return mJson.optBoolean("androidActionBar");
    }

    public String getNaviBarColor() {
        return mJson.optString("naviBarColor");
    }

    public String getTitleColor() {
        return mJson.optString("titleColor");
    }

    public boolean isQrcodeScan() {
        return mJson.optBoolean("qrcodeScan");
    }

    public boolean isSaveImage() {
        return mJson.optBoolean("saveImage");
    }

    public boolean isDragRefresh() {
        return mJson.optBoolean("dragRefresh");
    }

    public boolean isSaveCookie() {
        return mJson.optBoolean("saveCookie");
    }

    public boolean isFullScreen() {
        return mJson.optBoolean("fullScreen");
    }

    public int getScreenOrientation() {
        return mJson.optInt("screenOrientation");
    }

    /**
     * The field itself is returned, so changes a caller makes to the list show up in later calls.
     */
    public List<ToolItem> getToolItems() {
        return mToolItems;
    }

    /**
     * One bottom bar entry: the tab's title and the link or "@" command that a tap runs.
     */
    public static class ToolItem {
        private final String mName;
        private final String mLink;

        ToolItem(String name, String link) {
            mName = name;
            mLink = link;
        }

        public String getName() {
            return mName;
        }

        public String getLink() {
            return mLink;
        }
    }
}
