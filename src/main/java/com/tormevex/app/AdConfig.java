/*
 * Holds splash and collection ad switches, writing each to app preferences on every set so it
 * persists; the JSON constructor defaults missing keys to true.
 */
package com.tormevex.app;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
    private boolean splashEnabled = true;
    private boolean collectionEnabled = true;
    
    public AdConfig() {
    }

    public AdConfig(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);

        setSplashEnabled(jo.optBoolean("splash", true));
        setCollectionEnabled(jo.optBoolean("collection", true));
    }
    
    public void setSplashEnabled(boolean enabled) {
        AppConfig.getPreferences().edit().putBoolean("splash-ad-enabled", enabled).commit();
        
        splashEnabled = enabled;
    }
    
    /**
     * The stored preference wins; the field is only the fallback when nothing is stored, so a
     * value saved earlier outlives a fresh AdConfig.
     */
    public boolean isSplashEnabled() {
        return AppConfig.getPreferences().getBoolean("splash-ad-enabled", splashEnabled);
    }

    public void setCollectionEnabled(boolean enabled) {
        AppConfig.getPreferences().edit().putBoolean("collection-ad-enabled", enabled).commit();
        
        collectionEnabled = enabled;
    }
    
    public boolean isCollectionEnabled() {
        return AppConfig.getPreferences().getBoolean("collection-ad-enabled", collectionEnabled);
    }
}
