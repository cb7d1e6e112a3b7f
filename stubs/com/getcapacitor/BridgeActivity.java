// Stand-in for Capacitor's Android runtime: the host activity. It loads the registered plug-ins,
// carries the web app's calls to their methods and hands activity results and its end to them.
package com.getcapacitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.activity.result.ActivityResult;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class BridgeActivity extends Activity {
    /** The app's Capacitor config: plug-in id to its settings. */
    public final JSObject config = new JSObject();

    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<Integer, Object[]> pendingResults = new HashMap<>();
    private int nextRequestCode = 1;

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        if (!pluginClass.isAnnotationPresent(CapacitorPlugin.class)) {
            throw new IllegalArgumentException(pluginClass + " is not annotated @CapacitorPlugin");
        }
        pluginClasses.add(pluginClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                // The id is always the simple class name here; Capacitor takes the name given in
                // @CapacitorPlugin and falls back to the simple name only when that is empty.
                plugin.id = pluginClass.getSimpleName();
                plugins.put(plugin.id, plugin);
                plugin.load();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Calls a plug-in method as the web app does; the returned promise settles with the call. */
    public CompletableFuture<JSObject> call(String pluginId, String methodName, JSObject options) {
        PluginCall call = new PluginCall(options);
        Plugin plugin = plugins.get(pluginId);
        Method method = plugin == null ? null : find(plugin, methodName, PluginMethod.class);
        if (method == null) {
            call.reject(pluginId + "." + methodName + " is not implemented", "UNIMPLEMENTED");
        } else {
            // Runs the method at once on the calling thread, whereas Capacitor hands plug-in calls
            // to its own background thread.
            invoke(method, plugin, call);
        }
        return call.promise;
    }

    void startActivityForResult(Plugin plugin, PluginCall call, Intent intent, String callbackName) {
        int requestCode = nextRequestCode++;
        pendingResults.put(requestCode, new Object[] {plugin, call, callbackName});
        // Uses a request code and onActivityResult, where Capacitor launches through an activity
        // result launcher registered for the plug-in.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object[] pending = pendingResults.remove(requestCode);
        if (pending == null) {
            return;
        }
        Plugin plugin = (Plugin) pending[0];
        Method method = find(plugin, (String) pending[2], ActivityCallback.class);
        invoke(method, plugin, pending[1], new ActivityResult(resultCode, data));
    }

    @Override
    protected void onDestroy() {
        plugins.values().forEach(Plugin::handleOnDestroy);
        super.onDestroy();
    }

    private static Method find(Plugin plugin, String name, Class<? extends java.lang.annotation.Annotation> mark) {
        for (Method method : plugin.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(mark)) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    private static void invoke(Method method, Plugin plugin, Object... args) {
        try {
            method.invoke(plugin, args);
        } catch (InvocationTargetException e) {
            ((PluginCall) args[0]).reject(String.valueOf(e.getCause()), "EXCEPTION");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
