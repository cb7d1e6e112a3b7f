// Stand-in for Capacitor's Android runtime: a plug-in's settings from the app's Capacitor config.
package com.getcapacitor;

import org.json.JSONObject;

public class PluginConfig {
    private final JSONObject config;

    PluginConfig(JSONObject config) {
        this.config = config == null ? new JSONObject() : config;
    }

    /** Null when the setting is absent. */
    public String getString(String key) {
        return config.has(key) ? config.optString(key) : null;
    }
}
