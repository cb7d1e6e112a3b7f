// Stand-in for Capacitor's Android runtime: the base class of a plug-in, loaded by BridgeActivity.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Plugin {
    BridgeActivity bridge;
    String id;

    public Activity getActivity() {
        return bridge;
    }

    public Context getContext() {
        return bridge;
    }

    public PluginConfig getConfig() {
        return new PluginConfig(bridge.config.optJSONObject(id));
    }

    public void load() {}

    protected void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        bridge.startActivityForResult(this, call, intent, callbackName);
    }

    protected void handleOnDestroy() {}
}
