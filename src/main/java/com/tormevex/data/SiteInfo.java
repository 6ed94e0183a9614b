/*
 * Parses a site's id, name and logo from JSON text or from a JSON object. Null or empty input
 * gives null; bad JSON or a missing key throws JSONException.
 */
package com.tormevex.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteInfo implements Serializable {
    private static final long serialVersionUID = -8871359129100068586L;

    public String site = ""; // the site identifier
    public String name = ""; // the site name
    public String logo = "";

    public static SiteInfo parse(String jsonSiteInfo) throws JSONException {
        SiteInfo siteInfo = null;
        if (jsonSiteInfo != null && !jsonSiteInfo.isEmpty()) {
            siteInfo = parse(new JSONObject(jsonSiteInfo));
        }

        return siteInfo;
    }

    public static SiteInfo parse(JSONObject jsonInfo) throws JSONException {
        SiteInfo siteInfo = null;
        if (jsonInfo != null && jsonInfo.length() > 0) {
            siteInfo = new SiteInfo();
            // All three keys are required. getString throws when one is absent, so a partly filled
            // object is never returned.
            siteInfo.site = jsonInfo.getString("site");
            siteInfo.name = jsonInfo.getString("name");

            siteInfo.logo = jsonInfo.getString("logo");
        }

        return siteInfo;
    }
}
