// Stand-in for Capacitor's Android runtime: a JSON array passed between the web app and a plug-in.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

public class JSArray extends JSONArray {
    public JSArray() {
    }

    public JSArray(String json) throws JSONException {
        super(json);
    }

    public JSArray(Collection<?> values) {
        super(values);
    }

    public static JSArray from(Object array) throws JSONException {
        return new JSArray(Arrays.asList((Object[]) array));
    }

    @SuppressWarnings("unchecked")
    public <E> List<E> toList() throws JSONException {
        List<E> items = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            items.add((E) get(i));
        }
        return items;
    }
}
