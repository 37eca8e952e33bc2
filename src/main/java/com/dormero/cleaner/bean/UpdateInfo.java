/*
 * Holds update details read from one JSON object; parse requires most keys and reads clientversion
 * and channel through JsonUtil's optional helpers.
 */
package com.dormero.cleaner.bean;

import org.json.JSONException;
import org.json.JSONObject;

import com.dormero.cleaner.util.JsonUtil;

public class UpdateInfo {
    public String releaseNode;
    public int versionCode;
    public String versionName;
    public String downloadUrl;
    public int clientVersion;
    public String channel;
    public String md5Hash;

    /**
     * A missing required key throws JSONException partway through, leaving earlier fields updated
     * and later ones unchanged; for example, a missing md5 leaves md5Hash as it was.
     */
    public void parse(JSONObject result) throws JSONException {
        releaseNode = result.getString("releasenode");
        downloadUrl = result.getString("downloadurl");
        versionCode = result.getInt("version");
        versionName = result.getString("versionname");
        clientVersion = JsonUtil.optInt(result, "clientversion");
        channel = JsonUtil.optString(result, "channel");
        md5Hash = result.getString("md5");
    }
}
