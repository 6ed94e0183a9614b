/*
 * Builds the table of supported video sites. The default constructor registers a SiteInfo for each
 * named entry of the built-in tables, and the JSON constructor then overlays remote entries, the
 * client update info and the ad switches. Parse failures are logged and whatever was applied so
 * far is kept. The client and ad configs fall back to defaults created lazily in their getters.
 */
package com.tormevex.app;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tormevex.log.Logger;

public class SiteConfig {
    private UpdateInfo clientConfig;
    private AdConfig adConfig;
    private HashMap sites;

    /**
     * Paired by index with siteDefaults; putSite skips the empty names, so those slots register
     * nothing.
     */
    private static String[] siteNames = new String[] {
        "", "letv", "", "qq", "tudou",
        "", "hunantv", "", "ifeng", "baofeng",
        "funshion", "wasu", "", "", "56",
        "kankan", "61", "kumi", "url"
    };

    private static String[] siteDefaults = new String[] {
        "", "", "", "", "",
        "", "", "", "", "", "",
        "", "", "", "", "", "",
        "", ""
    };

    private static HashMap siteRegistry = new HashMap();

    public SiteConfig() {
        super();

        for (int i = 0; i < siteNames.length; i++) {
            putSite(siteNames[i], new SiteInfo(siteNames[i], siteDefaults[i], false));
        }
    }

    public SiteConfig(String json) {
        this();

        try {
            JSONObject jo = new JSONObject(json);
            Logger.info("Config", jo.toString(2));

            // A missing sitepref key throws JSONException here, leaving only the defaults and null
            // client and ad configs.
            JSONArray jarr = jo.getJSONArray("sitepref");
            if (jarr.length() > 0) {
                for (int i = 0; i < jarr.length(); i++) {
                    try {
                        // Each entry is parsed on its own, so a bad entry is logged and skipped;
                        // an entry for a known site replaces its default.
                        SiteInfo si = new SiteInfo(jarr.getString(i));
                        putSite(si.getSite(), si);
                    } catch (Exception e) {
                        Logger.warn("Config", e.getMessage());
                    }
                }
            } else {
                Logger.warn("Config", "empty remote site preference, using default configurations instead...");
                logSites();
            }

            setClientConfig(new UpdateInfo(jo.optString("client")));
            setAdConfig(new AdConfig(jo.optString("")));

        } catch (JSONException e) {
            Logger.warn("Config", "Config(): json failed: " + e.getMessage());
            logSites();

        } catch (Exception e) {
            Logger.warn("Config", "failed to parse remote configurations, using default value for failed part...");
            logSites();
        }
    }

    public SiteInfo getSite(String site) {
        // Returns null for an empty name or for a site that is not in the table.
        return !TextUtils.isEmpty(site) ? (SiteInfo) getSites().get(site) : null;
    }

    public HashMap getSites() {
        return (sites == null ? (sites = new HashMap()) : sites);
    }

    public void setAdConfig(AdConfig ac) {
        adConfig = ac;
    }

    public void setClientConfig(UpdateInfo info) {
        clientConfig = info;
    }

    /**
     * Entries with an empty key or a null SiteInfo are dropped, and a later put for the same key
     * overwrites the earlier one.
     */
    public void putSite(String site, SiteInfo si) {
        if (!TextUtils.isEmpty(site) && (si != null)) {
            getSites().put(site, si);
        }
    }

    public UpdateInfo getClientConfig() {
        return (clientConfig == null ? (clientConfig = new UpdateInfo()) : clientConfig);
    }

    public AdConfig getAdConfig() {
        return adConfig == null ? (adConfig = new AdConfig()) : adConfig;
    }

    public void logSites() {
        StringBuilder sb = new StringBuilder();
        // Reads sites directly; the default constructor has already created it through putSite.
        for (SiteInfo si : (Collection<SiteInfo>) sites.values()) {
            sb.append("[").append(si.getSite()).append("]")
                .append("[").append(si.getName()).append("]")
                .append("[").append(si.isWebPlay()).append("]")
                .append("\n");
        }
        
        Logger.info("Config", "supported video sites:\n" + sb.toString());
    }

}
