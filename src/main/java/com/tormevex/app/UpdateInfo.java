package com.tormevex.app;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update descriptor. Every field except "mandatory" is required in the JSON constructor.
 */
public class UpdateInfo {

    public int versionCode = 0;
    public String versionName = "";
    public String whatIsNew = "";
    public String url = "";
    public String fileName = "tormevex.apk";
    private boolean mandatory = false;

    public UpdateInfo() {
    }

    /**
     * Throws JSONException if any required key is missing. "file" replaces the default
     * "tormevex.apk", and an absent "mandatory" means false.
     */
    public UpdateInfo(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.versionCode = o.getInt("versionCode");
        this.versionName = o.getString("versionName");
        this.whatIsNew = o.getString("whatIsNew");
        this.url = o.getString("url");
        this.fileName = o.getString("file");
        this.mandatory = o.optBoolean("mandatory", false);
    }

    public boolean isMandatory() {
        return mandatory;
    }
}
