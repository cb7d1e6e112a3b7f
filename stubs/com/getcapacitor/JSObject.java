// Stand-in for Capacitor's Android runtime: a JSON object passed between the web app and a plug-in.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject() {}

    public JSObject(String json) throws JSONException {
        super(json);
    }

    /** Null for a missing key. */
    @Override
    public String getString(String key) {
        return has(key) ? optString(key) : null;
    }

    @Override
    public JSObject put(String key, boolean value) {
        return wrap(() -> super.put(key, value));
    }

    @Override
    public JSObject put(String key, int value) {
        return wrap(() -> super.put(key, value));
    }

    @Override
    public JSObject put(String key, double value) {
        return wrap(() -> super.put(key, value));
    }

    /** A null value removes the key. */
    @Override
    public JSObject put(String key, Object value) {
        return wrap(() -> super.put(key, value));
    }

    private interface Put {
        void run() throws JSONException;
    }

    private JSObject wrap(Put put) {
        try {
            put.run();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
