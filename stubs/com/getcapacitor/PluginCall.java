// Stand-in for Capacitor's Android runtime: one call of a plug-in method, settled as a promise.
package com.getcapacitor;

import java.util.concurrent.CompletableFuture;
import org.json.JSONException;

public class PluginCall {
    /** A rejected call, with the message and the code that the web app gets. */
    public static class Rejection extends Exception {
        public final String code;

        Rejection(String message, String code) {
            super(message);
            this.code = code;
        }
    }

    private final JSObject data;
    final CompletableFuture<JSObject> promise = new CompletableFuture<>();

    PluginCall(JSObject data) {
        this.data = data;
    }

    public String getString(String name) {
        return data.getString(name);
    }

    public JSArray getArray(String name) {
        return getArray(name, null);
    }

    public JSArray getArray(String name, JSArray defaultValue) {
        try {
            return data.has(name) ? new JSArray(data.getJSONArray(name).toString()) : defaultValue;
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        promise.complete(result);
    }

    public void reject(String message) {
        reject(message, null);
    }

    public void reject(String message, String code) {
        promise.completeExceptionally(new Rejection(message, code));
    }

    public void unavailable() {
        reject("not available", "UNAVAILABLE");
    }
}
